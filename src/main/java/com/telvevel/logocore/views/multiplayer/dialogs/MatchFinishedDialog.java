/*
 * Non-dismissable summary of a finished match, built from a MatchFinishedObject that newInstance
 * stores in the fragment arguments. onCreateView picks a single opponent from the object's
 * opponent match and shows their name, avatar, level and status. It also inserts the user's result
 * message into a format string. The two exits differ: the close icon calls
 * dismissAndProcessPending, while the action button passes the same object to
 * DialogHelper.showMatchFinishedDialog and then calls dismissCurrent.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.AutoResizeTextView;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;
import com.telvevel.logocore.views.dialogs.DialogHelper;

import com.telvevel.logocore.R;

public class MatchFinishedDialog extends CachedEventDialog {


    /**
     * The key "match_finished_object" must match the one read in onCreateView.
     */
    public static MatchFinishedDialog newInstance(MatchFinishedObject params) {
        MatchFinishedDialog f = new MatchFinishedDialog();
        // supply parameter input
        Bundle args = new Bundle();
        args.putSerializable("match_finished_object", params);
        f.setArguments(args);
        return f;
    }

    private LImageView avatar;
    private LTextView nameText;
    private LImageView statusIcon;
    private AutoResizeTextView levelText;
    private LTextView messageText;
    private LButton actionButton;
    private LImageView closeButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // prevent dialog from being dismissed from outside
        setDismissable(false);
        // get finished object
        MatchFinishedObject finishedObject = (MatchFinishedObject)getArguments().getSerializable("match_finished_object");
        // inflate the view
        View view = inflater.inflate(R.layout.matchFinishedDialog, container, false);
        // get references
        avatar = (LImageView) view.findViewById(R.id.playerAvatar);
        nameText = (LTextView) view.findViewById(R.id.playerName);
        statusIcon = (LImageView) view.findViewById(R.id.playerStatus);
        levelText = (AutoResizeTextView) view.findViewById(R.id.playerLevel);
        messageText = (LTextView) view.findViewById(R.id.messageText);
        actionButton = (LButton  ) view.findViewById(R.id.actionButton);
        // The lambda captures the object read at creation. The host activity must be non-null and
        // a FragmentActivity when the button is tapped.
        actionButton.setOnClickListener((View.OnClickListener) v -> {
            DialogHelper.showMatchFinishedDialog(getActivity().getSupportFragmentManager(), finishedObject);
            // The fragment manager is taken from getActivity() before dismissCurrent runs. Keep
            // this order when changing it.
            dismissCurrent();
        });
        closeButton = (LImageView) view.findViewById(R.id.closeButton);
		// The close path uses the inherited dismissAndProcessPending instead of dismissCurrent.
		closeButton.setOnClickListener((View.OnClickListener) v -> dismissAndProcessPending());
        // get data
        MPPlayer player = MPPlayer.getSingleOpponent(finishedObject.getOpponentMatch().getOpponents());

        // fill data
        nameText.setText(player.getName());

        // The player shown is the result of MPPlayer.getSingleOpponent over the opponent list. It
        // is used unchecked for the name above and for the avatar, level and status here.
        MPPlayer.setProfileRoundImageView(avatar, player.getPicture(), 350);
        // stylize level and status
        MPPlayer.setPlayerLevel(levelText, player.getLevel());
        MPPlayer.setPlayerStatus(statusIcon, player.getStatus());
        // message
        String message = finishedObject.getUserGameResultMessage();
        // The resource is a format string whose placeholder receives the result message. For
        // example, a pattern "Result: %s" with the message "Won" gives "Result: Won", and a null
        // message prints "null".
        messageText.setText(String.format(ResourcesHelper.getString(R.string.matchFinishedMessage), message));
        return view;
    }

}
