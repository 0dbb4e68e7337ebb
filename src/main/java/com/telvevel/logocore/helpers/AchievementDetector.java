/*
 * Tracks which packs, pack types, levels and game modes the player has reached, and turns each
 * newly reached one into an achievement dialog. initState snapshots the current progress into the
 * per-instance maps and flags. The check methods later compare fresh game state against that
 * snapshot, record each change, and either add a PendingAchievement to the shared static queue or
 * show its dialog straight away. flushQueue then drains that queue onto a host activity. Each kind
 * of achievement is gated by a bit of Config.achievement_dialogs_enabled, and the static enabled
 * flag mutes every kind at once.
 */
package com.telvevel.logocore.helpers;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.helpers.packdownload.PackDownloadBackground;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.views.dialogs.DialogHelper;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Class for handling dialogs for unlocking or completing packs and levels
 * also detects when daily puzzle or multiplayer is unlocked.
 * Achievement types are the flags of Config.achievement_dialogs_enabled.
 */
public class AchievementDetector {
    /**
     * Static and public, so all detector instances add to the same queue, which flushQueue
     * empties.
     */
    public static Queue<PendingAchievement> pendingQueue = new LinkedList<>();
    /**
     * Starts true, so the checks queue achievements instead of showing their dialogs at once.
     */
    private static boolean queueEnabled = true;
    /**
     * Static, so it mutes every instance; the constructor turns it on and lockNotifications turns
     * it off.
     */
    private static boolean enabled = false;
    private static ReentrantLock lock = new ReentrantLock();
    /**
     * Player level seen at the last check; a level-up is reported whenever the current level
     * differs from it.
     */
    private int lastLevel;
    private boolean multiplayerUnlocked;
    private boolean dailyUnlocked;
    /**
     * Keyed by pack id; the presence of a key means that unlock was already handled, and the shown
     * code only stores true. Entries are added even while notifications are muted, so muted
     * unlocks are never shown later.
     */
    private LinkedHashMap<Integer, Boolean> unlockedPacks;
    private LinkedHashMap<Integer, Boolean> completedPacks;
    private LinkedHashMap<Integer, Boolean> completedTypes;
    private LinkedHashMap<Integer, Boolean> unlockedTypes;
    /**
     * Whether the game-complete achievement was already raised for the current set of unlocked
     * packs.
     */
    private boolean gameCompleted;
    private FragmentActivity host;

    /**
     * Turns notifications on for all instances and snapshots current progress, so only progress
     * made after construction is reported.
     */
    public AchievementDetector(FragmentActivity host) {
        this.host = host;
        enabled = true;
        initState();
    }

    /**
     * Mutes all detectors and takes the lock, so a second thread calling this waits until
     * unlockNotifications runs. It must be paired with unlockNotifications on the same thread,
     * because ReentrantLock.unlock throws IllegalMonitorStateException for a thread that does not
     * hold the lock.
     */
    public static void lockNotifications() {
        enabled = false;
        lock.lock();
    }

    /**
     * Turns notifications back on even if the same thread locked more than once and still holds
     * the lock.
     */
    public static void unlockNotifications() {
        enabled = true;
        lock.unlock();
    }

    /**
     * Reports the daily puzzle mode only when it changes from locked to unlocked. dailyUnlocked is
     * never set back to false here, so a later relock and unlock is not reported again.
     */
    public void checkDailyPuzzle() {
        boolean unlocked = Game.daily_puzzle.isDailyUnlocked();
        boolean hasChanged = false;

        // unlocking daily puzzle mode
        if (unlocked && unlocked != dailyUnlocked) {
            dailyUnlocked = unlocked;
            hasChanged = true;
        }

        // The host is read once. When it is null (detached), the state still updates but nothing
        // is queued, shown or scheduled. The cast below requires the host to implement
        // DailyNotificationScheduler.HelperProvider, and notifications are scheduled whether the
        // dialog is queued or shown.
        FragmentActivity activity = getHost();

        // 8: daily bonus
        if (hasChanged && enabled && activity != null && AppUtils.hasFlag(Config.achievement_dialogs_enabled, 8)) {
            ((DailyNotificationScheduler.HelperProvider) activity).getNotificationScheduler().scheduleNotifications();

            if (queueEnabled) {
                pendingQueue.add(new PendingAchievement(8));
            } else {
                DialogHelper.showDailyBonusDialog(activity);
            }

        }
    }

    /**
     * Returns at once while multiplayer mode is off, leaving multiplayerUnlocked untouched.
     * Otherwise it reports the first time isMultiplayerUnlocked turns true and stores the unlock
     * in GamePrefs, so isMultiplayerUnlocked keeps returning true afterwards.
     */
    public void checkMultiplayer() {
        if (!ConfigManager.getInstance().isMultiplayerModeActive()) {
            return;
        }

        boolean modeChanged = false;

        // unlocking multiplayer mode
        if (isMultiplayerUnlocked() && !multiplayerUnlocked) {
            multiplayerUnlocked = true;
            modeChanged = true;

            GamePrefs.setMultiplayerUnlocked(true);
        }

        FragmentActivity activity = getHost();

        // 16: multiplayer unlocked
        if (modeChanged && enabled && activity != null && AppUtils.hasFlag(Config.achievement_dialogs_enabled, 16)) {
            if (queueEnabled) {
                pendingQueue.add(new PendingAchievement(16));
            } else {
                DialogHelper.showDailyUnlockDialog(activity);
            }
        }
    }

    /**
     * Walks every pack, then every pack type, then checks for game completion, comparing each with
     * the maps filled by initState. A pack unlocked or completed since the last call is recorded
     * even when notifications are muted or the host is null, so it is reported at most once per
     * detector.
     */
    public void checkPackAchievements() {
        LogHelper.logDebug("LogosSynchronizer", "AchievementDetector checkPacksAchievements called!");
        Collection<Pack> packs = Game.packs.getPacksList();
        FragmentActivity activity = getHost();
        for (Pack pack : packs) {
            // pack unlocked achievement (1)
            if (!pack.isLocked()) {
                if (!unlockedPacks.containsKey(pack.getPid())) {
                    // The analytics event and the background download of the pack also run only
                    // while enabled with a host, unlike the map update below.
                    if (enabled && activity != null) {
                        if (AppUtils.hasFlag(Config.achievement_dialogs_enabled, 1)) {
                            if (queueEnabled) {
                                pendingQueue.add(new PendingAchievement(1, pack));
                            } else {
                                DialogHelper.showPackUnlockDialog(activity, pack);
                            }
                        }
                        EventLogger.logEventParam(activity, "pack_unlock", "pack", pack.getNameEnglish());
                        PackDownloadBackground.startDownload(pack);
                    }

                    unlockedPacks.put(pack.getPid(), true);
                }
            }

            // pack completed achievement (2); in multiple-choice mode, as in initState, only once
            // every logo was answered right, so an imperfect attempt doesn't show it on each check
            if (pack.isCompleted() && (!ConfigManager.getInstance().isMultipleChoiceMode()
                    || pack.getAnswersCount() >= pack.getLogosCount())) {
                if (!completedPacks.containsKey(pack.getPid())) {
                    if (enabled && activity != null && AppUtils.hasFlag(Config.achievement_dialogs_enabled, 2)) {
                        if (queueEnabled) {
                            pendingQueue.add(new PendingAchievement(2, pack));
                        } else {
                            DialogHelper.showPackCompleteDialog(activity, pack);
                        }
                    }

                    completedPacks.put(pack.getPid(), true);
                }
            }
        }

        // Pack type achievements
        if (Game.packTypesViewModel.hasMultiple()) {
            // pack type complete (64), category badge (128)
            if (AppUtils.hasFlag(Config.achievement_dialogs_enabled, 64)) {
                // Complete types are recorded only while flag 64 is on. With the flag off,
                // completedTypes stays as initState left it, so turning the flag on later reports
                // any type completed in the meantime.
                for (PackType packType : Game.packTypesViewModel.getTypeList().values()) {
                    if (packType.isComplete()) {
                        if (!completedTypes.containsKey(packType.getTid())) {
                            if (enabled && activity != null) {
                                if (queueEnabled) {
                                    pendingQueue.add(new PendingAchievement(64, packType));
                                    // In multiple-choice mode each completed type also gets a
                                    // badge entry, queued right after its completion entry so that
                                    // flushQueue shows the two in that order.
                                    if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                                        pendingQueue.add(new PendingAchievement(128, packType));
                                    }
                                } else {
                                    DialogHelper.showPackTypeDialog(activity, packType.getTid());
                                    if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                                        DialogHelper.showPackTypeBadgeDialog(activity, packType);
                                    }
                                }
                            }

                            completedTypes.put(packType.getTid(), true);
                        }
                    }
                }
            }

            // pack type unlocked (32)
            for (PackType packType : Game.packTypesViewModel.getTypeList().values()) {
                // Unlocked types are reported whenever notifications are on and a host exists; no
                // achievement flag is checked for this kind.
                if (!packType.isLocked()) {
                    if (!unlockedTypes.containsKey(packType.getTid())) {
                        if (enabled && activity != null) {
                            if (queueEnabled) {
                                pendingQueue.add(new PendingAchievement(32, packType));
                            } else {
                                DialogHelper.showPackTypeUnlockDialog(activity, packType.getTid());
                            }
                        }

                        unlockedTypes.put(packType.getTid(), true);
                    }
                }
            }
        }

        // Game complete (256)
        boolean allCompleted = !unlockedPacks.isEmpty() && unlockedPacks.size() == completedPacks.size();
        // Compares counts, not ids. With 5 unlocked and 5 completed packs, allCompleted is true
        // and the dialog is raised once; if a sixth pack unlocks, 6 against 5 clears gameCompleted
        // below, so completing that pack raises the dialog again. gameCompleted is set only when
        // the dialog can be raised, so a completion seen while muted is reported on a later
        // unmuted call.
        if (enabled && AppUtils.hasFlag(Config.achievement_dialogs_enabled, 256) && activity != null && allCompleted && !gameCompleted) {
            gameCompleted = true;
            if (queueEnabled) {
                pendingQueue.add(new PendingAchievement(256));
            } else {
                DialogHelper.showGameCompleteDialog(activity);
            }
        }
        if (!allCompleted) {
            gameCompleted = false;
        }
    }

    /**
     * Any change of level counts, up or down, and skipped levels are merged: going from level 3 to
     * 5 between checks gives one entry, for level 5. lastLevel is updated even while muted, so
     * that change is then not reported.
     */
    public void checkLevel() {
        boolean hasChanged = false;

        // unlock level
        if (User.getInstance().getSpStats().getLevel() != lastLevel) {
            lastLevel = User.getInstance().getSpStats().getLevel();
            hasChanged = true;
        }

        FragmentActivity activity = getHost();
        // 4: level up
        if (hasChanged && enabled && activity != null && AppUtils.hasFlag(Config.achievement_dialogs_enabled, 4)) {
            if (queueEnabled) {
                pendingQueue.add(new PendingAchievement(4, lastLevel));
            } else {
                DialogHelper.showLevelUpDialog(activity, lastLevel);
            }
        }
    }

    public FragmentActivity getHost() {
        return host;
    }

    /**
     * Check if multiplayer is unlocked.
     */
    public boolean isMultiplayerUnlocked() {

        if (!ConfigManager.getInstance().isMultiplayerModeActive()) {
            return false;
        }

        // already unlocked
        if (GamePrefs.isMultiplayerUnlocked()) {
            return true;
        }

        // Under the "pack" strategy, multiplayer_unlock_at is read as a pack id that must be
        // unlocked. Under any other strategy it is a solved-logo count, so a value of 50 unlocks
        // with the 50th logo. The pack strategy reads unlockedPacks, which initState must already
        // have created.
        boolean unlocked = false;
        int pid = Config.multiplayer_unlock_at;

        if (Config.multiplayer_unlock_strategy.equals("pack")) {
            unlocked = unlockedPacks.containsKey(pid);
        } else {
            unlocked = User.getInstance().getSpStats().getLogosSolved() >= pid;
        }

        if (unlocked && !GamePrefs.isMultiplayerUnlocked()) {
            GamePrefs.setMultiplayerUnlocked(true);
        }

        return unlocked;
    }

    /**
     * Drops the reference to the host.
     */
    public void detach() {
        // While detached, the checks keep updating the saved pack, level and mode state but queue
        // and show nothing. Changes made in that time are recorded without being reported.
        host = null;
    }

    /**
     * Covers level, daily puzzle and multiplayer only; pack and pack type achievements need a
     * separate checkPackAchievements call.
     */
    public void checkAll() {
        checkLevel();
        checkDailyPuzzle();
        checkMultiplayer();
    }

    /**
     * Rebuilds the baseline from current progress without reporting anything, so whatever is
     * already reached counts as seen.
     */
    public void initState() {
        lastLevel = User.getInstance().getSpStats().getLevel();

        Collection<Pack> packs = Game.packs.getPacksList();
        Collection<PackType> packTypes = Game.packTypesViewModel.getTypeList().values();

        unlockedPacks = new LinkedHashMap<>();
        completedPacks = new LinkedHashMap<>();
        completedTypes = new LinkedHashMap<>();
        unlockedTypes = new LinkedHashMap<>();
        // unlockedPacks is still empty here, so under the pack unlock strategy only the stored
        // preference can make this true.
        multiplayerUnlocked = isMultiplayerUnlocked();
        dailyUnlocked = Game.daily_puzzle.isDailyUnlocked();

        for (Pack pack : packs) {
            if (!pack.isLocked()) {
                unlockedPacks.put(pack.getPid(), true);
            }

            // Mirrors the completion rule in checkPackAchievements. The two must match, or a pack
            // could be reported as newly completed right after this baseline is built.
            if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                if (pack.isCompleted() && pack.getAnswersCount() >= pack.getLogosCount()) {
                    completedPacks.put(pack.getPid(), true);
                }
            } else if (pack.isCompleted()) {
                completedPacks.put(pack.getPid(), true);
            }
        }

        // Same count comparison as checkPackAchievements, so a game already finished at startup is
        // not reported.
        gameCompleted = !unlockedPacks.isEmpty() && unlockedPacks.size() == completedPacks.size();

        for (PackType packType : packTypes) {
            if (!packType.isLocked()) {
                unlockedTypes.put(packType.getTid(), true);
            }

            if (packType.isComplete()) {
                completedTypes.put(packType.getTid(), true);
            }
        }
    }

    public void refreshMultiplayer() {
        // Resyncs the flag without reporting, so a change picked up here is never shown by
        // checkMultiplayer.
        multiplayerUnlocked = isMultiplayerUnlocked();
    }

    /**
     * Shows the pending achievement dialogs on the given host.
     */
    public static void flushQueue(FragmentActivity host) {
        // Every entry is removed even when host is null, so a null host discards the queue. Daily
        // bonus entries are held back, and only the last of them is shown, after all the others.
        PendingAchievement dailyBonus = null;

        while (pendingQueue.size() > 0) {
            PendingAchievement pendingAchievement = pendingQueue.poll();

            if (pendingAchievement.type == 8) {
                dailyBonus = pendingAchievement;
                continue;
            }

            if (host != null) {
                pendingAchievement.show(host);
            }
        }

        // should be shown at the end
        if (dailyBonus != null && host != null) {
            dailyBonus.show(host);
        }
    }


    /**
     * Lets a holder expose its AchievementDetector through one method.
     */
    public interface DetectorHolder {
        AchievementDetector getDetector();
    }

    /**
     * A queued achievement dialog.
     */
    static class PendingAchievement {
        /**
         * One of the achievement flag values; show uses it to pick the dialog and to decide which
         * of the other fields it reads.
         */
        private int type;
        private Pack pack;
        /**
         * -1 unless the entry is a level-up.
         */
        private int level;
        private PackType packType;

        PendingAchievement(int type) {
            this(type, null, -1, null);
        }

        PendingAchievement(int type, Pack pack) {
            this(type, pack, -1, null);
        }

        PendingAchievement(int type, PackType packType) {
            this(type, null, -1, packType);
        }

        PendingAchievement(int type, int level) {
            this(type, null, level, null);
        }

        PendingAchievement(int type, Pack pack, int level, PackType packType) {
            this.type = type;
            this.pack = pack;
            this.level = level;
            this.packType = packType;
        }

        /**
         * A type with no case here shows nothing. Types 64, 32 and 128 read packType, and types 1
         * and 2 read pack, so each entry must be built with the matching constructor.
         */
        public void show(FragmentActivity host) {
            switch (type) {
                case 4:
                    DialogHelper.showLevelUpDialog(host, level);
                    break;

                case 1:
                    DialogHelper.showPackUnlockDialog(host, pack);
                    break;

                case 2:
                    DialogHelper.showPackCompleteDialog(host, pack);
                    break;

                case 64:
                    DialogHelper.showPackTypeDialog(host, packType.getTid());
                    break;

                case 32:
                    DialogHelper.showPackTypeUnlockDialog(host, packType.getTid());
                    break;

                case 256:
                    DialogHelper.showGameCompleteDialog(host);
                    break;

                case 8:
                    DialogHelper.showDailyBonusDialog(host);
                    break;

                case 16:
                    DialogHelper.showDailyUnlockDialog(host);
                    break;

                case 128:
                    DialogHelper.showPackTypeBadgeDialog(host, packType);
                    break;
            }
        }
    }
}
