/*
 * Shows the packs of the currently selected pack type, with a side drawer listing the pack types
 * to switch between. onCreateView binds the widgets, subscribes to game events and registers the
 * download listener, then builds the drawer and the pack list and shows the tutorial. Pack-type,
 * pack and answer events refresh the header and type list, and rebuild the pack list after a
 * delay. A tapped pack is loaded through PackLoader and then opened in the way the configured game
 * mode picks. The selected type is held in Game's static type id and kept across recreation
 * through the saved instance state.
 */
package com.telvevel.logocore.views;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.AchievementDetector;
import com.telvevel.logocore.helpers.LocaleHelper;
import com.telvevel.logocore.helpers.SoundManager;
import com.telvevel.logocore.helpers.TutorialHelper;
import com.telvevel.logocore.helpers.engagement.ads.AdManager;
import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.helpers.analytics.AnalyticsTracker.TrackerProvider;
import com.telvevel.logocore.helpers.packdownload.ErrorMessages;
import com.telvevel.logocore.helpers.packdownload.PackDownloadBackground;
import com.telvevel.logocore.helpers.packdownload.PackDownloadController;
import com.telvevel.logocore.helpers.packdownload.PackLoader;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.CurrentAttempt;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.sync.MCPackData;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.views.adapters.PackListAdapter;
import com.telvevel.logocore.views.adapters.PackTypeListAdapter;
import com.telvevel.logocore.views.dialogs.OfflineModeDialog;
import com.telvevel.logocore.views.dialogs.WrappedAdapter;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;

import app.ratedialog.RateUsHelper;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements the offline-mode listener so that changing offline mode redraws the existing pack
 * rows instead of rebuilding the list.
 */
public class PacksFragment extends BaseFragment implements OfflineModeDialog.OfflineModeListener {

    /**
     * Static, so it is shared by every instance. When set, the next setupPacksList restores the
     * last opened position whether or not remembering is enabled, and then clears the flag.
     */
    public static boolean scrollRestorePending;
    /**
     * View fields are bound once in onCreateView. Several of them are null-checked before use
     * because a layout may leave them out.
     */
    ListView packsList;
    ListView typeList;
    TextView typeNameView;
    TextView progressTextView;
    ImageView typeImageView;
    TextView completedCountView;
    LinearLayout completedContainer;
    DrawerLayout drawerLayout;
    ImageView drawerButton;
    /**
     * Created in onCreateView and destroyed and nulled in onDestroyView. A null or disabled helper
     * counts as no tutorial running.
     */
    private TutorialHelper tutorialHelper;
    private PackListAdapter packListAdapter;
    /**
     * Created in onCreateView and disposed in onDestroyView.
     */
    private CompositeDisposable disposables;
    /**
     * Set only by onPackSelected. retryPack returns early while it is null, and startPack
     * dereferences it directly, so startPack must only run after a selection.
     */
    private Pack currentPack;
    /**
     * The tooltip runnables and handlers are kept as fields so that hideTooltips can cancel
     * pending auto-show and auto-dismiss callbacks.
     */
    private Runnable dismissTooltipRunnable;
    private com.nhaarman.supertooltips.ToolTipView activeTooltip;
    private Handler tooltipDismissHandler;
    private Handler autoTooltipHandler;
    private Runnable autoTooltipRunnable;
    /**
     * Drawer rows map one-to-one to this list, so the click listener turns a row position into a
     * type id by indexing it.
     */
    private ArrayList<PackType> packTypes;
    /**
     * Created in onCreateView on the main thread, so the tasks runDelayed posts run there. All its
     * callbacks are removed in onDestroyView.
     */
    private Handler uiHandler;
    /**
     * Set on the first setupPacksList only. Later rebuilds see it as true and turn off row
     * animations.
     */
    private boolean packsListShown = false;
    /**
     * Records when the first, animated list load happened. runDelayed measures its 2500 ms window
     * from this time.
     */
    private long lastPacksLoadTime = 0L;
    /**
     * Turns controller callbacks into row states. A cancelled download shows as downloaded at 100,
     * and a finished one shows as not downloaded at 0.
     */
    private PackDownloadController.PackDownloadListener downloadListener = new PackDownloadController.PackDownloadListener() {
        @Override
        public void onStarted(Pack pack) {
            updateDownloadView(pack, PackListAdapter.DownloadState.DOWNLOADING, 0);
        }

        @Override
        public void onCancelled(Pack pack) {
            updateDownloadView(pack, PackListAdapter.DownloadState.DOWNLOADED, 100);
        }

        @Override
        public void onProgress(Pack pack, int progress) {
            updateDownloadView(pack, PackListAdapter.DownloadState.DOWNLOADING, progress);
        }

        @Override
        public void onError(Pack pack, int errorCode) {
            updateDownloadView(pack, PackListAdapter.DownloadState.ERROR, 0);
            // The error dialog needs an attached activity, so errors that arrive after detaching
            // only update the row state.
            if (getActivity() != null)
                com.telvevel.logocore.helpers.DialogHelper.showInfo(getActivity(), ErrorMessages.getMessage(errorCode));
        }

        @Override
        public void onFinished(Pack pack, boolean complete) {
            updateDownloadView(pack, PackListAdapter.DownloadState.NOT_DOWNLOADED, 0);
        }
    };

    /**
     * Type and answer events rebuild the toolbar, header and drawer at once. Pack and answer
     * events rebuild the pack list through the delayed path.
     */
    private void onAppEvent(GameEvent event) {
        if (event == GameEvent.PACK_TYPES_UPDATED) {
            refreshPackTypeView();
            LogHelper.logDebug(EventBus.TAG, "Event: " + event + " -- PacksFragment");
        } else if (event == GameEvent.PACKS_UPDATED) {
            postPacksRefresh();
            LogHelper.logDebug(EventBus.TAG, "Event: " + event + " -- PacksFragment");
        } else if (event == GameEvent.ANSWERS_UPDATED){
            refreshPackTypeView();
            postPacksRefresh();
            LogHelper.logDebug(EventBus.TAG, "Event: " + event + " -- PacksFragment");
        }
    }

    /**
     * Runs on every drawer button press, whether it opens or closes the drawer. It also cancels a
     * pending auto-show.
     */
    protected void onDrawerToggled() {
        GamePrefs.setPackTypesTooltipDone();
        hideTooltips();
    }


    /**
     * Needs the parent PlayFragment's view, where the tooltip layout lives, and the drawer button
     * as the anchor. Nothing is shown if the parent already has a tooltip showing.
     */
    protected void showPackTypeTooltip() {
        PlayFragment playFragment = ((PlayFragment) getParentFragment());
        if (playFragment != null && playFragment.getView() != null && drawerButton != null) {
            if (playFragment.isTooltipShowing())
                return;

            // Fills the two placeholders in the tooltip text with the configured object and
            // pack-type plural words.
            String message = ResourcesHelper.getString(R.string.pack_types_tooltip).replace(
                    "[object_plural]",
                    ResourcesHelper.getString(R.string.object_plural)
            ).replace("[pack_type_object_plural_lower]",
                    ResourcesHelper.getString(R.string.pack_type_object_plural_lower)
            );
            // A negative offset of 14 dp pulls the tooltip up toward the button it sits below.
            int yOffset = (int) AppUtils.dpToPx(-14.0F, getActivity());
            com.nhaarman.supertooltips.ToolTip builder = new com.nhaarman.supertooltips.ToolTip();
            builder.withText(message);
            builder.withTextColor(ResourcesHelper.getColor(R.color.tooltip_text));
            builder.withColor(ResourcesHelper.getColor(R.color.tooltip_background));
            builder.withPlacement(com.nhaarman.supertooltips.ToolTip.Placement.BELOW);
            builder.withOffset(new Point(0, yOffset));
            builder.withAnimationType(com.nhaarman.supertooltips.ToolTip.AnimationType.FROM_TOP);
            ToolTipRelativeLayout tipLayout = (ToolTipRelativeLayout) playFragment.getView().findViewById(R.id.tooltip_layout);

            activeTooltip = tipLayout.showToolTipForView(builder, drawerButton);
            activeTooltip.setOnToolTipViewClickedListener(new com.nhaarman.supertooltips.ToolTipView.OnToolTipViewClickedListener() {
                @Override
                public void onToolTipViewClicked(com.nhaarman.supertooltips.ToolTipView tooltipView) {
                    // A tap on the tooltip acts like a press of the drawer button, so the drawer
                    // toggles and onDrawerToggled removes the tooltip.
                    drawerButton.performClick();
                }
            });

            dismissTooltipRunnable = () -> {
                if (activeTooltip != null) {
                    activeTooltip.remove();
                }
            };

            // Removes the tooltip automatically after 30 seconds unless hideTooltips cancels it
            // first.
            tooltipDismissHandler = new Handler();
            tooltipDismissHandler.postDelayed(dismissTooltipRunnable, 30000L);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        CrashReporter.logBreadcrumb("PacksFragment","OnCreateView");

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_packs, container, false);

        packsList = (ListView) root.findViewById(R.id.packs_list);
        typeList = (ListView) root.findViewById(R.id.pack_types_list);
        typeNameView = (TextView)root.findViewById(R.id.type_name);
        progressTextView = (TextView)root.findViewById(R.id.type_progress);
        typeImageView = (ImageView)root.findViewById(R.id.type_image);
        completedCountView = (TextView)root.findViewById(R.id.completed_packs_count);
        completedContainer = (LinearLayout)root.findViewById(R.id.completed_packs_container);
        drawerLayout = (DrawerLayout) root.findViewById(R.id.drawer_layout);
        drawerButton = (ImageView) root.findViewById(R.id.drawer_button);

        // Must exist before any event can reach onAppEvent, because postPacksRefresh may post to
        // it.
        uiHandler = new Handler();

        PacksFragment self = this;
        // Removed again with unsubscribe in onDestroyView.
        EventBus.subscribe(self, GameEvent.class, self::onAppEvent);

        this.disposables = new CompositeDisposable();

        // The controller is a singleton holding a single listener, so this replaces any earlier
        // one. It is cleared in onDestroyView.
        PackDownloadController.getInstance().setListener(downloadListener);

        // Restore the saved state
        if (savedState != null) {
            // The type is restored before the toolbar, header and lists are built, so all of them
            // show the saved type.
            int savedTypeId =  savedState.getInt("typeId");
            Game.setTypeId(savedTypeId);
        }

        updateParentToolbar();

        // With a scrollable subheader, the header is drawn as the first list row
        // (createSubHeader), so the fixed header views are not filled.
        if (!Config.scrollable_subheader)  {
            updateHeader();
        }

        setupDrawer();
        setupPacksList();

        // The tutorial points at position 1 when the subheader occupies row 0.
        int tutorialListPosition = Config.scrollable_subheader ? 1 : 0;
        tutorialHelper = new TutorialHelper(this, "tutorial");
        tutorialHelper.disableScreenInteractions();
        tutorialHelper.setListView(packsList);
        tutorialHelper.setListPosition(tutorialListPosition);
        tutorialHelper.withStyle("packs");
        tutorialHelper.show();

        // The rate prompt is only checked in multiple-choice mode and when the tutorial is not
        // showing.
        if (!tutorialHelper.isEnabled()) {
            if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                updateSolvedCount();
            }
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Fragment playFrag = getParentFragment();
        if (playFrag != null && playFrag.getView() != null) {
            // Resets the parent header background to 0 (transparent), undoing the color that
            // updateParentToolbar set.
            View header = playFrag.getView().findViewById(R.id.play_header);
            if (header != null) {
                header.setBackgroundColor(0);
            }
        }

        hideTooltips();

        // Assumes setupPacksList has run in onCreateView and the adapter exists.
        packListAdapter.release();
        PackDownloadController.getInstance().clearListener();

        if (disposables != null) {
            LogHelper.logDebug("MainActivity", "PacksFragment Total disposable instances: " + disposables.size());
            disposables.dispose();
        }

        if (tutorialHelper != null) {
            tutorialHelper.dismiss();
            tutorialHelper.destroy();
            tutorialHelper = null;
        }

        if (uiHandler != null) {
            // Drops any PacksRefreshTask still waiting from runDelayed.
            uiHandler.removeCallbacksAndMessages(null);
        }

        EventBus.unsubscribe(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof AdManager.AdManagerProvider){
            AdManager adManager = ( (AdManager.AdManagerProvider) getActivity() ).getAdManager();
            if (adManager != null) {
                adManager.removeFinishedFragments();
            }
        }

        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            // In multiple-choice mode, achievements that were queued while away are flushed each
            // time the screen returns.
            AchievementDetector.flushQueue(getActivity());
        }

        boolean tutorialIsRunning = tutorialHelper != null && tutorialHelper.isEnabled();

        // The offline dialog needs server support, must not have been seen yet, and must not
        // overlap the tutorial. If offline mode is on by default it shows with false. Otherwise it
        // shows with true only when the user hasn't turned offline mode on and there is no
        // network.
        if (Config.is_offline_mode_enabled_by_server && !GamePrefs.isOfflineModeDialogSeen() && !tutorialIsRunning) {
            if (Config.is_offline_mode_enabled_by_default) {
                showOfflineDialog(false);
            } else if (!Config.is_offline_mode_enabled_by_user && !AppUtils.isNetworkAvailable()){
                showOfflineDialog(true);
            }
        }

        // Called on every resume.
        PackDownloadBackground.startBackgroundDownload();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // Read back in onCreateView when the fragment is recreated.
        savedState.putInt("typeId", Game.getTypeId());
        super.onSaveInstanceState(savedState);
    }

    @Override
    public void onOfflineModeChanged() {
        notifyAdapterChanged();
    }

    /**
     * Returns true only when the drawer was open and has been closed, so the caller can tell
     * whether the press was handled.
     */
    public boolean closeDrawerIfOpen() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(8388611);
            return true;
        }
        return false;
    }

    /**
     * The preference is checked again when the runnable fires, because a drawer press during the 2
     * second delay may have marked the tooltip done.
     */
    public void scheduleTooltip() {
        boolean shouldShowTooltip = GamePrefs.shouldShowPackTypesTooltip();
        if (shouldShowTooltip) {
            autoTooltipRunnable = () -> {
                if (GamePrefs.shouldShowPackTypesTooltip()) {
                    showPackTypeTooltip();
                }
            };
            autoTooltipHandler = new Handler();
            autoTooltipHandler.postDelayed(autoTooltipRunnable, 2000L);
        }
    }

    /**
     * Stores the list position, which includes the subheader row when present, if remembering is
     * configured. The mode then picks the flow: multiple choice goes through onPackSelected, KB
     * sequence goes to the question pager, and any other mode goes to the logos screen.
     */
    private void openPack(Pack pack, int position) {
        if (Config.pack_list_remember_last_open) {
            GamePrefs.setLastPackOpened(position);
        }

        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            onPackClicked(pack);
        } else if (ConfigManager.getInstance().isKbSequenceFlow()) {
            openPackQuestions(pack);
        } else {
            showLogosFragment(pack.getPid());
        }
    }

    private void updateDownloadView(Pack pack, PackListAdapter.DownloadState state, int progress) {
        // Events for packs of another type are ignored because those packs aren't in the current
        // list.
        if (pack.getTid() != Game.getTypeId()) {
            LogHelper.logDebug("PacksFragment", "UpdatePackDownloadView: Download listener is not for current type");
            return;
        }

        if (getActivity() != null) {
            // Listener callbacks may come from another thread, so the row lookup and update run on
            // the UI thread.
            getActivity().runOnUiThread(() -> {
                PackListAdapter.BasePackHolder holder = null;
                int firstVisibleItem = packsList.getFirstVisiblePosition();
                // Only visible rows are searched. A child index is relative to the first visible
                // row, so with first visible 10 and a match at 12, child 2 is used. A pack that is
                // off screen gets no update here.
                for (int i = firstVisibleItem; i <= packsList.getLastVisiblePosition(); i++) {
                    Pack p = (Pack)packsList.getItemAtPosition(i);
                    if (p != null && p.getPid() == pack.getPid()) {
                        View view = packsList.getChildAt(i - firstVisibleItem);
                        holder = (PackListAdapter.BasePackHolder)view.getTag();
                        break;
                    }
                }
                if (holder != null) {
                    packListAdapter.setDownloadState(holder, state, progress);
                }
            });
        }
    }

    public void loadPack(Pack pack, int position) {
        CrashReporter.logBreadcrumb("PacksFragment","loadPack");

        // PackLoader runs the callback only when it finishes its work, and only then is the pack
        // opened.
        PackLoader.loadPack(getActivity(), pack, () -> {
            openPack(pack, position);
        });
    }

    private void openPackQuestions(Pack pack) {
        // A completed pack restarts the pager at 0. Otherwise the pager resumes at the number of
        // answers already given.
        int progress = pack.isCompleted() ? 0 : pack.getAnswersCount();
        // The fragment manager is null once the fragment is detached, and then nothing opens.
        if (getFragmentManager() == null) return;

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.fragment_enter,
                R.anim.fragment_exit,
                R.anim.fragment_pop_enter,
                R.anim.fragment_pop_exit
        );
        ft.replace(R.id.fragment_container, LogoPagerFragment.newInstance(pack.getPid(), progress), "LogoPagerFragment");
        ft.addToBackStack("LogoPagerFragment");
        // Allows committing after the state was saved, at the cost of the transaction possibly
        // being lost if the activity is restored.
        ft.commitAllowingStateLoss();

        updateNavigation();
        updateParentTitle();
    }

    public void onPackClicked(Pack pack) {
        onPackSelected(pack, "list");
    }

    public static PacksFragment newInstance() {
        return new PacksFragment();
    }

    /**
     * Sets the global type before construction, so onCreateView builds the lists for that type.
     */
    public static PacksFragment newInstanceForType(int type) {
        Game.setTypeId(type);
        return new PacksFragment();
    }

    public void retryPack(String source) {
        if (currentPack == null) {
            return;
        }

        // Resets the pack's retry time counter to 0 before starting again.
        Game.packs.setPackRetryTimeCounter(currentPack.getPid(), 0);

        if (getActivity() != null) {
            // Float division gives a percentage, for example 7 of 10 logos gives 70.0. With zero
            // logos it gives NaN or Infinity rather than throwing.
            final double score = (float) currentPack.getAnswersCount() / currentPack.getLogosCount() * 100f;
            EventLogger.logEvent(getActivity(), "pack_retry", new HashMap<String, Object>() {{
                put("pack", currentPack.getNameEnglish());
                put("source", source);
                put("score", score);
                put("elapsed_time", (int) GamePrefs.getMinutesSincePackStarted(currentPack.getPid()));
            }});
        }

        startPack();
    }

    public void startDownload(Pack pack) {
        PackDownloadController.getInstance().downloadPack(getActivity(), pack);
    }

    /**
     * A completed pack with a perfect score asks to confirm the retry. A completed pack that isn't
     * perfect shows the retry dialog while its retake cooldown is above 0, and otherwise retries
     * at once. A pack that isn't completed simply starts.
     */
    public void onPackSelected(Pack pack, String source) {
        currentPack = pack;

        if (currentPack.isCompleted()) {
            if (MCGameData.isPackPerfectScore(currentPack.getPid())) {
                com.telvevel.logocore.views.dialogs.DialogHelper.showConfirmPerfectPackRetryDialog(this);
            } else {
                long timeLeft = MCGameData.calcRetakeAvailableIn(currentPack.getPid());
                if (timeLeft > 0) {
                    com.telvevel.logocore.views.dialogs.DialogHelper.showRetryPackDialog(this, currentPack);
                    if (getActivity() != null) {
                        EventLogger.logEvent(getActivity(), "pack_retry_dialog_open", new HashMap<String, Object>() {{
                            put("pack", pack.getNameEnglish());
                            put("source", "dialog");
                            // The cast truncates, so 2 of 3 logos logs 66.
                            put("score", (int) ((float) pack.getAnswersCount() / pack.getLogosCount() * 100f));
                        }});
                    }
                    return;
                } else {
                    retryPack(source);
                }
            }
        } else {
            startPack();
        }
    }

    private void startPack() {
        int pid = currentPack.getPid();

        // The pack's progress state is looked up in the shared multiple-choice game data by pid.
        MCGameData data = GameData.getInstance().getMCGameData();
        MCPackData packData = data.getPackData(pid);

        int progress = 0;
        if (packData == null) {
            // no MCPackData for this pid, add new
            packData = MCPackData.create(pid);
            data.getPackDataList().add(packData);
            data.saveGameDataInPref(true);
            CrashReporter.logBreadcrumb("PacksFragment","PackData created and saved in preference for PackId: " + pid);
        } else {
            // we have an open pack question internal state
            CurrentAttempt attempt = packData.getCurrentAttempt();

            // A finished attempt counts as one more attempt and is reset, so a replay starts at
            // progress 0 and not at the end.
            if (attempt.isComplete()) {
                packData.incrementAttempts();
                attempt.reset();
            }

            progress = attempt.getProgress();
            CrashReporter.logBreadcrumb("PacksFragment","PackData already present! PackId: " + pid);
        }

        // The game data above has already been updated even if no fragment can be opened here.
        if (getFragmentManager() == null) return;

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.fragment_enter,
                R.anim.fragment_exit,
                R.anim.fragment_pop_enter,
                R.anim.fragment_pop_exit
        );
        ft.replace(R.id.fragment_container, LogoPagerFragment.newInstance(pid, progress), "LogoPagerFragment");
        ft.addToBackStack("LogoPagerFragment");
        ft.commitAllowingStateLoss();

        updateNavigation();
        updateParentTitle();
    }

    private void setupTypeList() {
        if (typeList == null) return;

        // Types are ordered for the system language. Positions in this list are the drawer row
        // positions.
        packTypes = Game.packTypesViewModel.getPrioritizedTypesList(LocaleHelper.getSystemLanguage());

        ArrayAdapter<PackType> adapter = new PackTypeListAdapter(getActivity(), R.layout.pack_type_list_item, packTypes);
        typeList.setAdapter(adapter);
        typeList.setOnItemClickListener((parent, view, position, id) -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            // Changing the global type id here is the drawer's only effect on the type. The header
            // and pack list are not rebuilt directly in this listener.
            Game.setTypeId(packTypes.get(position).getTid());
            typeList.setItemChecked(position, true);
        });

        // Finds the row of the current type so that it shows as checked.
        int selected = Game.getTypeId();
        // When the type is not in the list, count stays -1 and no row is checked.
        int count = -1;
        for (int i = 0; i < packTypes.size(); i++) {
            if (packTypes.get(i).getTid() == selected) {
                count = i;
                break;
            }
        }

        if (count > -1) {
            typeList.setItemChecked(count, true);
        }
    }

    private void setupPacksList() {
        CrashReporter.logBreadcrumb("PacksFragment","setPacksList");

        int typeId = Game.getTypeId();
        // Row order is: an optional subheader, the type's packs, then an optional coming-soon row.
        // This is why click positions and saved positions count the subheader.
        ArrayList<Pack> packs = new ArrayList<>();
        if (Config.scrollable_subheader) {
            packs.add(PackListAdapter.createSubHeader());
        }
        packs.addAll(Game.packs.getPacksListByType(typeId));

        if (Config.packs_more_soon_message_enabled) {
            packs.add(PackListAdapter.createComingSoon());
        }

        // Opening a type's list clears that type's notification count.
        GamePrefs.clearNotifCount(typeId);

        packListAdapter = new PackListAdapter(this, packs, typeId);
        // The wrapper animates rows in with a 250 ms initial delay and 300 ms per row.
        WrappedAdapter wrappedPackAdapter = new WrappedAdapter(packListAdapter);
        wrappedPackAdapter.setAbsListView(packsList);
        wrappedPackAdapter.getViewAnimator().setInitialDelayMillis(250);
        wrappedPackAdapter.getViewAnimator().setAnimationDurationMillis(300);
        if (packsListShown) {
            // animations only on first list load
            wrappedPackAdapter.getViewAnimator().disableAnimations(); // no animations
        } else {
            packsListShown = true;
            lastPacksLoadTime = System.currentTimeMillis();
        }

        packsList.setAdapter(wrappedPackAdapter);

        // Clicks are handled here only for adapter setting 102. View types 0, 4 and 5 load the
        // pack, type 2 shows the locked message with the remaining answer count, and any other
        // type does nothing.
        if (Config.pack_list_adapter == 102) {
            packsList.setOnItemClickListener((parent, view, position, id) -> {
                SoundManager.getInstance().playSound(R.raw.pack_click);

                int viewType = packListAdapter.getItemViewType(position);
                if (viewType == 0 || viewType == 4 || viewType == 5) {
                    // Indexes the same list the adapter was built with, so the position lines up
                    // even when a subheader row is present.
                    loadPack(packs.get(position), position);
                } else if (viewType == 2) {
                    final Pack pack = packListAdapter.getItem(position);
                    String objectLower =  ResourcesHelper.getString(R.string.pack_object);
                    String objectPluralLower = ResourcesHelper.getString(R.string.object_plural);
                    String message = String.format(Locale.US,
                            ResourcesHelper.getString(R.string.pack_locked_message),
                            pack.getUnlockRemainingAnswersCount()).replace("[pack_object]", objectLower).replace("[object_plural]", objectPluralLower);
                    com.telvevel.logocore.helpers.DialogHelper.showInfo(getContext(), message);
                }
            });
        }

        // On a normal load the remembered position is restored only when remembering is
        // configured. The selection is posted so that it applies after the list lays out its new
        // adapter.
        final boolean STARTING_LOAD = !scrollRestorePending;
        if (Config.pack_list_remember_last_open && STARTING_LOAD) {
            final int SELECTION = GamePrefs.getLastPackedOpened(typeId);
            packsList.post(() -> {
                packsList.setSelection(SELECTION);
            });
        }

        if (scrollRestorePending) {
            scrollRestorePending = false;
            final int SELECTION = GamePrefs.getLastPackedOpened(typeId);
            // The pending restore is skipped when the saved position is not below the size of the
            // full pack list across all types.
            if (SELECTION < Game.packs.getPacksList().size()) {
                packsList.post(() -> {
                    packsList.setSelection(SELECTION);
                });
            }
        }

        // Both flags are false, so image loading keeps running while the list scrolls or flings.
        final com.nostra13.universalimageloader.core.listener.PauseOnScrollListener listener = new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), false, false);
        packsList.setOnScrollListener(listener);
    }

    private void updateHeader() {
        int typeId = Game.getTypeId();
        // The type list is indexed by the type id itself.
        PackType type = Game.packTypesViewModel.getTypeList().get(typeId);

        if (typeImageView != null) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(type.getImageUrl(), typeImageView);
        }

        if (typeNameView != null) {
            if (Game.packTypesViewModel.hasMultiple()) {
                String packType = Game.packTypesViewModel.getNameById(typeId);
                typeNameView.setText(packType);
            } else {
                String match = getResources().getString(R.string.all_packs_title).replace("[pack_object_plural]", getResources().getString(R.string.pack_object_plural));
                typeNameView.setText(match);
            }

        }

        if (progressTextView != null) {
            String progress;

            if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                int answersCount = Game.answers.getTypeAnswersCount(typeId);
                int logoCount = Game.packs.getTypeLogoCount(typeId);
                // Multiple choice shows a percentage, for example 45 answers of 60 logos gives
                // 75.0. Zero logos gives NaN or Infinity. Other modes show the raw count, such as
                // "45/60".
                float ratio = answersCount * 100.0F / logoCount;
                progress = String.format(Locale.US, ResourcesHelper.getString(R.string.type_progress_percent), ratio);
            } else {
                progress = Game.answers.getTypeAnswersCount(typeId) + "/" + Game.packs.getTypeLogoCount(typeId);
            }
            progressTextView.setText(progress);
        }

        if (completedContainer != null) {
            int packsCount = Game.packs.getPacksListByType(typeId).size();
            int completedCount = Game.packs.getCompletedPacksCountByType(typeId);

            // The completed counter and its trophy dialog appear only when the type has at least
            // one pack, and are hidden otherwise.
            if (packsCount > 0) {
                // completedCountView is used without a null check, so a layout with the container
                // must also have this view.
                completedCountView.setText(completedCount + "/" + packsCount);
                completedContainer.setVisibility(View.VISIBLE);
                completedContainer.setOnClickListener((View v) ->
                        com.telvevel.logocore.views.dialogs.DialogHelper.showTrophyDialog(getChildFragmentManager())
                );
            } else {
                completedContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The header is skipped when it is drawn as a list row. The drawer list is always rebuilt, so
     * new types or a new selection appear.
     */
    private void refreshPackTypeView() {
        updateParentToolbar();

        if (!Config.scrollable_subheader) {
            updateHeader();
        }

        setupTypeList();
    }

    /**
     * A weak reference keeps a delayed task from holding a destroyed fragment. The list is rebuilt
     * only if the fragment is still added and visible when the task runs.
     */
    private static class PacksRefreshTask implements Runnable {
        private WeakReference<PacksFragment> fragmentRef;

       public  PacksRefreshTask(PacksFragment fragment) {
            this.fragmentRef = new WeakReference<PacksFragment>(fragment);
        }

        @Override
        public void run() {
            PacksFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
                fragment.setupPacksList();
            }
        }
    }

    private void hideTooltips() {
        // The auto-dismiss callback is cancelled only when a tooltip exists. The auto-show
        // callback is cancelled in every case.
        if (activeTooltip != null) {
            activeTooltip.remove();
            if (tooltipDismissHandler != null) {
                tooltipDismissHandler.removeCallbacks(dismissTooltipRunnable);
            }
        }

        if (autoTooltipHandler != null) {
            autoTooltipHandler.removeCallbacks(autoTooltipRunnable);
        }
    }

    /**
     * Colors the parent header, restarts the parent hint timer and, in multiple-choice mode, sends
     * the type id and a header title to the parent. Without a parent view, only screen tracking
     * runs.
     */
    private void updateParentToolbar() {
        final int typeId = Game.getTypeId();

        final PlayFragment playFragment = ((PlayFragment)getParentFragment());

        if (playFragment != null && playFragment.getView() != null) {

            View header = playFragment.getView().findViewById(R.id.play_header);
            if (header != null) {
                header.setBackgroundColor(ResourcesHelper.getColor(R.color.header_background));
            }

            playFragment.startHintTimer();

            if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                playFragment.forwardIntEvent(typeId);
                // With several types the title names the type. With a single type a generic title
                // with the lower-case object plural is used.
                String headerText = Game.packTypesViewModel.hasMultiple() ? ResourcesHelper.getString(R.string.type_header_title).replace("[object_plural]", ResourcesHelper.getString(R.string.object_plural)).replace("[type_name]", Game.packTypesViewModel.getNameById(typeId)) :
                        ResourcesHelper.getString(R.string.all_types_header_title).replace("[object_plural_lower]", ResourcesHelper.getString(R.string.object_plural_lower));
                playFragment.forwardClickEvent(headerText);
            }
        }

        if (getActivity() != null) {
            ((TrackerProvider)getActivity()).getTracker().setScreen("PacksFragment");
        }
    }

    private void postPacksRefresh() {
        // Events can arrive while the first list animation is running, so the rebuild goes through
        // runDelayed.
        runDelayed(new PacksRefreshTask(this));
    }

    private void notifyAdapterChanged() {
        if (packListAdapter != null) {
            packListAdapter.notifyDataSetChanged();
        }
    }

    private void updateNavigation() {
        // No pack-open interstitial is shown while the tutorial is running.
        boolean tutorialIsRunning = tutorialHelper != null && tutorialHelper.isEnabled();
        if (tutorialIsRunning) {
            return;
        }

        if (getActivity() instanceof AdManager.AdManagerProvider) {
            AdManager adManager = (( AdManager.AdManagerProvider) getActivity()).getAdManager();
            if (adManager != null) {
                adManager.showPackOpenInterstitial();
            }
        }
    }

    private void updateSolvedCount() {
        if (getActivity() != null) {
            ((RateUsHelper.HelperProvider)getActivity()).getRateUsHelper().showIfReady(User.getInstance().getSpStats().getLogosSolved());
        }
    }

    private void updateParentTitle() {
        if (getParentFragment() instanceof PlayFragment) {
            PlayFragment playFragment = (PlayFragment) getParentFragment();
            playFragment.forwardBannerEvent("");
        }
    }

    private void showLogosFragment(int pid) {
        if (getFragmentManager() == null) return;

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.fragment_enter,
                R.anim.fragment_exit,
                R.anim.fragment_pop_enter,
                R.anim.fragment_pop_exit
        );
        ft.replace(R.id.fragment_container, LogosFragment.newInstance(pid), "LogosFragment");
        ft.addToBackStack("LogosFragment");
        ft.commitAllowingStateLoss();

        updateNavigation();
    }

    @SuppressLint({"InlinedApi", "RtlHardcoded"})
    private void setupDrawer() {
        if (drawerLayout == null) return;

        // Scrim color 0 leaves the content behind an open drawer undimmed.
        drawerLayout.setScrimColor(0);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // The type list is filled before the drawer can be opened.
        setupTypeList();

        if (drawerButton != null) {
            drawerButton.setOnClickListener((View v2) -> {
                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.openDrawer(GravityCompat.START);
                } else {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                onDrawerToggled();
            });
       }

        // The first-run tooltip is scheduled each time the drawer is set up. It shows only if the
        // preference still allows it.
        scheduleTooltip();
        CrashReporter.logBreadcrumb("PacksFragment","setDrawerLayout");
    }

    private void showOfflineDialog(boolean onNoConnection) {
        // The offline dialog counts as seen, and is logged, only when showConfirmDialog reports
        // that it was shown.
        if (com.telvevel.logocore.views.dialogs.DialogHelper.showConfirmDialog(getChildFragmentManager(), onNoConnection)) {
            GamePrefs.setOfflineModeDialogSeen(true);
            EventLogger.logEventParam(getActivity(), "offline_mode_dialog_show", "source", "packs_screen");
        }
    }

    // Delays the refresh while the first list animation may still be running
    private void runDelayed(Runnable runnable) {
        // The window is measured only from the first list load. For example, a refresh 1000 ms
        // after that load is posted for 1500 ms later. Before any load, or at 2500 ms or more, the
        // refresh runs at once on the calling thread.
        long delta = System.currentTimeMillis() - lastPacksLoadTime;
        boolean post = packsListShown && delta < 2500;
        if (post) {
            uiHandler.postDelayed(runnable, 2500 - delta);
        } else {
            runnable.run();
        }
    }
}
