/*
 * Runs the screen for one multiplayer logo-quiz match: it reads the game, the current round, the
 * match id and the solo flag from its arguments, shows both players with their scores, and plays
 * each round as a header animation, a reveal animation and a countdown with a fading bar colour
 * and tick sounds. Choosing an option sends the answer through MatchEmitter, and SocketManager
 * callbacks (own result, opponent answer, next round, match finished, disconnect) arrive off the
 * UI thread and are posted back through the cached activity. Shared state such as round, logo, the
 * two answered flags and matchEnded links those callbacks, and each delayed step runs on its own
 * Handler. The listeners are registered in onCreate, config and arguments are read in onCreateView
 * before the first round is scheduled, and every pending Handler callback and the timer are
 * cancelled in onDestroyView.
 */
package com.telvevel.logocore.views.multiplayer;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.telvevel.logocore.helpers.SoundManager;
import com.telvevel.logocore.helpers.ads.MatchEmitter;
import com.telvevel.logocore.helpers.ads.SocketManager;
import com.telvevel.logocore.helpers.analytics.AnalyticsTracker;
import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.ServerMessage;
import com.telvevel.logocore.models.multiplayer.EventCache;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.socket.AnsResultObject;
import com.telvevel.logocore.models.socket.GameObject;
import com.telvevel.logocore.models.socket.LogoObject;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.models.socket.OppAnsObject;
import com.telvevel.logocore.models.socket.RoundObject;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AnimationEndListener;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.LogoImageSizes;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LTextView;
import com.telvevel.logocore.views.BaseFragment;
import com.telvevel.logocore.views.dialogs.DialogHelper;
import com.telvevel.logocore.views.multiplayer.dialogs.MPMessageDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.ResultDialogFragment;
import com.telvevel.logocore.views.multiplayer.matches.OptionsAdapter;

import com.telvevel.logocore.R;

import java.util.ArrayList;

public class MPLogoFragment extends com.telvevel.logocore.views.BaseFragment implements OptionsAdapter.OptionListener, View.OnKeyListener, com.telvevel.logocore.helpers.ads.SocketManager.AnswerListener, com.telvevel.logocore.helpers.ads.SocketManager.ConnectionListener {
    /**
     * Used as the key when registering with SocketManager, so the removals in onDestroy find the
     * same listeners.
     */
    private static final String TAG = MPLogoFragment.class.getSimpleName();

    private com.telvevel.logocore.utils.views.LTextView opponentNameText;
    private com.telvevel.logocore.utils.views.LTextView opponentScoreText;

    private com.telvevel.logocore.utils.views.LTextView myScoreText;
    private com.telvevel.logocore.utils.views.LTextView titleText;

    private com.telvevel.logocore.utils.views.LTextView questionText;
    private com.telvevel.logocore.utils.views.LTextView questionTextAlt;
    private com.telvevel.logocore.utils.views.LTextView logoCounterText;
    private com.telvevel.logocore.utils.views.LTextView timerText;

    private ImageView myPicture;
    private ImageView opponentPicture;
    private ImageView inviterPicture;

    private com.telvevel.logocore.utils.views.LTextView inviterNameText;
    private com.telvevel.logocore.utils.views.LTextView inviteStatusText;

    private ProgressBar timerProgress;
    private ProgressBar myProgress;
    private ProgressBar opponentProgress;
    private View dividerView;
    private DonutProgress myDonut;
    private DonutProgress opponentDonut;

    private FrameLayout frame;
    private ImageView logoImage;
    /**
     * Built once in setupAnswers and reused for every round; beginRound swaps in each new logo
     * through setQuestion.
     */
    public com.telvevel.logocore.views.multiplayer.matches.OptionsAdapter answerAdapter;

    protected RecyclerView answersList;
    private ConstraintLayout answerPanel;
    private LinearLayout answerLayout;

    private ConstraintLayout scoreboardPanel;
    ConstraintLayout inviteLayout;

    private Animation inviteInAnimation;
    private Animation outAnimation;
    private Animation slideAnimation;

    private Animation hideAnimation;
    private Animation showAnimation;

    /**
     * Each Handler is created lazily by ensureHandler on first use and emptied by clearHandlers
     * when the view is destroyed, so no delayed step can run against views that are gone.
     */
    private Handler roundHandler;
    private Handler roundStartHandler;
    private Handler timerHandler;
    private Handler resultHandler;
    private Handler inviteHandler;
    private Handler animHandler;
    private Handler hideHandler;
    /**
     * Holds what the last result or end dialog call returned; it is saved in the instance state,
     * and a restore that finds it false shows the disconnect dialog.
     */
    private boolean resultDialogShown;

    /**
     * Both scores are overwritten with the points each server answer carries, not added to, so
     * they hold running totals.
     */
    private int myScore = 0;
    private int opponentScore = 0;
    /**
     * Number of logos in the game; it is the round count in the header and the multiplier for the
     * maximum reachable score.
     */
    private int logoCount = 0;
    /**
     * Milliseconds of the current round used so far, written on each timer tick and added, in
     * whole seconds, to the submitted answer time.
     */
    private long elapsedMs = 0;
    /**
     * The last whole second a tick sound was played for, so the sound plays once per second even
     * though the timer ticks every 100 ms.
     */
    private long elapsedSeconds = 0;

    private CountDownTimer roundTimer;
    /**
     * The colour last applied to the timer bar, so the animator only calls setProgressColor when
     * the colour actually changes.
     */
    private int lastBarColor;
    private ValueAnimator progressColorAnimator;
    private com.telvevel.logocore.models.user.User user;

    private com.telvevel.logocore.models.socket.GameObject gameObject;
    private com.telvevel.logocore.models.socket.RoundObject round;
    @Nullable
    private String matchId;
    private boolean playSolo = false;
    private com.telvevel.logocore.models.socket.MatchFinishedObject matchFinished;
    /**
     * Set once, inside the delayed result step; it stops a pending timer start, stops further
     * result dialogs, and lets onResume show a result that could not be shown earlier.
     */
    private boolean matchEnded = false;

    private com.telvevel.logocore.models.multiplayer.MPPlayer opponent;
    private com.telvevel.logocore.models.socket.OppAnsObject oppAnswer;
    private com.telvevel.logocore.models.socket.LogoObject logo;
    /**
     * Both reset at the start of each round; applyAnswerResult only acts once both are true, so
     * whichever answer arrives second triggers it.
     */
    private boolean roundAnswered;
    private boolean oppAnswered;
    protected int roundIndex;
    protected android.app.Activity activity;
    /**
     * Set on disconnect; it switches the back key to the other dialog and makes onResume show the
     * pause dialog.
     */
    private boolean gameFinished = false;
    /**
     * Only ever set to true, by a connectivity event reporting no connection; it picks the message
     * text of the pause dialog.
     */
    private boolean connectionLost = false;

    /**
     * Sound resource ids preloaded when the view is created and stopped one by one when it is
     * destroyed.
     */
    private ArrayList<Integer> eventIds = new ArrayList<>();

    /**
     * These static defaults are replaced from Config in onCreateView; being static, the values are
     * shared by every instance of the fragment.
     */
    public static int roundTimeMs = 10;
    private static int answerDisplayTime = 1;
    public static int roundTransitionDelay = 1;
    public static int maxRoundScore = 20;

    /**
     * The keys written here are read back in onCreateView, which relies on these arguments, so the
     * fragment must be created through this method; both game objects go in as Serializable.
     */
    public static MPLogoFragment newInstance(GameObject gameObject, RoundObject round, @Nullable final String id, final boolean playSolo) {
        final MPLogoFragment fragment = new MPLogoFragment();
        final Bundle args = new Bundle();
        args.putSerializable("game_object", gameObject);
        args.putSerializable("round_object", round);
        args.putString("match_id", id);
        args.putBoolean("play_solo", playSolo);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        // The socket listeners are registered here and removed in onDestroy, so they outlive the
        // view; each UI callback therefore checks activity, which is null once the view is gone.
        super.onCreate(savedInstanceState);

        // Register socket event listeners
        SocketManager.getInstance().addConnectionListener(TAG, this);
        SocketManager.getInstance().addAnswerListener(TAG, (SocketManager.AnswerListener) this);
    }

    @Override
    @Nullable
    public View onCreateView(final @NonNull LayoutInflater inflater,
                             final @Nullable ViewGroup container,
                             final @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Preloads the round sounds before the layout is inflated so they are ready when the first
        // round starts.
        registerEventIds();

        final View _view = inflater.inflate(R.layout.mp_logo_fragment, container, false);

        myPicture = _view.findViewById(R.id.my_avatar_img);
        titleText = _view.findViewById(R.id.titleText);

        myScoreText = _view.findViewById(R.id.my_score);

        opponentPicture = _view.findViewById(R.id.opponent_avatar_img);
        opponentNameText = _view.findViewById(R.id.opponent_name);

        opponentScoreText = _view.findViewById(R.id.opp_score);

        timerProgress = _view.findViewById(R.id.progressBar);
        frame = _view.findViewById(R.id.frame);
        dividerView = _view.findViewById(R.id.view);
        timerText = _view.findViewById(R.id.progress_text);
        logoCounterText = _view.findViewById(R.id.timer_label);

        questionText = _view.findViewById(R.id.question_text);
        questionTextAlt = _view.findViewById(R.id.question_text_alt);
        answerPanel = _view.findViewById(R.id.answer_panel);
        scoreboardPanel = _view.findViewById(R.id.scoreboard_panel);
        logoImage = _view.findViewById(R.id.logo_image);

        answersList = _view.findViewById(R.id.options_list);
        myProgress = _view.findViewById(R.id.my_progress_bar);
        opponentProgress = _view.findViewById(R.id.opponent_progress_bar);
        myDonut = _view.findViewById(R.id.donut_progress);
        opponentDonut = _view.findViewById(R.id.donut_opponent_progress);
        answerLayout = _view.findViewById(R.id.container_layout);
        roundText = _view.findViewById(R.id.roundText);

        inviteLayout = _view.findViewById(R.id.invite_layout);
        inviterNameText = _view.findViewById(R.id.inviter_name);
        inviteStatusText = _view.findViewById(R.id.invite_status);
        inviterPicture = _view.findViewById(R.id.inviter_avatar_img);

        // Hide invite panel
        inviteLayout.setVisibility(View.GONE);

        // Cached so the socket callbacks can post to the UI thread; onDestroyView sets it back to
        // null.
        activity = getActivity();
        user = com.telvevel.logocore.models.user.User.getInstance();
        // The IN_GAME state is what onMatchInvite and onMatchCancel switch on to choose the banner
        // over a dialog.
        user.setMpUserState(com.telvevel.logocore.models.user.User.MPUserState.IN_GAME);

        // Load animations
        inviteInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.move_in_animation);
        slideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_animation);
        outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.out_animation);

        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.show_animation);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.hide_animation);

        // Setup game config values
        maxRoundScore = Config.mp_max_round_score;
        // Config times are in seconds and become milliseconds here.
        roundTimeMs = Config.mp_round_time * 1000;
        answerDisplayTime = Config.mp_answer_display_time * 1000;
        // The transition delay is what is left of the configured transition time after the show
        // and hide animations and a further 200 ms; for example a 4 s transition with durations of
        // 700 and 1300 ms leaves 4000 − 700 − 1300 − 200 = 1800 ms. The animations must be loaded
        // above, since both helpers read their durations.
        roundTransitionDelay = (int) (Config.mp_round_transition_time * 1000 - getShowAnimDuration() - getHideAnimDuration() - 200);

        // Extract game configuration from the fragment arguments
        gameObject = (GameObject) getArguments().getSerializable("game_object");
        round = (RoundObject) getArguments().getSerializable("round_object");
        matchId = getArguments().getString("match_id");
        playSolo = getArguments().getBoolean("play_solo");
        // The round number is zero-based: it indexes the logo list directly, and showRoundHeader
        // adds one for display.
        roundIndex = round.getRound();

        // The opponent may be null; setPlayerViews checks it before filling the opponent views.
        opponent = MPPlayer.getSingleOpponent(gameObject.getOpponents(user.getId()));
        logo = gameObject.getLogos().get(roundIndex);
        logoCount = gameObject.getLogos().size();

        // On a restore only the disconnect dialog may be shown, and only when no result dialog had
        // been shown; the player views, scores, round and logo image are set up on a fresh start
        // alone.
        if (savedInstanceState != null) {
            if (!savedInstanceState.getBoolean("mp_result_dialog_shown")) {
                showDisconnect(ResultDialogFragment.ResultType.USER_DISCONNECTED);
            }
        } else {
            // Initialize view
            setPlayerViews();
            updateMyScore();
            updateOpponentScore();
            scheduleRound();
            loadLogoImage(logo.getQuestionImageUrl());
        }
        // Runs on both paths; computeImageSize reads the heights set in the layout parameters, so
        // it does not need a finished layout pass.
        setupAnswers(computeImageSize());

        // Set view name for analytics
        final AnalyticsTracker tracker = getHostCallback();
        // The tracker is null unless the host activity is an AnalyticsTracker.TrackerProvider.
        if (tracker != null) {
            tracker.setScreen("MPLogoFragment");
        }

        return _view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Remove all our socket event listeners once we have been destroyed
        SocketManager.getInstance().removeConnectionListener(TAG);
        SocketManager.getInstance().removeAnswerListener(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clear the activity reference once the views are destroyed
        activity = null;

        // Cancels every pending delayed step, the countdown and the colour animation, then stops
        // the round sounds.
        clearHandlers();
        cancelRoundTimer();
        unregisterEventIds();
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        // Only the release of the back key is handled; returning true consumes it, so the host
        // activity never sees that back press and a dialog is shown instead.
        boolean handled = false;

        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

            if (!gameFinished) {
                DialogHelper.showMpMatchDialog(getChildFragmentManager());
            } else {
                DialogHelper.showMpSearchDialog(getChildFragmentManager());
            }

            handled = true;
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A disconnect seen while paused shows the pause dialog; a match that ended while no
        // result dialog could be shown (for example with no network) gets its result dialog now.
        if (gameFinished) {
            showPauseDialog();
        } else if (matchEnded && getMpResultFragment() == null) {
            cancelRoundTimer();
            showResultDialog(matchFinished, playSolo);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mp_result_dialog_shown", resultDialogShown);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed in onStart and removed in onStop, so connectivity events are handled only
        // while the fragment is started.
        EventBus.subscribe(this, GameEvent.class, new io.reactivex.functions.Consumer<GameEvent>() {
            @Override
            public void accept(GameEvent event) throws Exception {
                onNetworkEvent(event);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.unsubscribe(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view must hold focus for onKey to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(this);
    }

    private void setPlayerViews() {
        titleText.setText(ResourcesHelper.getString(R.string.mp_player_title));
        MPPlayer.setProfileRoundImageView(myPicture, user.getPicture(), 100);

        if (opponent != null) {
            opponentNameText.setText(opponent.getName());
            MPPlayer.setProfileRoundImageView(opponentPicture, opponent.getPicture(), 100);
        }
    }

    private void scheduleRound() {
        // The header shows at once; the round itself begins after roundTransitionDelay, giving the
        // header animations time to play.
        showRoundHeader(round);

        roundHandler = ensureHandler(roundHandler);
        roundHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                beginRound(round);
            }
        }, roundTransitionDelay);
    }

    private void updateQuestionView() {
        CrashReporter.logBreadcrumb("MPLogoFragment", "setQuestionView");

        // Return gracefully if this feature is not enabled in our config
        if (!Config.has_questions) {
            return;
        }

        // Reset visibility
        if (questionText != null) {
            questionText.setVisibility(View.GONE);
        }
        if (questionTextAlt != null) {
            questionTextAlt.setVisibility(View.GONE);
        }
        if (logoImage != null) {
            logoImage.setVisibility(View.VISIBLE);
        }

        // Display the question
        if (Config.has_questions && !TextUtils.isEmpty(logo.getQuestion())) {
            // Big question
            if (logo.hasQuestionImage() && questionText != null) {
                questionText.setText(logo.getQuestion());
                questionText.setVisibility(View.VISIBLE);

                // Alt question
            } else if (questionTextAlt != null && logoImage != null) {
                logoImage.setVisibility(View.GONE);
                questionTextAlt.setVisibility(View.VISIBLE);
                questionTextAlt.setText(logo.getQuestion());
            }
        }
    }

    /**
     * Divides the options list's share of the free screen height by the four option cards and caps
     * it at the configured maximum. For example a 1920 px screen with 600 px used, a 0.5 height
     * percent and 4 × 10 px padding gives (0.5 × 1320 − 40) / 4 = 155, used unless the maximum is
     * smaller. The casts need answersList inside a ConstraintLayout and the other four views
     * inside a RelativeLayout.
     */
    public int computeImageSize() {
        // 4 because we have 4 option cards
        final ConstraintLayout.LayoutParams maxOptionsHeightFromPadding = (ConstraintLayout.LayoutParams) answersList.getLayoutParams();
        final RelativeLayout.LayoutParams playerProgressLayoutParams = (RelativeLayout.LayoutParams) scoreboardPanel.getLayoutParams();
        final RelativeLayout.LayoutParams timeBarLayoutParams = (RelativeLayout.LayoutParams) frame.getLayoutParams();
        final RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
        final RelativeLayout.LayoutParams clockLayoutParams = (RelativeLayout.LayoutParams) timerText.getLayoutParams();
        final int totalHeight = AppInfo.getInstance().getScreenHeight();
        final float usedHeight = playerProgressLayoutParams.height + timeBarLayoutParams.height + dividerParams.height + clockLayoutParams.height;
        final int padding = (int) ResourcesHelper.getDimension(R.dimen.option_card_padding) * 4;
        // The int cast applies to the product minus the padding, and the result is then
        // integer-divided by four, dropping any remainder.
        final int sizeBasedOnScreenSize = (int) (maxOptionsHeightFromPadding.matchConstraintPercentHeight * (totalHeight - usedHeight) - padding) / 4;
        final int optionLayoutMaxImageSize = (int) ResourcesHelper.getDimension(R.dimen.option_max_image_size);
        return optionLayoutMaxImageSize <= sizeBasedOnScreenSize ? optionLayoutMaxImageSize : sizeBasedOnScreenSize;
    }

    /**
     * Despite the parameter name, a false value means the connection dropped; true never clears
     * the flag.
     */
    public void setConnectionLost(final boolean isConnected) {
        if (!isConnected) {
            connectionLost = true;
        }
    }

    /**
     * The adapter receives this fragment as its OptionListener, which is how a tap reaches
     * onOptionSelected.
     */
    private void setupAnswers(final int imgSize) {
        answerAdapter = new OptionsAdapter(this, logo, opponent, imgSize);
        final LinearLayoutManager llm = new LinearLayoutManager(activity);
        answersList.setLayoutManager(llm);
        answersList.setAdapter(answerAdapter);
        answersList.setHasFixedSize(true);
        answersList.setNestedScrollingEnabled(false);
    }

    /**
     * Loads the bitmap asynchronously; the view's background is cleared to transparent only once
     * the bitmap has arrived.
     */
    protected void loadLogoImage(final String url) {
        // Skip loading a null/empty url
        if (TextUtils.isEmpty(url)) return;

        // Load logo bitmap
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url, LogoImageSizes.largeSize, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                logoImage.setBackgroundColor(Color.TRANSPARENT);
                logoImage.setImageBitmap(loadedImage);
            }
        });
    }

    /**
     * Order matters here: the flags and logo are reset before the reveal animation, any earlier
     * timer is stopped, and the new countdown waits for the longest reveal animation, skipping the
     * start if the match has ended meanwhile.
     */
    private void beginRound(final RoundObject round) {
        roundAnswered = false;
        oppAnswered = false;
        logo = gameObject.getLogos().get(round.getRound());
        loadLogoImage(logo.getQuestionImageUrl());
        answerAdapter.setQuestion(logo);
        updateQuestionView();

        // Reset timer progress bar
        timerProgress.setVisibility(View.INVISIBLE);
        // Set it to max
        updateTimerUi(100, roundTimeMs / 1000);
        AppUtils.setProgressColor(timerProgress, ResourcesHelper.getColor(R.color.mp_timer_start));

        // Enable timer progress bar
        timerProgress.setVisibility(View.VISIBLE);
        // Show the new logo
        revealRound(round.getRound());
        // Stop any running timers
        cancelRoundTimer();
        elapsedMs = 0;

        // Play sound when we start a round
        SoundManager.getInstance().playSoundWhenLoaded(R.raw.round_start);

        // Start the timer once the reveal animation has finished
        final long delay = getHideAnimDuration();
        timerHandler = ensureHandler(timerHandler);
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!matchEnded) {
                    startRoundTimer();
                }
            }
        }, delay);
    }

    /**
     * The CountDownTimer is built once and reused; each start() restarts the full roundTimeMs
     * countdown with a tick every 100 ms.
     */
    public void startRoundTimer() {
        if (roundTimer == null) {
            roundTimer = new CountDownTimer(roundTimeMs, 100) {
                public void onTick(final long millisUntilFinished) {
                    // With 9450 ms left, timeLeft is 9 % 60 + 1 = 10, and with a 10000 ms round
                    // the progress is 100 × 9450 / 10000 = 94; the product is computed as a long.
                    final int timeLeft = (int) (millisUntilFinished / 1000) % 60 + 1;
                    final int progress = (int) (100 * millisUntilFinished / roundTimeMs);
                    elapsedMs = roundTimeMs - millisUntilFinished;

                    // Play tick sounds only when the seconds change
                    final long elapsedSec = (int) (elapsedMs / 1000);
                    if (elapsedSec != elapsedSeconds) {
                        elapsedSeconds = elapsedSec;
                        trackTimeLeft(elapsedSeconds);
                    }

                    updateTimerUi(progress, timeLeft);
                }

                public void onFinish() {
                    // Reports the whole round time as elapsed, which always falls in the late
                    // third, and sets the bar and text to zero.
                    elapsedSeconds = roundTimeMs / 1000;
                    trackTimeLeft(elapsedSeconds);
                    updateTimerUi(0, 0);
                }
            };
        }

        // Because elapsedSeconds starts at zero, the first tick sound plays only once one full
        // second has passed.
        elapsedMs = 0;
        elapsedSeconds = 0;
        roundTimer.start();
        // The bar colour fade runs for the same roundTimeMs as the countdown, so it reaches the
        // end colour as time runs out.
        startScoreAnimation();
    }

    @Override
    public void onOptionSelected(final int answer) {
        // The round is marked answered locally before the server result arrives, so an opponent
        // answer that already came in is shown at once.
        roundAnswered = true;
        if (round != null) {
            // The time sent is the round's time plus whole elapsed seconds, for example 12 and
            // 3400 ms give 15.
            MatchEmitter.submitAnswer(round.getRound(), answer, round.getTime() + elapsedMs / 1000);
        }
        applyAnswerResult();
    }

    private void showRoundHeader(final RoundObject round) {
        // Zero-based round plus one; round 2 of 10 logos shows as "3/10".
        final int num = round.getRound() + 1;
        final String roundText = String.format(ResourcesHelper.getString(R.string.mp_round_format), num, logoCount);
        this.roundText.setText(roundText);
        logoCounterText.setText(num + "/" + logoCount);

        animateRoundTransition(true, round.getRound());
        SoundManager.getInstance().playSoundWhenLoaded(R.raw.round_header);
    }

    @Override
    public void onAnswerResult(final AnsResultObject answer) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (answer.correctResult()) {
                    // Show user result
                    answerAdapter.showSelfResult();
                    SoundManager.getInstance().playSoundWhenLoaded(R.raw.answer_correct);
                    myScore = answer.getPoints();
                    updateMyScore();
                } else {
                    // Audio clue
                    SoundManager.getInstance().playSoundWhenLoaded(R.raw.answer_wrong);
                    answerAdapter.showResult();
                }
                // Set correct answer
                highlightAnswer(answer.getCorrectAnswer());
                // Set answered state
                roundAnswered = true;
                // Apply result logic on the UI
                applyAnswerResult();
                // Animate logo
                animateAnswerImage();
            });
        }
    }

    @Override
    public void onOpponentAnswered(final OppAnsObject answer) {
        // Set state
        oppAnswered = true;
        oppAnswer = answer;

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (oppAnswer.correctResult()) {
                        opponentScore = oppAnswer.getPoints();
                        updateOpponentScore();
                    }

                    applyAnswerResult();
                }
            });
        }
    }

    @Override
    public void onMatchFinished(final MatchFinishedObject finished) {
        matchFinished = finished;
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (matchEnded) {
                    return;
                }
                final int delay = !matchFinished.getOpponentMatch().isSurrendered() ? answerDisplayTime : 0;

                resultHandler = ensureHandler(resultHandler);
                resultHandler.postDelayed(() -> {
                    if (matchEnded) {
                        return;
                    }
                    matchEnded = true;
                    cancelRoundTimer();

                    if (AppUtils.isNetworkAvailable()) {
                        showResultDialog(matchFinished, playSolo);
                    }
                }, delay);
            });
        }
    }

    @Override
    public void onNextRound(final RoundObject round) {
        this.round = round;

        if (activity != null) {
            activity.runOnUiThread(() -> {
                // Return if the view is currently unavailable
                if (!isViewReady()) {
                    return;
                }

                roundStartHandler = ensureHandler(roundStartHandler);
                roundStartHandler.postDelayed(() -> {
                    scheduleRound();
                }, answerDisplayTime);
            });
        }
    }

    private AnalyticsTracker getHostCallback() {
        return (getActivity() instanceof AnalyticsTracker.TrackerProvider) ? ((AnalyticsTracker.TrackerProvider) getActivity()).getTracker() : null;
    }

    @Override
    public void onDisconnect(final Object... objects) {
        gameFinished = true;

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPauseDialog();
                }
            });
        }
    }

    /**
     * Server messages are shown only when the user is in the ON_RESULT state; every other state
     * ignores them.
     */
    public void onServerMessage(final ServerMessage serverMessage) {
        if (user != null) {
            switch (user.getMpUserState()) {
                case ON_RESULT:
                    DialogHelper.showServerMessageDialog(getFragmentManager(), serverMessage);
                    break;
            }
        }
    }

    /**
     * An invite for the match being played is only removed from the cache. Otherwise, during a
     * game it shows the sliding banner; on the result screen it opens a dialog hosted by the
     * visible result fragment, or by this fragment if there is none.
     */
    public void onMatchInvite(final MatchInviteObject matchInvite) {
        if (user != null) {
            // Skip the invite for the match currently being played
            if (!TextUtils.isEmpty(matchId) && matchId.equals(matchInvite.getOpponentMatch().getId())) {
                EventCache.getInstance().removeMatchInvite(matchId);
                return;
            }

            switch (user.getMpUserState()) {
                case IN_GAME:
                    showInvite(matchInvite);
                    break;
                case ON_RESULT:
                    ResultDialogFragment fragment = getMpResultFragment();
                    if (fragment != null) {
                        DialogHelper.showInvitationDialog(fragment, matchInvite);
                    } else {
                        DialogHelper.showInvitationDialog(this, matchInvite);
                    }
                    break;
            }
        }
    }

    /**
     * During a game, a cancel of the current match is only removed from the cache and any other
     * cancel is ignored; on the result screen a dialog is shown.
     */
    public void onMatchCancel(final MatchCancelObject matchCancelled) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (user != null) {
                        switch (user.getMpUserState()) {
                            case IN_GAME:
                                // Skip notification in case we are currently playing with the user that is
                                // cancelling the match.
                                if (!TextUtils.isEmpty(matchId) && matchId.equals(matchCancelled.getMatch().getId())) {
                                    EventCache.getInstance().removeCancelledMatch(matchCancelled.getMatch().getId());
                                }
                                break;
                            case ON_RESULT:
                                DialogHelper.showMatchCancelledDialog(getFragmentManager(), matchCancelled);
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing to the timer when it was never created, and always cancels the colour animator
     * when it exists.
     */
    private void cancelRoundTimer() {
        if (roundTimer != null) {
            roundTimer.cancel();
        }
        cancelScoreAnimation();
    }

    private void cancelScoreAnimation() {
        if (progressColorAnimator != null) {
            progressColorAnimator.cancel();
        }
    }

    private void highlightAnswer(final int answer) {
        if (answerAdapter != null) {
            answerAdapter.setAnsweredIndex(answer);
        }
    }

    /**
     * Runs from three callbacks; it acts only on the last of the two answers, and relies on
     * oppAnswer having been set whenever oppAnswered is true.
     */
    private void applyAnswerResult() {
        if (roundAnswered && oppAnswered) {
            if (oppAnswer.correctResult()) {
                answerAdapter.showOpponentChoice(oppAnswer.getAnswer());
            } else {
                answerAdapter.showPlayerChoice(oppAnswer.getAnswer());
            }
        }
    }

    /**
     * Solo play shows a fixed text instead of a number. The bars show a percentage of logoCount ×
     * maxRoundScore, for example 10 × 20 = 200, so 55 points give 5500 / 200 = 27 after integer
     * division; both factors must be non-zero since their product is the divisor.
     */
    private void updateOpponentScore() {
        if (!playSolo) {
            opponentScoreText.setText(String.valueOf(opponentScore));
        } else {
            opponentScoreText.setText(ResourcesHelper.getString(R.string.mp_solo_opponent_score));
        }

        final int majorScore = logoCount * maxRoundScore;
        final int scorePercent = opponentScore * 100 / majorScore;
        animateProgress(opponentProgress, scorePercent);
        opponentDonut.setProgress(scorePercent);
    }

    private void updateMyScore() {
        myScoreText.setText(String.valueOf(myScore));

        final int majorScore = logoCount * maxRoundScore;
        final int scorePercent = myScore * 100 / majorScore;
        animateProgress(myProgress, scorePercent);
        myDonut.setProgress(scorePercent);
    }

    /**
     * Splits the round into thirds with integer division; with a 10 s round the step is 3, so
     * seconds 0–3 play the early tick, 4–6 the mid tick and 7 on the late tick.
     */
    private void trackTimeLeft(final long elapsedSeconds) {
        final int roundTimeSec = roundTimeMs / 1000;
        final int timeStep = roundTimeSec / 3;

        if (elapsedSeconds < roundTimeSec - 2 * timeStep) {
            SoundManager.getInstance().playSoundWhenLoaded(R.raw.timer_tick_early);
        } else if (elapsedSeconds < roundTimeSec - timeStep) {
            SoundManager.getInstance().playSoundWhenLoaded(R.raw.timer_tick_mid);
        } else {
            SoundManager.getInstance().playSoundWhenLoaded(R.raw.timer_tick_late);
        }
    }

    private void cancelCallbacks(final Handler handler) {
        if (handler != null) {
            // A null token removes every pending callback and message of that Handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void clearHandlers() {
        cancelCallbacks(roundHandler);
        cancelCallbacks(roundStartHandler);
        cancelCallbacks(timerHandler);
        cancelCallbacks(resultHandler);
        cancelCallbacks(inviteHandler);
        cancelCallbacks(animHandler);
        cancelCallbacks(hideHandler);
    }

    private void registerEventIds() {
        // Only these ids are preloaded and later stopped.
        eventIds.add(R.raw.round_start);
        eventIds.add(R.raw.answer_correct);
        eventIds.add(R.raw.answer_wrong);
        eventIds.add(R.raw.timer_tick_early);
        eventIds.add(R.raw.timer_tick_mid);
        eventIds.add(R.raw.timer_tick_late);
        SoundManager.getInstance().loadSounds(getContext(), eventIds);
    }

    private void unregisterEventIds() {
        for (int soundId : eventIds) {
            SoundManager.getInstance().stopSound(soundId);
        }
    }

    private void revealRound(final int roundIndex) {
        animateRoundTransition(false, roundIndex);
    }

    /**
     * Pads to two digits, so 7 shows as "07s".
     */
    private void updateTimerUi(final int progress, final int timeLeft) {
        timerProgress.setProgress(progress);
        timerText.setText(String.format("%02d", timeLeft) + "s");
    }

    /**
     * The banner slides in, and 4500 ms later the out animation starts on it with a listener
     * attached; the check covers the layout being gone by then.
     */
    private void showInvite(final MatchInviteObject invite) {
        final String statusInvited = ResourcesHelper.getString(R.string.mp_invite_status);
        String status = statusInvited;
        if (invite.getInvitationType().equals(MatchInviteObject.InvitationType.OPPONENT_JOINED)) {
            status = ResourcesHelper.getString(R.string.mp_opponent_joined_status);
        }

        final MPPlayer player = invite.getCreator();
        MPPlayer.setProfileRoundImageView(inviterPicture, player.getPicture(), 50);
        inviterNameText.setText(player.getName());
        inviteStatusText.setText(status);

        inviteLayout.setVisibility(View.VISIBLE);
        inviteLayout.startAnimation(inviteInAnimation);
        inviteHandler = ensureHandler(inviteHandler);
        inviteHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inviteLayout != null) {
                    inviteLayout.startAnimation(outAnimation);
                    // getAnimation returns the out animation just started, so the listener is set
                    // on that shared object.
                    inviteLayout.getAnimation().setAnimationListener(new HideViewOnAnimationEnd(MPLogoFragment.this));
                }
            }
        }, 4500);
    }

    /**
     * The animator is built once; ArgbEvaluator blends the start and end timer colours, and each
     * restart fades over the full round time again.
     */
    private void startScoreAnimation() {
        if (progressColorAnimator == null) {
            progressColorAnimator = new ValueAnimator();
            progressColorAnimator.setIntValues(ResourcesHelper.getColor(R.color.mp_timer_start), ResourcesHelper.getColor(R.color.mp_timer_end));
            progressColorAnimator.setEvaluator(new ArgbEvaluator());
            progressColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animator) {
                    final int newColor = (int) animator.getAnimatedValue();
                    if (timerProgress != null && lastBarColor != newColor) {
                        lastBarColor = newColor;
                        AppUtils.setProgressColor(timerProgress, newColor);
                    }
                }
            });
        }

        progressColorAnimator.setDuration(roundTimeMs);
        progressColorAnimator.start();
    }

    private void animateProgress(final ProgressBar bar, final int value) {
        // Animates through setProgress from the bar's current value to the new one over 700 ms,
        // slowing towards the end.
        final ObjectAnimator animation = ObjectAnimator.ofInt(bar, "progress", bar.getProgress(), value);
        animation.setDuration(700);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    /**
     * With show true this is the header phase: the timer views are hidden, and after the first
     * round the answer panel slides out and the layout fades in after 200 ms. With show false it
     * is the reveal phase: the answer panel slides in, and after the slide plus 500 ms the
     * options, timer and both progress bars appear. showAnimation is shared, so its duration is
     * set on each use.
     */
    private void animateRoundTransition(final boolean show, final int roundIndex) {
        if (show) {
            frame.setVisibility(View.INVISIBLE);
            dividerView.setVisibility(View.INVISIBLE);
            timerText.setVisibility(View.INVISIBLE);

            // The first round has no previous answer panel to animate out
            if (roundIndex != 0) {
                hideHandler = ensureHandler(hideHandler);
                hideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAnimation.setDuration(500);
                        answerLayout.startAnimation(showAnimation);
                        answerLayout.setVisibility(View.VISIBLE);
                    }
                }, 200);
                myProgress.setVisibility(View.GONE);
                opponentProgress.setVisibility(View.GONE);
                answerPanel.startAnimation(outAnimation);
                hideAfterAnimation(answerPanel, View.GONE);
            } else {
                answerPanel.setVisibility(View.GONE);
            }
        } else {
            answerLayout.startAnimation(hideAnimation);
            hideAfterAnimation(answerLayout, View.GONE);

            answersList.setVisibility(View.GONE);
            myProgress.setVisibility(View.GONE);
            opponentProgress.setVisibility(View.GONE);
            answerPanel.setVisibility(View.VISIBLE);
            answerPanel.startAnimation(slideAnimation);

            animHandler = ensureHandler(animHandler);
            animHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    answersList.setVisibility(View.VISIBLE);
                    answersList.startAnimation(slideAnimation);

                    timerText.setVisibility(View.VISIBLE);

                    frame.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);

                    showAnimation.setDuration(300);
                    myProgress.startAnimation(showAnimation);
                    myProgress.setVisibility(View.VISIBLE);
                    opponentProgress.startAnimation(showAnimation);
                    opponentProgress.setVisibility(View.VISIBLE);
                }
            }, slideAnimation.getDuration() + 500);
        }
    }

    /**
     * Unlike showDisconnectDialog, this shows the end dialog even when a result dialog is already
     * visible.
     */
    public void disconnectUser() {
        showEndDialog(ResultDialogFragment.ResultType.USER_DISCONNECTED);
    }

    public void showDisconnectDialog() {
        showDisconnect(ResultDialogFragment.ResultType.USER_DISCONNECTED);
    }

    /**
     * The logged position uses the zero-based round, so surrendering on the first of ten logos
     * logs "0/10"; the surrender is sent and the countdown stopped whether or not that event was
     * logged.
     */
    public void surrender() {
        if (round != null && gameObject != null) {
            final String logoSnPosition = round.getRound() + "/" + gameObject.getLogos().size();
            EventLogger.logEventParam(activity, "mp_match_surrender", "logo_position", logoSnPosition);
        }
        MatchEmitter.surrenderMatch();
        cancelRoundTimer();
    }

    private void showEndDialog(final com.telvevel.logocore.views.multiplayer.dialogs.ResultDialogFragment.ResultType type) {
        cancelRoundTimer();
        // The returned value feeds resultDialogShown, which is saved and later read by
        // onCreateView and showPauseDialog.
        resultDialogShown = DialogHelper.showGameDialog(getChildFragmentManager(), matchId, gameObject, type);
    }

    private void showDisconnect(final ResultDialogFragment.ResultType type) {
        // Skip if a result dialog is already displayed
        if (getMpResultFragment() != null) {
            return;
        }

        showEndDialog(type);
    }

    /**
     * A finished event for the match being played is only removed from the cache, except in solo
     * play; otherwise a dialog is shown when the user is on the result screen.
     */
    public void showMatchResult(final MatchFinishedObject matchResult) {
        if (user == null) {
            return;
        }

        if (!TextUtils.isEmpty(matchId) && matchId.equals(matchResult.getOpponentMatch().getId()) && !playSolo) {
            EventCache.getInstance().removeFinishedMatch(matchResult.getOpponentMatch().getId());
            return;
        }

        switch (user.getMpUserState()) {
            case ON_RESULT:
                DialogHelper.showMpFinishedDialog(getFragmentManager(), matchResult);
                break;
        }
    }

    /**
     * The dialog is skipped when a message dialog is already visible or a result dialog has been
     * shown, but the countdown is cancelled in every case.
     */
    private void showPauseDialog() {
        // Show the dialog only if it isn't visible already
        if (getResultFragment() == null) {
            int message = R.string.mp_disconnected_message;
            if (connectionLost) {
                message = R.string.mp_connection_lost_message;
            }

            // Don't show it over a result dialog that was already shown
            if (!resultDialogShown) {
                DialogHelper.showMpTeamDialog(getChildFragmentManager(), ResourcesHelper.getString(message));
            }
        }

        cancelRoundTimer();
    }

    private Handler ensureHandler(final Handler handler) {
        // A new Handler binds to the calling thread's Looper, so a caller must be on a thread that
        // has one.
        return handler == null ? new Handler() : handler;
    }

    private void hideAfterAnimation(final View view, final int visibility) {
        // Must follow startAnimation on the view, or getAnimation is null; since the Animation
        // objects are shared, this replaces any listener set on them before.
        view.getAnimation().setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(final Animation animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(visibility);
            }
        });
    }

    /**
     * Only runs when the logo has an answer image: the logo fades out with the hide animation
     * shortened to 200 ms, then the answer image loads and fades in over 500 ms, and each changed
     * duration is restored afterwards so later uses keep their own timing.
     */
    private void animateAnswerImage() {
        final String url = logo.getAnswerImageUrl();

        if (!TextUtils.isEmpty(url)) {
            // Shorten the hide animation, restoring its duration afterwards
            final long hideAnimationDuration = hideAnimation.getDuration();
            hideAnimation.setDuration(200);
            // Hide the logo
            logoImage.startAnimation(hideAnimation);
            // Set this logo to be hidden
            logoImage.getAnimation().setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(final Animation animation) {
                    logoImage.setVisibility(View.INVISIBLE);
                    // Clearing the listener and the view's animation stops this handler from
                    // firing again the next time the shared animation runs.
                    logoImage.getAnimation().setAnimationListener(null);
                    logoImage.setAnimation(null);
                    hideAnimation.setDuration(hideAnimationDuration);

                    // Show the answer logo
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url, LogoImageSizes.largeSize, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                            final long durationCache = showAnimation.getDuration();
                            showAnimation.setDuration(500);

                            logoImage.setBackgroundColor(Color.TRANSPARENT);
                            logoImage.setImageBitmap(loadedImage);
                            logoImage.startAnimation(showAnimation);
                            logoImage.setVisibility(View.VISIBLE);
                            logoImage.getAnimation().setAnimationListener(new AnimationEndListener() {
                                @Override
                                public void onAnimationEnd(final Animation animation) {
                                    if (logoImage != null && logoImage.getAnimation() != null) {
                                        logoImage.getAnimation().setAnimationListener(null);
                                        logoImage.setAnimation(null);
                                    }
                                    showAnimation.setDuration(durationCache);
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    public ResultDialogFragment getMpResultFragment() {
        // Found by the class's simple name used as tag; null unless it is both added and visible.
        final Fragment fragment = getChildFragmentManager().findFragmentByTag(ResultDialogFragment.class.getSimpleName());
        return (fragment != null && fragment.isAdded() && fragment.isVisible() && fragment instanceof ResultDialogFragment) ? (ResultDialogFragment) fragment : null;
    }

    /**
     * Returns the visible message dialog, not the result dialog, and only while this fragment is
     * itself added and visible.
     */
    private MPMessageDialog getResultFragment() {
        // Look the dialog up only while this fragment is visible
        if (isAdded() && isVisible()) {
            final Fragment dialog2 = getChildFragmentManager().findFragmentByTag(MPMessageDialog.class.getSimpleName());
            return (dialog2 != null && dialog2.isAdded() && dialog2.isVisible() && dialog2 instanceof MPMessageDialog) ? (MPMessageDialog) dialog2 : null;
        }
        return null;
    }

    private boolean isViewReady() {
        return getView() != null && isAdded() && isVisible();
    }

    private long getHideAnimDuration() {
        // For example with a 400 ms slide and a 1000 ms hide animation it gives max(1000, 400 +
        // 500 + 400) = 1300 ms.
        return Math.max(hideAnimation.getDuration(), slideAnimation.getDuration() + 500 + slideAnimation.getDuration());
    }

    private long getShowAnimDuration() {
        // The 200 ms matches the delay before the answer layout's show animation starts in the
        // header phase.
        return Math.max(showAnimation.getDuration() + 200, outAnimation.getDuration());
    }

    private void onNetworkEvent(final GameEvent e) {
        // Only connectivity changes with a Boolean payload are handled; every other event is
        // ignored.
        switch (e) {
            case NETWORK_CONNECTION_CHANGED:
                final Object payload = e.getPayload();

                if (payload instanceof Boolean) {
                    boolean isConnected = (Boolean) payload;
                    setConnectionLost(isConnected);
                }

                break;
            default:
                break;
        }
    }

    private void showResultDialog(final MatchFinishedObject match, final boolean playSolo) {
        // Records whether the dialog was shown, which is what a later restore and showPauseDialog
        // read.
        resultDialogShown = DialogHelper.showGameFinishedDialog(getChildFragmentManager(), matchId, gameObject, match, playSolo);
    }

    @Override
    public void onConnected2(final Object... objects) {
        // Not used
    }

    /**
     * Assigned in onCreateView with the other views; showRoundHeader writes the round title into
     * it.
     */
    private LTextView roundText;
}
