/*
 * Binds the answer options of a multiplayer question to rows and draws each round state on them:
 * the local player's tap, a player or opponent choice marker, the result for the local pick and
 * the revealed answer. Callers change state through the show methods, setAnsweredIndex and
 * setQuestion, and each call rebinds every row. onBindViewHolder rebuilds a row from these fields
 * and plays a circular reveal once per state change, using the revealed flags. Taps go back to the
 * hosting fragment through OptionListener.
 */
package com.telvevel.logocore.views.multiplayer.matches;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.socket.LogoObject;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.views.LTextView;

import com.telvevel.logocore.R;

import java.util.ArrayList;

public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.ViewHolder> {

    private OptionListener listener;

    /**
     * Width is fixed at construction to three quarters of the screen width, so 1080 px gives 810,
     * while height comes from the caller. ViewHolder applies both to every row.
     */
    private int itemWidth;
    private int itemHeight;

    /**
     * These record the local player's first tap; later taps are ignored until setQuestion resets
     * them.
     */
    private boolean answered;
    private int selectedPosition;

    private LogoObject question;

    private Context context;

    /**
     * correctAnswer picks the correct or wrong background for the local pick once resultShown is
     * true. Each revealed flag set to false means that state's reveal animation has not yet been
     * played.
     */
    private boolean correctAnswer;
    private boolean resultShown;
    private boolean resultRevealed = true;

    /**
     * Player and opponent share this single choice slot, so a later show call replaces the earlier
     * marker.
     */
    private boolean   hasChoice;
    private int       choiceIndex;
    private boolean   choiceFromOpponent;
    private boolean   choiceRevealed = true;
    private MPPlayer  opponent;

    /**
     * -1 means no answer is set; any other value marks the row drawn with the correct background.
     */
    private int       answeredIndex = -1;
    private boolean   answerRevealed = true;

    /**
     *
     * @param fragment listener for callbacks from Adapter items
     * @param question holds options to be display
     * @param opponent hold opponent for profile pictures
     */
    public OptionsAdapter(Fragment fragment, LogoObject question, MPPlayer opponent, int itemHeight) {
        this.context    = fragment.getContext();
        // The fragment must implement OptionListener, otherwise this cast throws
        // ClassCastException.
        this.listener   = (OptionListener) fragment;
        this.question   = question;
        this.opponent   = opponent;
        this.itemWidth  = (int) ((AppInfo.getInstance().getScreenWidth() * 0.75f));
        this.itemHeight = itemHeight;
    }

    /**
     * Resets every per-question field and rebinds. answerRevealed is false here, but answeredIndex
     * is -1, so no row matches and no answer reveal runs until setAnsweredIndex.
     */
    public void setQuestion(LogoObject question) {
        this.question = question;
        this.selectedPosition = 0;
        this.answered = false;
        this.correctAnswer = false;
        this.resultRevealed = true;
        this.resultShown = false;
        this.choiceIndex = 0;
        this.hasChoice = false;
        this.choiceFromOpponent = false;
        this.choiceRevealed = true;

        this.answeredIndex = -1;
        this.answerRevealed = false;
        notifyDataSetChanged();
    }

    /**
     * From here taps stop counting, because the click handler requires answeredIndex to be -1.
     */
    public void setAnsweredIndex(int answeredIndex) {
        this.answeredIndex = answeredIndex;
        this.answerRevealed = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // question must be set, since it is read on every count.
        return question.getOptions().size();
    }

    @Override
    public OptionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mp_option_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Because choiceFromOpponent is false, setTextStyle gives this choice the wrong background.
     */
    public void showPlayerChoice(int choiceIndex) {
        this.hasChoice = true;
        this.choiceIndex = choiceIndex;
        this.choiceFromOpponent = false;
        this.choiceRevealed = false;
        notifyDataSetChanged();
    }

    /**
     * With choiceFromOpponent true, the row gets the correct background and the answer reveal is
     * skipped.
     */
    public void showOpponentChoice(int choiceIndex) {
        this.hasChoice = true;
        this.choiceIndex = choiceIndex;
        this.choiceFromOpponent = true;
        this.choiceRevealed = false;
        notifyDataSetChanged();
    }

    /**
     * showResult marks the local pick wrong and showSelfResult marks it correct. Neither shows
     * anything unless the player tapped an option.
     */
    public void showResult() {
        this.correctAnswer = false;
        this.resultRevealed = false;
        this.resultShown = true;
        notifyDataSetChanged();
    }

    public void showSelfResult() {
        this.correctAnswer = true;
        this.resultRevealed = false;
        this.resultShown = true;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ArrayList<String> options = question.getOptions();

        // Rows are recycled, so each bind first restores the defaults before the state overlays
        // are applied.
        holder.text.setVisibility(View.VISIBLE);
        holder.text.setText(options.get(position).trim());
        holder.checkIcon.setVisibility(View.GONE);
        holder.avatar.setVisibility(View.GONE);

        setHighlight(holder, true);

        // Overlays run in the order result, choice, answer, and when several apply to one row, the
        // later one's colours and backgrounds win. For example, with selectedPosition 1, an
        // opponent choice of 1 and answeredIndex 1, row 1 ends with the answer overlay's correct
        // background.
        if(resultShown && answered && (selectedPosition == position)){
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.option_text_active));
            holder.checkIcon.setVisibility(View.VISIBLE);
            setTextStyle(holder, correctAnswer);
            setHighlight(holder, false);
            if(!resultRevealed) {
                // The result reveal grows from the middle of the left edge to a radius of the full
                // width, so a 600 px row gives radius 600.
                int cy = holder.text.getHeight() / 2;
                int cx = 0;
                float startR = 0.0f;
                float endR = holder.text.getWidth();
                animateReveal(holder.text, cx, cy, startR, endR, new RevealCallback() {
                    @Override
                    public void onRevealEnd() {
                        resultRevealed = true;
                    }
                });
            }

        }else{
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.option_text_default));
            AppUtils.setBackgroundKeepPadding(holder.text, R.drawable.option_background);
            AppUtils.setBackgroundKeepPadding(holder.container, R.drawable.option_container_background);
        }

        if(hasChoice && choiceIndex == position){
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.option_text_active));
            MPPlayer.setProfileRoundImageView(holder.avatar, opponent.getPicture(), 100);
            setTextStyle(holder, choiceFromOpponent);
            holder.avatar.setVisibility(View.VISIBLE);
            setHighlight(holder, false);
            if(!choiceRevealed) {
                // The choice reveal starts from the middle of the right edge instead.
                int cx = holder.text.getWidth();
                int cy = holder.text.getHeight() / 2;
                float startR = 0.0f;
                float endR = holder.text.getWidth();
                animateReveal(holder.text, cx, cy, startR, endR, new RevealCallback() {
                    @Override
                    public void onRevealEnd() {
                        choiceRevealed = true;
                    }
                });
            }
        }

        if(answeredIndex == position){
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.option_text_active));
            AppUtils.setBackgroundKeepPadding(holder.text, R.drawable.option_background_correct);
            AppUtils.setBackgroundKeepPadding(holder.container, R.drawable.option_background);
            setHighlight(holder, false);

            // Skipped when the local pick was shown correct or the choice came from the opponent.
            // The reveal grows from the centre to half the width, so a 600 px row gives radius
            // 300.
            if(!answerRevealed && !correctAnswer && !choiceFromOpponent) {
                int cx = holder.text.getWidth() / 2;
                int cy = holder.text.getHeight() / 2;
                float startR = 0.0f;
                float endR = holder.text.getWidth() / 2;
                animateReveal(holder.text, cx, cy, startR, endR, new RevealCallback() {
                    @Override
                    public void onRevealEnd() {
                        answerRevealed = true;
                    }
                });
            }
        }

        // position is the one captured at this bind.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap counts, and only before an answer is set. The user's picture
                // is put on this holder's check icon directly, without a rebind, and
                // selectedPosition is kept for the result overlay.
                if(!answered && answeredIndex == -1){
                    answered = true;
                    selectedPosition = position;
                    if(listener != null) listener.onOptionSelected(position);

                    User user = User.getInstance();
                    MPPlayer.setProfileRoundImageView(holder.checkIcon, user.getPicture(), 100);
                    holder.checkIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Only LTextView rows react; other TextViews are left as they are.
     */
    private void setHighlight(ViewHolder holder, boolean highlight) {
        if(holder.text instanceof LTextView) {
            ((LTextView) holder.text).setAdjustPadding(highlight);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void animateReveal(TextView t, int cx, int cy, float startR, float endR, RevealCallback callback) {
        // Below Lollipop nothing is animated and the callback never runs, so the flag stays false
        // and the state is drawn without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.runOnNextLayout(t, () -> {
                Animator anim = ViewAnimationUtils.createCircularReveal(t, cx, cy, startR, endR);
                anim.setDuration(700);
                anim.start();
                // The callback runs right after start, not when the 700 ms animation ends, so a
                // rebind during the animation does not start it again.
                callback.onRevealEnd();
            });
        }
    }

    /**
     * The flag only picks the correct or wrong background. Callers pass correctAnswer for the
     * result overlay and choiceFromOpponent for the choice overlay.
     */
    private void setTextStyle(ViewHolder holder, boolean correctAnswer) {
        if(correctAnswer) {
            AppUtils.setBackgroundKeepPadding(holder.text, R.drawable.option_background_correct);
        }else{
            AppUtils.setBackgroundKeepPadding(holder.text, R.drawable.option_background_wrong);
        }
        AppUtils.setBackgroundKeepPadding(holder.container, R.drawable.option_background);
    }

    /**
     * This is an inner class so it can read itemWidth and itemHeight. The casts require
     * mp_option_item to place the container in a ConstraintLayout and the text in a LinearLayout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        public TextView text;
        private ImageView checkIcon;
        private ImageView avatar;

        public ViewHolder(View v) {
            super(v);

            container = v.findViewById(R.id.option_container);
            text = v.findViewById(R.id.option_text);
            checkIcon = v.findViewById(R.id.option_check_icon);
            avatar = v.findViewById(R.id.option_avatar);

            ConstraintLayout.LayoutParams pLayout = (ConstraintLayout.LayoutParams) container.getLayoutParams();
            LinearLayout.LayoutParams textLayout = (LinearLayout.LayoutParams) text.getLayoutParams();

            textLayout.width  = itemWidth;
            textLayout.height = itemHeight;
            pLayout.height    = itemHeight;

        }
    }

    /**
     * The fragment passed to the constructor implements this and receives the tapped row position
     * at most once per question.
     */
    public interface OptionListener {
        void onOptionSelected(int position);
    }

    /**
     * Called once a reveal animation has been started.
     */
    public interface RevealCallback {
        void onRevealEnd();
    }
}
