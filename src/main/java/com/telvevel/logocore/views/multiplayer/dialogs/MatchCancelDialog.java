/*
 * Non-dismissable notice that a match was cancelled, showing the player carried in a
 * MatchCancelObject. newInstance stores that object as a serializable fragment argument so it
 * survives recreation. onCreateView reads it back under the same key, then fills in the player's
 * name, avatar, level and status alongside a fixed cancellation message. Both the action button
 * and the close icon call the inherited dismissAndProcessPending, so the two controls close the
 * notice in exactly the same way.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.AutoResizeTextView;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;

import com.telvevel.logocore.R;

public class MatchCancelDialog extends CachedEventDialog {


    /**
     * The key "match_cancel_object" must match the one read back in onCreateView.
     */
    public static MatchCancelDialog newInstance(MatchCancelObject params) {
        MatchCancelDialog f = new MatchCancelDialog();
        // supply parameter input
        Bundle args = new Bundle();
        args.putSerializable("match_cancel_object", params);
        f.setArguments(args);
        return f;
    }

    /**
     * View references, reassigned each time onCreateView inflates the layout.
     */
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
        // get cancel object
        MatchCancelObject object = (MatchCancelObject)getArguments().getSerializable("match_cancel_object");
        // inflate the view
        View view = inflater.inflate(R.layout.matchCancelDialog, container, false);
        // get references
        avatar = (LImageView) view.findViewById(R.id.playerAvatar);
        // These casts assume that each id exists in matchCancelDialog with the given view type. A
        // missing button would fail when its listener is set.
        nameText = (LTextView) view.findViewById(R.id.playerName);
        statusIcon = (LImageView) view.findViewById(R.id.playerStatus);
        levelText = (AutoResizeTextView) view.findViewById(R.id.playerLevel);
        messageText = (LTextView) view.findViewById(R.id.messageText);
        actionButton = (LButton  ) view.findViewById(R.id.actionButton);
        // Acknowledging and closing share one exit path, so no distinct result is reported for
        // either.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndProcessPending();

            }
        });
        closeButton = (LImageView) view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndProcessPending();
            }
        });
        // get data
        MPPlayer player = object.getPlayer();

        // fill data
        nameText.setText(player.getName());

        // The player comes straight from the argument object and is used without a null check. A
        // null player would already have failed at getName.
        MPPlayer.setProfileRoundImageView(avatar, player.getPicture(), 350);
        // stylize level and status
        MPPlayer.setPlayerLevel(levelText, player.getLevel());
        // Level and status go through MPPlayer's static helpers, which the other match dialogs
        // here also use.
        MPPlayer.setPlayerStatus(statusIcon, player.getStatus());
        // message
        messageText.setText(ResourcesHelper.getString(R.string.matchCancelledMessage));
        // Only the player is taken from the cancel object. The message text is a fixed string
        // resource.
        return view;
    }

}
