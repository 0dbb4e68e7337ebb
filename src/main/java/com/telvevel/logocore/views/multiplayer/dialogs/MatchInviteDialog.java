/*
 * Popup for an incoming match invitation or a joined opponent, built from a MatchInviteObject
 * stored under "invite_object". onCreateView plays a popup sound and preloads the invite sound. It
 * shows the creator's profile, takes the title from the invitation type, and uses the opponent
 * match status to choose an info message and which actions stay visible. Accept connects the
 * socket with a listener bound to this dialog. Later and reject log a response, emit the matching
 * socket call with the match id, and dismiss through dismissAndProcessPending. onStart uses the
 * intro animation only until the first resume.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.logocore.helpers.SoundManager;
import com.telvevel.logocore.helpers.ads.MatchEmitter;
import com.telvevel.logocore.helpers.ads.SocketManager;
import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.AutoResizeTextView;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;

import com.telvevel.logocore.R;

import java.util.ArrayList;

public class MatchInviteDialog extends CachedEventDialog {


	public interface InviteListener 		   {
		void onChoice();
	}

	/**
	 * Activity captured in onCreateView for the accept handler's connect call. It is cleared in
	 * dismissCurrent so the dialog stops holding it.
	 */
	Activity activity;
	/**
	 * Invite read from the arguments. The later and reject handlers read its match id at tap time.
	 */
	MatchInviteObject invite;

	private LImageView avatar;
	private LTextView nameText;
	private LImageView statusIcon;
	private AutoResizeTextView levelText;
	private LTextView titleText;
	private LTextView infoText;
	private LButton   acceptButton;
	private LButton   laterButton;
	private LTextView rejectButton;
	private LImageView closeButton;
	/**
	 * False until the first onResume and true from then on, so it tells onStart whether this is
	 * the first showing.
	 */
	private boolean resumed;

	@Override
	public void dismissCurrent() {
		super.dismissCurrent();
		activity = null;
	}

	static final String TAG2 = MPPlayFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.dialogTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 	{
		super.onCreateView(inflater, container, savedInstanceState);
		// prevent dialog from being dimissed from outside
		setDismissable(false);
		// The popup sound plays as soon as it is loaded. The invite sound is only loaded here, not
		// played.
		SoundManager.getInstance().playSoundWhenLoaded(R.raw.popupSound);

		ArrayList<Integer> requiredSounds = new ArrayList<>();
		requiredSounds.add (R.raw.inviteSound);
		SoundManager.getInstance().loadSounds(getContext(), requiredSounds);

		// get activity
		activity = getActivity();
		// inflate the view
		View view =	inflater.inflate(R.layout.matchInviteDialog, container, false);
		// get references
		avatar      = (LImageView) view.findViewById(R.id.playerAvatar);
		nameText    = (LTextView) view.findViewById(R.id.playerName);
		statusIcon  = (LImageView) view.findViewById(R.id.playerStatus);
		levelText   = (AutoResizeTextView) view.findViewById(R.id.playerLevel);
		titleText   = (LTextView) view.findViewById(R.id.inviteTitle);
		infoText    = (LTextView) view.findViewById(R.id.inviteInfo);
		acceptButton  = (LButton  ) view.findViewById(R.id.acceptButton);
		laterButton   = (LButton)   view.findViewById(R.id.laterButton);
		rejectButton  = (LTextView) view.findViewById(R.id.rejectButton);
		closeButton   = (LImageView) view.findViewById(R.id.closeButton);
		// The close icon starts hidden. Only showCloseButton reveals it and gives it a handler.
		closeButton.setVisibility(View.GONE);

		invite = (MatchInviteObject) getArguments().getSerializable("invite_object");
		// title
		String titleString = ResourcesHelper.getString(R.string.matchInviteTitle);
		// Only OPPONENT_JOINED changes the title and hides reject. Every other type keeps the
		// default invite title and all three buttons.
		switch(invite.getInvitationType()) {
			case OPPONENT_JOINED:
				titleString = ResourcesHelper.getString(R.string.opponentJoinedTitle);
				rejectButton.setVisibility(View.GONE);
				break;
		}
		titleText.setText(titleString);
		// get inviting user / creator
		MPPlayer creator1 = invite.getCreator();
		nameText.setText(creator1.getName());
		MPPlayer.setProfileRoundImageView(avatar, creator1.getPicture(), 350);
		// stylize level and status
		MPPlayer.setPlayerLevel(levelText, creator1.getLevel());
		MPPlayer.setPlayerStatus(statusIcon, creator1.getStatus());
		// message, buttons
		String status = invite.getOpponentMatch().getStatus();
		// Status is matched case-insensitively. Rejected, Expired and Finished show their message
		// and swap all actions for the close icon. Progress and Waiting show a message but keep
		// the buttons. Any other value hides the info text. For example, "expired" hides accept,
		// later and reject and shows the close icon.
		if      (status.equalsIgnoreCase("Rejected")) { isServerMessage(ResourcesHelper.getString(R.string.inviteRejected)); hideActions(); showCloseButton(); }
		else if (status.equalsIgnoreCase("Expired"))  { isServerMessage(ResourcesHelper.getString(R.string.inviteExpired)); hideActions(); showCloseButton(); }
		else if (status.equalsIgnoreCase("Finished")) { isServerMessage(ResourcesHelper.getString(R.string.inviteFinished)); hideActions(); showCloseButton(); }
		else if (status.equalsIgnoreCase("Progress")) { isServerMessage(ResourcesHelper.getString(R.string.inviteInProgress));                                  }
		else if (status.equalsIgnoreCase("Waiting"))  { isServerMessage(ResourcesHelper.getString(R.string.inviteWaiting));                                  }
		else 																										   infoText.setVisibility(View.GONE);

		// Accept does not dismiss the dialog itself. The listener receives a reference to this
		// dialog, and activity must still be set at tap time.
		acceptButton.setOnClickListener    ((View.OnClickListener)v -> SocketManager.getInstance().connect(activity, true, new InviteConnectionListener(MatchInviteDialog.this)));
		// The analytics event is logged only while the fragment is attached, but the playLater
		// emit and the dismissal run in every case.
		laterButton.setOnClickListener     ((View.OnClickListener)v -> { if (getActivity() != null) EventLogger.logEventParam(getActivity(), "mp_challenge_request","response", "play_later"); MatchEmitter.playLater(invite.getOpponentMatch().getId()); dismissAndProcessPending(); });
		// Mirrors the later button, with the "reject" response and MatchEmitter.rejectMatch.
		rejectButton.setOnClickListener    ((View.OnClickListener)v -> { if (getActivity() != null) EventLogger.logEventParam(getActivity(), "mp_challenge_request","response", "reject"    ); MatchEmitter.rejectMatch(invite.getOpponentMatch().getId()); dismissAndProcessPending(); });
		return view;
	}

	/**
	 * Used for the final statuses, so no response can be sent for an invite in those states.
	 */
	private void hideActions() {
		acceptButton.setVisibility(View.GONE);
		laterButton.setVisibility(View.GONE);
		rejectButton.setVisibility(View.GONE);
	}

	/**
	 * The listener is attached only when the icon is revealed, so the hidden icon has no handler.
	 */
	private void showCloseButton() {
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(                (View.OnClickListener)v -> dismissAndProcessPending());
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// On the first start resumed is still false, so introAnimation is used. Later starts, for
		// example after returning from another screen, use defaultAnimation.
		int style = R.style.defaultAnimation;
		if (!resumed) style = R.style.introAnimation;
		// getDialog() can be null when the fragment is not shown as a dialog. In that case no
		// animation is set.
		if (getDialog() != null) getDialog().getWindow().setWindowAnimations(style);
	}

	public static MatchInviteDialog newInstance(MatchInviteObject params) {
		MatchInviteDialog f = new MatchInviteDialog();
		// supply parameter input
		Bundle args = new Bundle();
		args.putSerializable("invite_object", params);
		f.setArguments(args);
		return f;
	}

	// shows the given message in the info text
	private void isServerMessage(String message) {
		infoText.setText(message);
		infoText.setVisibility(View.VISIBLE);
	}

}
