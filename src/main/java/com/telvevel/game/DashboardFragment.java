/*
 * Shows the player's level, solved count, score and hint balance, plus a badge with the number of
 * unclaimed hints. onCreateView registers the fragment as an observer of the shared Game.user and
 * Game.earn_options models, and onDestroyView removes it again. update sends UserModel changes to
 * setView and EarnOptions changes to setUnclaimedHintsCount. setView makes the hint count blink
 * when it differs from the value shown last time. Tapping the score box swaps in the solved-count
 * box for four seconds and shows a toast with the points still needed for the next level.
 */
package com.telvevel.game;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.helpers.FyberHelper;
import com.telvevel.icongame.R;
import com.telvevel.models.Game;
import com.telvevel.models.UserModel;
import com.telvevel.utils.Dialogs;
import com.telvevel.utils.EarnOptions;
import com.telvevel.utils.Utils;

import java.util.Observable;
import java.util.Observer;

public class DashboardFragment extends Fragment implements Observer {

    public static final String TAG = "DashboardFragment";

    private ImageView scoreboard;
    private RelativeLayout user_hints_box, userscorebox, userlogosocrebox_layout;
    private TextView usernextlevel, userscore, userlogoscorebox, user_hints_val;
    private ImageView btn_add_hints;
    private TextView hints_claim_count;
    private View view;

    /**
     * Holds the hint count from the previous setView call. The value -1 means nothing has been
     * shown yet, so the first fill does not blink.
     */
    private int last_user_hints = -1;
    /**
     * The field is static, so every instance shares it. A value of 0 means the text colour has not
     * been captured yet; the first blink tick fills it in.
     */
    private static int hint_initial_color = 0; // Color of the balance hints textfield

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.view = inflater.inflate(R.layout.dashboard_fragment, container, false);

        user_hints_box       = (RelativeLayout) view.findViewById(R.id.user_hints_box);
        user_hints_val       = (TextView) view.findViewById(R.id.user_hints_val);
        btn_add_hints        = (ImageView) view.findViewById(R.id.btn_add_hints);
        hints_claim_count    = (TextView) view.findViewById(R.id.hints_claim_count);
        usernextlevel        = (TextView) view.findViewById(R.id.usernextlevel);
        userscore            = (TextView) view.findViewById(R.id.userscore);
        userlogoscorebox     = (TextView) view.findViewById(R.id.userlogosocrebox);
        userscorebox         = (RelativeLayout) view.findViewById(R.id.usersocrebox);
        userlogosocrebox_layout         = (RelativeLayout) view.findViewById(R.id.userlogosocrebox_layout);
        scoreboard                   = (ImageView) view.findViewById(R.id.scoreboard);

        // Each addObserver here is paired with a deleteObserver in onDestroyView. Without that
        // pairing the shared models would keep calling into a view that no longer exists.
        Game.user.addObserver(this);

        // The current activity is handed to the shared earn options before this fragment
        // subscribes to its unclaimed-count changes.
        Game.earn_options.setFragmentActivity(getActivity());
        Game.earn_options.addObserver(this); // To show unclaimed hints

        // The hosting activity must implement FyberHelper.FyberActivity, or this cast throws
        // ClassCastException.
        FyberHelper fyberHelper = ((((FyberHelper.FyberActivity) getActivity())).getFyberHelper());
        fyberHelper.getPoints();

        // The views are filled right away, because update only runs on later changes to the
        // models.
        this.setView();
        this.setUnclaimedHintsCount();


        // The hints box and the add button both open the same earn-hints dialog.
        user_hints_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.playSound(v.getContext(), R.raw.clickbtn);
                Dialogs.earnHintsDialog(getFragmentManager());
            }
        });
        btn_add_hints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.playSound(v.getContext(), R.raw.clickbtn);
                Dialogs.earnHintsDialog(getFragmentManager());
            }
        });

        userscorebox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.playSound(v.getContext(), R.raw.clickbtn);

                // The timer runs 4000 ms with 1000 ms ticks. onTick does nothing; only onFinish
                // matters, and it swaps the score box back after four seconds.
                final CountDownTimer timer = new CountDownTimer(4000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        userscorebox.setVisibility(View.VISIBLE);
                        userlogosocrebox_layout.setVisibility(View.GONE);
                    }
                }.start();

                userscorebox.setVisibility(View.GONE);
                userlogosocrebox_layout.setVisibility(View.VISIBLE);

                // Tapping the solved-count box early swaps back at once, cancels the pending timer
                // and shows the progress toast again.
                userlogosocrebox_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userscorebox.setVisibility(View.VISIBLE);
                        userlogosocrebox_layout.setVisibility(View.GONE);
                        timer.cancel();
                        DashboardFragment.this.showNextLevelProgress(getActivity());
                    }
                });

                DashboardFragment.this.showNextLevelProgress(getActivity());
            }
        });

        scoreboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.playSound(v.getContext(), R.raw.clickbtn);
                // The parent fragment must be a PlayFragment, since the scoreboard drawer is
                // reached through it.
                PlayFragment frg = ((PlayFragment) getParentFragment());
                frg.getScoreboardHelper().toggleDrawer();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Game.user.deleteObserver(this);
        Game.earn_options.deleteObserver(this);
        Utils.unbindDrawables(view);
    }

    /**
     * Writes the model's current values into the text views. It then compares the hint count with
     * last_user_hints to decide whether to blink.
     */
    private void setView() {
        usernextlevel.setText(Game.user.getLevel() + "");
        userlogoscorebox.setText(Game.user.getSolvedCount() + "");
        userscore.setText(Game.user.getScore() + "");

        user_hints_val.setText(Game.user.getHintsCount() + "");

        // Blinks only when a previous value exists and has changed. For example, going from 5 to 7
        // blinks, while the first call (last value -1) does not.
        if (last_user_hints > -1 && Game.user.getHintsCount() != last_user_hints) {


            // The timer runs 1000 ms with 125 ms ticks. Even-numbered ticks with at least 125 ms
            // left turn the text gold, and the others restore the original colour, so the count
            // flashes several times. onFinish puts the original colour back.
            CountDownTimer cdt = new CountDownTimer(1000, 125) {

                int count = 0;

                @Override
                public void onTick(long millisUntilFinished) {

                    // This is captured on the first tick, before any gold is applied, so it
                    // records the layout's own colour.
                    if(hint_initial_color == 0){
                        hint_initial_color = user_hints_val.getCurrentTextColor();
                    }

                    if(count++ % 2 == 0 && millisUntilFinished >= 125){
                        user_hints_val.setTextColor(Color.parseColor("#eaa400"));
                    }else{
                        user_hints_val.setTextColor(hint_initial_color);
                    }

                }

                @Override
                public void onFinish() {
                    user_hints_val.setTextColor(hint_initial_color);
                }
            };
            cdt.start();
        }

        // Records the shown count for the next comparison.
        last_user_hints = Game.user.getHintsCount();
    }

    public void setUnclaimedHintsCount() {
        int count = Game.earn_options.getUnclaimedCount();
        hints_claim_count.setText(count + "");
        // The badge is hidden unless at least one hint is unclaimed.
        if (count > 0)
            hints_claim_count.setVisibility(View.VISIBLE);
        else
            hints_claim_count.setVisibility(View.GONE);
    }

    // Shows a toast with the player progress to the next level
    private void showNextLevelProgress(Context ctx) {

        // The string resource holds a "[points]" placeholder, which is replaced with the score
        // still needed for the next level.
        String str = getString(R.string.point_until_next_level);
        str = str.replace("[points]", (Game.user.getScoreUntilNextLevel()) + "");

        Toast to = Toast.makeText(ctx, str, Toast.LENGTH_SHORT);
        // Places the toast at the top centre, 60 dp down, converted to pixels for this device.
        to.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) Utils.convertDpToPixel(60, ctx));
        to.show();

    }

    @Override
    public void update(Observable observable, Object data) {

        // Routes the update by the type of the notifying model. Other observables are ignored.
        if (observable instanceof UserModel)
            this.setView();

        else if (observable instanceof EarnOptions)
            this.setUnclaimedHintsCount();

    }

    public static Fragment newInstance() {
        DashboardFragment fr = new DashboardFragment();
        return fr;
    }



}
