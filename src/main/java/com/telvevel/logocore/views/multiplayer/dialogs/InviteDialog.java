/*
 * Runs the multiplayer new-game dialog. It has a friends tab, which lists friends fetched from the
 * multiplayer service, and a link tab, which shares an invite link through WhatsApp, Messenger, a
 * default share helper or the clipboard. The dialog registers with the shared SocketManager as a
 * challenge listener when its view is built and removes itself when the view is destroyed. Each
 * challenge request it receives supplies the invite link and is later passed, with a chosen
 * friend, to the challenge dialog. Sharing, match-flow and progress helpers come from the hosting
 * activity through provider interfaces, so each is null when the activity lacks that interface,
 * and every caller checks for this.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Property;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.helpers.SoundManager;
import com.telvevel.logocore.helpers.ads.MatchEmitter;
import com.telvevel.logocore.helpers.ads.SocketManager;
import com.telvevel.logocore.helpers.engagement.ActionHost;
import com.telvevel.logocore.helpers.engagement.DefaultShare;
import com.telvevel.logocore.helpers.engagement.MatchFlowController;
import com.telvevel.logocore.helpers.engagement.MessengerShare;
import com.telvevel.logocore.helpers.engagement.SocialHelperHub;
import com.telvevel.logocore.helpers.engagement.WhatsAppShare;
import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.helpers.network.AuthManager;
import com.telvevel.logocore.helpers.network.MultiplayerService;
import com.telvevel.logocore.models.multiplayer.MPFriend;
import com.telvevel.logocore.models.socket.ChallengeRequestObject;
import com.telvevel.logocore.models.socket.StatusObject;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.GridAutoFitLayoutManager;
import com.telvevel.logocore.utils.GridSpacingDecoration;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;
import com.telvevel.logocore.views.dialogs.DialogHelper;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;
import com.telvevel.logocore.views.multiplayer.matches.FriendListAdapter;

import com.telvevel.logocore.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the friend grid's click listener and as a socket challenge listener. The parent
 * MatchDialog's onCreateView runs first and supplies setDismissable.
 */
public class InviteDialog extends MatchDialog implements
        FriendListAdapter.FriendClickListener,
        SocketManager.ChallengeListener {

    private static final String TAG3 = MPPlayFragment.class.getSimpleName();
    /**
     * Key used both to add and to remove the challenge listener in SocketManager, so both calls
     * must use the same value.
     */
    private static final String CALLBACK_TAG = MPPlayFragment.class.getSimpleName();
    /**
     * Label attached to the plain-text clip when the invite link is copied.
     */
    private static final CharSequence CLIP_LABEL = "Match Invite Link";

    /**
     * Set in onCreateView and then used for socket connections, analytics, the clipboard and host
     * lookups. While it is null, every host getter returns null.
     */
    private Activity activity;

    /**
     * Set only by a challenge request's link callback. While it is empty, getInviteLink requests a
     * new challenge instead of returning a link.
     */
    private String inviteLink;
    /**
     * Last list passed to showFriends. It stays null until a fetch succeeds, and setListVisibility
     * treats null as a non-empty list.
     */
    private ArrayList<MPFriend> friends;

    /**
     * Latest request from the socket. A friend can be challenged only while this is non-null.
     */
    private ChallengeRequestObject challengeRequest;
    private FriendListAdapter friendsAdapter;

    private RecyclerView friendsList;

    private LTextView errorText;
    private LTextView friendsTab;
    private LTextView inviteLinkText;
    private LTextView emptyText;

    private Group emptyGroup;
    private ConstraintLayout introPanel;
    private ConstraintLayout linkPanel;
    private ConstraintLayout friendsPanel;

    private LinearLayout contentLayout;
    private LinearLayout linkTab;

    private LButton newGameButton;
    private LButton inviteFriendsButton;
    private LImageView copyLinkButton;

    private ProgressBar loadingBar;

    private LTextView hintText;
    private SearchView searchView;
    private EditText searchText;
    /**
     * Becomes true on the first onResume and is never reset, so every later onStart picks the
     * return animation.
     */
    private boolean resumed;

    public InviteDialog() {
        super();
    }

    // --------------------
    // Host resolution
    // --------------------

    private ActionHost getProgressHost() {
        // Yields the activity's action host only when the activity implements the provider
        // interface. Any other activity, or a null one before onCreateView, gives null.
        if (activity instanceof ActionHost.ActionHostProvider) {
            return ((ActionHost.ActionHostProvider) activity).getActionHost();
        }

        return null;
    }

    private MatchFlowController getGameHost() {
        if (activity instanceof MatchFlowController.MatchFlowHost) {
            return ((MatchFlowController.MatchFlowHost) activity).getMatchFlowController();
        }

        return null;
    }

    private SocialHelperHub getShareHost() {
        // Resolves the sharing hub in the same way. The three share-helper getters below go
        // through it and return null when it is absent.
        if (activity instanceof SocialHelperHub.HubProvider) {
            return ((SocialHelperHub.HubProvider) activity).getHub();
        }

        return null;
    }

    private WhatsAppShare getWhatsAppHelper() {
        SocialHelperHub sharing = getShareHost();

        if (sharing != null) {
            return sharing.getWhatsAppHelper();
        }

        return null;
    }

    private MessengerShare getMessengerHelper() {
        SocialHelperHub sharing = getShareHost();

        if (sharing != null) {
            // The hub's secondary helper acts as the Messenger helper, and its tertiary helper,
            // below, acts as the default share helper.
            return sharing.getSecondaryHelper();
        }

        return null;
    }

    private DefaultShare getDefaultShareHelper() {
        SocialHelperHub sharing = getShareHost();

        if (sharing != null) {
            return sharing.getTertiaryHelper();
        }

        return null;
    }

    // --------------------
    // Lifecycle
    // --------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the style before the dialog is built, so getTheme in onCreateDialog returns this
        // style.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_style);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses go to closeDialog, so back dismisses through dismissAllowingStateLoss.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                closeDialog();
            }
        };
    }

    /**
     * Connects the socket, and in the connect callback opens the join dialog in the parent's child
     * fragment manager. The join dialog opens only while the parent is attached and the activity
     * is not finishing, and this dialog closes either way. This method is also the completion
     * callback for all three share helpers.
     */
    public void onLoginSuccess() {
        SocketManager.getInstance().connect(activity, () -> {
            // Show join dialog
            if (getParentFragment() != null && getParentFragment().isAdded() &&
            activity != null && !activity.isFinishing()) {
                DialogHelper.showMpJoinDialog(
                        getParentFragment().getChildFragmentManager());
            }

            // Close self
            closeDialog();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setDismissable(true);
        // Registers before showIntroPanel can ask for a challenge request, so onChallengeRequest
        // can receive requests from this point on.
        registerFriendsListener();
        activity = getActivity();

        View view = inflater.inflate(R.layout.dialog_invite, container, false);

        // Attach touch listener to handle click selection of view other than edit text
        attachClearFocus(getContext(), view);

        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        dialogTitle.setText(ResourcesHelper.getString(R.string.invite_dialog_title));

        LImageView closeButton = view.findViewById(R.id.close_button);
        closeButton.setOnClickListener((v) -> closeDialog());

        // Get main panels
        contentLayout = view.findViewById(R.id.content_layout);
        introPanel = view.findViewById(R.id.intro_panel);
        friendsPanel = view.findViewById(R.id.friends_panel);
        friendsTab = view.findViewById(R.id.friends_tab);
        inviteLinkText = view.findViewById(R.id.invite_link_text);
        copyLinkButton = view.findViewById(R.id.copy_link_button);
        linkPanel = view.findViewById(R.id.link_panel);
        linkTab = view.findViewById(R.id.link_tab);
        emptyGroup = view.findViewById(R.id.empty_group);
        newGameButton = view.findViewById(R.id.new_game_button);

        if (getActivity() != null) {
            AppUtils.setButtonIcon(getActivity().getApplicationContext(), R.drawable.new_game_icon,
                    "left", newGameButton);
        }

        hintText = view.findViewById(R.id.hint_text);
        searchView = view.findViewById(R.id.search_view);
        friendsList = view.findViewById(R.id.friends_list);
        loadingBar = view.findViewById(R.id.loading_bar);
        // The loading bar and error text start hidden; setLoading and showError reveal them.
        loadingBar.setVisibility(View.GONE);

        errorText = view.findViewById(R.id.error_text);
        errorText.setVisibility(View.GONE);

        emptyText = view.findViewById(R.id.empty_text);

        searchView = view.findViewById(R.id.search_view);
        // Each change to the query filters the adapter. Both callbacks return false, so submit and
        // change keep the search view's default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (friendsAdapter != null) {
                    friendsAdapter.getFilter().filter(newText);
                }

                return false;
            }
        });

        // Finds the search text field that the attachClearFocus touch listeners clear focus on,
        // and styles the search view.
        setupSearchView();
        // Shows the intro panel and, when no challenge request has arrived yet, asks for one.
        showIntroPanel();

        // Friends are fetched only for a logged-in user; otherwise the list stays empty.
        if (MatchFlowController.isLoggedIn()) {
            loadFriends();
        }

        friendsTab.setOnClickListener((v) -> showFriendsPanel());
        // The dialog opens on the friends tab; the link tab is reached only by tapping it.
        showFriendsPanel();

        linkTab.setOnClickListener((v) -> showLinkPanel());
        newGameButton.setOnClickListener((v) -> startNewGame());

        copyLinkButton.setOnClickListener((v) -> {
            String link = getInviteLink();

            // An empty link means getInviteLink has just asked for a new challenge request, so
            // nothing is copied and no toast appears.
            if (!link.isEmpty()) {
                // Copy link to clipboard
                ClipboardManager clipboard = (ClipboardManager)
                        activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(CLIP_LABEL, link);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(activity, ResourcesHelper.getString(R.string.link_copied),
                        Toast.LENGTH_LONG).show();
            }
        });

        // Setup friends list
        GridAutoFitLayoutManager layoutManager =
                new GridAutoFitLayoutManager(getContext(), (int)
                   ResourcesHelper.getDimension(R.dimen.friend_item_width));
        GridSpacingDecoration decoration = new GridSpacingDecoration(10, true);

        User thisUser = User.getInstance();
        // This local list hides the friends field, which stays null until showFriends runs.
        ArrayList<MPFriend> friends = new ArrayList<>();

        // The adapter reports taps back to onFriendSelected on this dialog.
        friendsAdapter = new FriendListAdapter(this, friends);
        friendsList.setNestedScrollingEnabled(false);
        friendsList.setHasFixedSize(true);
        friendsList.setAdapter(friendsAdapter);
        friendsList.setLayoutManager(layoutManager);
        friendsList.addItemDecoration(decoration);

        // Share buttons
        LImageView whatsAppButton = view.findViewById(R.id.whatsapp_button);

        // Every share button follows the same steps. It gets the link, stops if the link is empty
        // or the helper is absent, shares with the user's name, and then logs the channel. The
        // analytics event is logged only when a helper exists.
        whatsAppButton.setOnClickListener((v) -> {
            String link = getInviteLink();

            if (!link.isEmpty()) {
                WhatsAppShare whatsApp = getWhatsAppHelper();

                if (whatsApp != null) {
                    whatsApp.share(thisUser.getName(), link, shareCallback);
                    trackInviteChannel("whatsApp");
                }
            }
        });

        // One listener serves both the Messenger icon and the invite-friends button that
        // showFriends reveals for an empty list.
        View.OnClickListener messengerClick = (v) -> shareToMessenger(v, thisUser);

        LImageView messengerButton = view.findViewById(R.id.messenger_button);
        messengerButton.setOnClickListener(messengerClick);

        inviteFriendsButton = view.findViewById(R.id.invite_friends_button);
        inviteFriendsButton.setOnClickListener(messengerClick);

        LImageView defShareButton = view.findViewById(R.id.default_share_button);
        defShareButton.setOnClickListener((v) -> {
            String link = getInviteLink();

            if (!link.isEmpty()) {
                DefaultShare defShare = getDefaultShareHelper();

                if (defShare != null) {
                    defShare.share(thisUser.getName(), link, shareCallback);
                    trackInviteChannel("default_share");
                }
            }
        });

        SoundManager.getInstance().playSoundWhenLoaded(R.raw.dialog_open);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Teardown mirrors creation: it removes the challenge listener, releases the host's match
        // flow and destroys the sharing hub.
        super.onDestroyView();
        unregisterListener();
        resetMatchHost();
        clearShareHost();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();

        //change dialog anim if in second onStart call
        int anim = !resumed ? R.style.dialog_anim_enter : R.style.dialog_anim_return;

        // getDialog can be null, so the animation is set only when a dialog exists.
        if (this.getDialog() != null) {
            this.getDialog().getWindow().setWindowAnimations(anim);
        }
    }

    // --------------------
    // Creation
    // --------------------

    public static InviteDialog newInstance() {
        return new InviteDialog();
    }

    // --------------------
    // Socket link + request handling
    // --------------------

    @Override
    public void onChallengeRequest(ChallengeRequestObject request) {
        // Stores the request at once so onFriendSelected can use it, then resolves its invite link
        // on the UI thread. The link callback fills both the field and the visible link text.
        this.challengeRequest = request;

        // The listener is registered before activity is set, so a request that arrives earlier is
        // stored but fetches no link.
        if (activity != null) {
            activity.runOnUiThread(() -> {
                this.challengeRequest.getInviteLink(link -> {
                    this.inviteLink = link;
                    inviteLinkText.setText(link);
                });
            });
        }
    }

    private void registerFriendsListener() {
        SocketManager.getInstance().addChallengeListener(CALLBACK_TAG, this);
    }

    private void unregisterListener() {
        SocketManager.getInstance().removeChallengeListener(CALLBACK_TAG);
    }

    // --------------------
    // Utils
    // --------------------

    private void closeDialog() {
        // dismissAllowingStateLoss lets closing work even from callbacks that arrive after the
        // activity has saved its state.
        dismissAllowingStateLoss();
    }

    private void showIntroPanel() {
        clearError();
        introPanel.setVisibility(View.VISIBLE);

        // Without a challenge request there is no invite link, so one is requested as soon as the
        // intro panel shows.
        if (challengeRequest == null) {
            this.requestLogin();
        }
    }

    private void setListVisibility(int visible) {
        // The list takes the requested visibility as given, and the search view follows it, except
        // that a loaded empty list keeps search hidden. For example, with zero friends, VISIBLE
        // shows the list but sets search to GONE. With friends still null, both become visible.
        friendsList.setVisibility(visible);

        if (visible == View.VISIBLE) {
            if (friends != null && friends.size() <= 0) {
                visible = View.GONE;
            }
        }

        searchView.setVisibility(visible);
    }

    private void showLinkPanel() {
        SoundManager.getInstance().playSound(R.raw.tab_click);
        clearError();
        linkTab.setBackground(ResourcesHelper.getDrawable(R.drawable.tab_selected));
        friendsTab.setBackground(ResourcesHelper.getDrawable(R.drawable.tab_unselected));

        // Animates only when the link panel is hidden; when it is already visible, the
        // visibilities are set directly.
        if (linkPanel.getVisibility() != View.VISIBLE) {
            animateSwap(linkPanel, friendsPanel, View.ALPHA);
        } else {
            friendsPanel.setVisibility(View.GONE);
            linkPanel.setVisibility(View.VISIBLE);
        }

        if (getActivity() != null) {
            AppUtils.setButtonIcon(getActivity().getApplicationContext(), R.drawable.invite_friends_icon,
                    "left", inviteFriendsButton);
        }

        // Logged-out users see the empty group in place of the list and search view.
        if (MatchFlowController.isLoggedIn()) {
            emptyGroup.setVisibility(View.GONE);
            setListVisibility(View.VISIBLE);
        } else {
            emptyGroup.setVisibility(View.VISIBLE);
            setListVisibility(View.GONE);
        }
    }

    private void showFriendsPanel() {
        clearError();
        friendsTab.setBackground(ResourcesHelper.getDrawable(R.drawable.tab_selected));
        linkTab.setBackground(ResourcesHelper.getDrawable(R.drawable.tab_unselected));

        // Same swap as showLinkPanel, in the other direction; this tab plays no click sound.
        if (friendsPanel.getVisibility() != View.VISIBLE) {
            animateSwap(friendsPanel, linkPanel, View.ALPHA);
        } else {
            friendsPanel.setVisibility(View.VISIBLE);
            linkPanel.setVisibility(View.GONE);
        }
    }

    private String getInviteLink() {
        // A null or empty link triggers a new challenge request and returns an empty string, which
        // every caller treats as a signal to do nothing. The field is filled later by
        // onChallengeRequest.
        if (TextUtils.isEmpty(inviteLink)) {
            requestLogin();
            return "";
        }

        return inviteLink;
    }

    /**
     * Swaps two panels with an animation. ALPHA fades the shown view from 0.5 to 1 over 150 ms,
     * and TRANSLATION_Y slides it from 100 px to 0 over 200 ms. Any other property leaves both
     * views unchanged.
     */
    private void animateSwap(View show, View hide, Property property) {
        Animator animator = null;

        // Fade animation
        if (property.equals(View.ALPHA)) {
            animator = ObjectAnimator.ofFloat(show, property, 0.5f, 1).setDuration(150);
        } else if (property.equals(View.TRANSLATION_Y)) {
            animator = ObjectAnimator.ofFloat(show, property, 100, 0f).setDuration(200);
        }

        if (animator != null) {
            // Hide the show view
            show.setVisibility(View.GONE);

            // Both visibility changes happen when the animation starts, so the old panel
            // disappears just as the new one begins its fade from half opacity.
            animator.addListener(new android.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(android.animation.Animator animation) {
                    // Show the new view on start
                    show.setVisibility(View.VISIBLE);

                    // Hide the old view on start for smoother appearance
                    hide.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(android.animation.Animator animation) {}

                @Override
                public void onAnimationCancel(android.animation.Animator animation) {}

                @Override
                public void onAnimationRepeat(android.animation.Animator animation) {}
            });

            animator.start();
        }
    }

    /**
     * Walks the view tree depth first and gives every view except an EditText a touch listener.
     * The listener hides the keyboard and clears focus from the search field, and it returns false
     * so the view still handles the touch itself. Exceptions during the walk are printed, not
     * thrown.
     */
    private void attachClearFocus(final Context context, View view) {
        if (view != null) {
            try {
                if (!(view instanceof EditText)) {
                    view.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            AppUtils.hideKeyboard(context, v); // Hide keyboard
                            searchText.clearFocus();           // Clear focus from search field
                            return false;
                        }
                    });
                }

                //Touch event for all children
                if (view instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        View innerView = ((ViewGroup) view).getChildAt(i);
                        attachClearFocus(context, innerView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls onDestroy on the activity's sharing hub, if there is one.
     */
    private void clearShareHost() {
        SocialHelperHub sharing = getShareHost();

        if (sharing != null) {
            sharing.onDestroy();
        }
    }

    /**
     * Releases the activity's match flow controller, if there is one.
     */
    private void resetMatchHost() {
        MatchFlowController gameHost = getGameHost();

        if (gameHost != null) {
            gameHost.release();
        }
    }

    // --------------------
    // Match/friend interactions
    // --------------------

    @Override
    public void onFriendSelected(MPFriend friend) {
        // A logged-out user gets a login error. For a friend with a stored challenge request, the
        // challenge dialog opens with type 2. For a friend with no request yet, a request is made
        // and the tap has no other effect. A null friend shows the unavailable message.
        if (!MatchFlowController.isLoggedIn()) {
            showError(ResourcesHelper.getString(R.string.login_required));
        } else if (friend != null) {
            ArrayList<MPFriend> selected = new ArrayList<>();
            selected.add(friend);

            if (challengeRequest != null) {
                sendChallenge(selected, challengeRequest, 2);
                trackMatchStart("friend");

            } else {
                requestLogin();
            }
        } else {
            showError(ResourcesHelper.getString(R.string.friend_unavailable));
        }
    }

    /**
     * Passes a status update to the adapter; updates that arrive before onCreateView builds the
     * adapter are dropped.
     */
    public void updateStatus(StatusObject statusObject) {
        if (friendsAdapter != null) {
            friendsAdapter.applyStatus(statusObject);
        }
    }

    /**
     * Keeps the list for setListVisibility and sets the empty state. With any friends, search
     * shows and the empty text and invite button hide. With none, the reverse happens and the
     * invite button gets its icon.
     */
    private void showFriends(ArrayList<MPFriend> friends) {
        this.friends = friends;
        friendsAdapter.updateFriends(friends);

        if (friends.size() > 0) {
            emptyText.setVisibility(View.GONE);
            inviteFriendsButton.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            inviteFriendsButton.setVisibility(View.VISIBLE);

            AppUtils.setButtonIcon(getContext(), R.drawable.invite_friends_icon, "left",
                    inviteFriendsButton);

            searchView.setVisibility(View.GONE);
        }
    }

    private void setHintVisible(boolean visible) {
        // True hides the hint text and aligns content to the top; false shows the hint and centres
        // the content.
        hintText.setVisibility(visible ? View.GONE : View.VISIBLE);
        contentLayout.setGravity(visible ? Gravity.TOP : Gravity.CENTER);
    }

    /**
     * Shares through the Messenger helper the same way as the other buttons, logging the channel
     * only when the helper exists.
     */
    private void shareToMessenger(View view, User user) {
        String link = getInviteLink();

        if (!link.isEmpty()) {
            MessengerShare messenger = getMessengerHelper();

            if (messenger != null) {
                messenger.share(user.getName(), link, shareCallback);
                trackInviteChannel("messenger");
            }
        }
    }

    private void setupSearchView() {
        // Search view options
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();

        // Search View plate
        int plateId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null);

        // Finds framework search view parts by resource name at run time, so each lookup result is
        // null-checked before use.
        View textView = searchView.findViewById(plateId);

        if (textView != null) {
            textView.setBackgroundColor(ResourcesHelper.getColor(android.R.color.transparent));

            TextView editText = textView.findViewById(textView.getContext().getResources()
                    .getIdentifier("android:id/search_src_text", null, null));

            if (editText != null) {
                // Sets the query text to 14 sp.
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }

        // Search View icon
        int searchIconId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_mag_icon", null, null);

        ImageView icon = (ImageView) searchView.findViewById(searchIconId);

        if (icon != null) {
            // SRC_IN keeps the icon's shape and replaces its colour with the tint.
            icon.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.search_icon_tint),
                    PorterDuff.Mode.SRC_IN);
        }

        // Search View text field
        int editTxtId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);

        // The touch listeners from attachClearFocus clear focus on this field.
        searchText = (EditText) searchView.findViewById(editTxtId);

        if (searchText != null) {
            // Gaining focus hides the hint text and moves content to the top; losing focus
            // restores both.
            searchText.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    setHintVisible(true);
                } else {
                    setHintVisible(false);
                }
            });
        }
    }

    private void loadFriends() {
        // The loading bar replaces the list during the fetch. On error, only the error text is
        // set, and setLoading is not called.
        setLoading(true);

        MultiplayerService.fetchFriends(getActivity(), new AuthManager.ResultCallback<ArrayList<MPFriend>>() {
            @Override
            public void onSuccess(ArrayList<MPFriend> result) {
                // Results are shown after a 200 ms delay, which ends the loading state and fills
                // the adapter.
                new Handler().postDelayed(() -> {
                    setLoading(false);
                    showFriends(result);
                }, 200L);
            }

            @Override
            public void onError(String errorMessage) {
                showError(errorMessage);
            }
        });
    }

    /**
     * Both analytics events carry a fixed new_game_screen source, plus the match type here or the
     * share channel below.
     */
    private void trackMatchStart(String type) {
        EventLogger.logEvent(activity, "mp_match_start",
                new HashMap<String, Object>() {{
                    put("type", type);
                    put("source", "new_game_screen");
                }});
    }

    private void trackInviteChannel(String via) {
        EventLogger.logEvent(activity, "mp_invite",
                new HashMap<String, Object>() {{
                    put("channel", via);
                    put("source", "new_game_screen");
                }});
    }


    // --------------------
    // UI state helpers
    // --------------------

    private void resetProgress() {
        ActionHost progressHost = getProgressHost();

        // reset and start run only while the host reports itself active; stop runs whenever a host
        // exists.
        if (progressHost != null && progressHost.isActive()) {
            progressHost.reset();
        }
    }

    private void startProgress() {
        ActionHost progressHost = getProgressHost();

        if (progressHost != null && progressHost.isActive()) {
            progressHost.start();
        }
    }

    private void stopProgress() {
        ActionHost progressHost = getProgressHost();

        if (progressHost != null) {
            progressHost.stop();
        }
    }

    /**
     * The loading bar and the list are always set to opposite states.
     */
    private void setLoading(boolean loading) {
        loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        friendsList.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    private void showError(String errorMessage) {
        errorText.setText(errorMessage);
        errorText.setVisibility(View.VISIBLE);
    }

    private void clearError() {
        errorText.setText("");
        errorText.setVisibility(View.GONE);
    }

    // --------------------
    // Navigation + matchmaking
    // --------------------

    // Connects to the socket, then asks for a new challenge request
    private void requestLogin() {
        SocketManager.getInstance().connect(activity, () ->
            MatchEmitter.createChallengeRequest());
    }

    public void startNewGame() {
        // Keep the current auth token as the previous one
        String authToken = GamePrefs.getAuthToken();

        // An empty token is not copied, so the previously stored token is left as it is.
        if (!TextUtils.isEmpty(authToken)) {
            GamePrefs.setPreviousUserAuthToken(authToken);
        }

        // Progress starts only for an active host; requestListener stops it on both success and
        // error.
        startProgress();

        // Send new game request
        MatchFlowController gameHost = getGameHost();

        if (gameHost != null) {
            // The callback is set before start, so requestListener is in place when the flow
            // begins.
            gameHost.setCallback(requestListener);
            gameHost.start("new_game_screen");
        }
    }

    public void sendChallenge(ArrayList<MPFriend> friends,
                                  ChallengeRequestObject challengeRequest, int type) {
        // Once connected, hands the friends and the request to the challenge dialog in the
        // parent's child fragment manager, then closes this dialog. A parent fragment is required.
        SocketManager.getInstance().connect(activity, true, () -> {
            DialogHelper.showChallengeDialog(
                    getParentFragment().getChildFragmentManager(), friends, challengeRequest, type);
            closeDialog();
        });
    }

    // --------------------
    // Callbacks
    // --------------------
    private SocialHelperHub.CompleteCallback shareCallback = this::onLoginSuccess;

    /**
     * Handles the flow started by startNewGame. Success clears progress, hides the empty group,
     * reloads friends and shows the list. An error shows its message unless it is null, empty or
     * the cancellation code, and stops progress either way.
     */
    private AuthManager.ResultCallback requestListener = new AuthManager.ResultCallback() {
        @Override
        public void onSuccess(Object result) {
            resetProgress();
            stopProgress();
            emptyGroup.setVisibility(View.GONE);
            loadFriends();
            setListVisibility(View.VISIBLE);
        }

        @Override
        public void onError(String errorMessage) {
            LogHelper.logDebug(TAG3, "Facebook Login Error occurred: " + errorMessage);

            if (errorMessage != null && !errorMessage.isEmpty()
                    && !errorMessage.equals("facebook_login_cancelled")) {
                showError(errorMessage);
            }

            stopProgress();
        }
    };
}
