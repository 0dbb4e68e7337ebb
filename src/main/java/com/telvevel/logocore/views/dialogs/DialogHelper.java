/*
 * Static entry points that build a dialog fragment and show it on a FragmentManager, mostly
 * through the dialogs' showSafely method. The methods take one of three targets: a FragmentManager
 * used as given, a FragmentActivity that is null-checked and then supplies its support manager, or
 * a fragment or view holder whose child manager is used after an isAdded check. Some methods pass
 * back showSafely's boolean result, and a few return the dialog instance so the caller keeps a
 * reference to it. Several methods register different dialogs under the same tag, so a lookup with
 * hasFragmentTag cannot tell those variants apart.
 */
package com.telvevel.logocore.views.dialogs;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.ServerMessage;
import com.telvevel.logocore.models.multiplayer.MPFriend;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.Match;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;
import com.telvevel.logocore.models.socket.ChallengeRequestObject;
import com.telvevel.logocore.models.socket.GameObject;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.types.ImageCredits;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.views.LogoDailyViewHolder;
import com.telvevel.logocore.views.LogoPagerFragment;
import com.telvevel.logocore.views.PacksFragment;
import com.telvevel.logocore.views.adapters.LogoViewHolder;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;
import com.telvevel.logocore.views.multiplayer.dialogs.InviteDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.LoginDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.LoginOptionsDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.MatchCancelDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.MatchFinishedDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.MatchInviteDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.MatchLeaveDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.MatchRejectDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.MatchSurrenderDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.MatchWaitDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.MessageDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.MessageDialog2;
import com.telvevel.logocore.views.multiplayer.dialogs.MessageDialog4;
import com.telvevel.logocore.views.multiplayer.dialogs.MPMessageDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.RematchDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.ResultDialogFragment;
import com.telvevel.logocore.views.multiplayer.actions.MatchActionsFragment;
import com.telvevel.logocore.views.multiplayer.actions.MatchActionsHost;

import java.util.ArrayList;

public class DialogHelper {

    /**
     * Like every FragmentActivity-taking method here, a null activity is logged under the
     * "Dialogs" tag and nothing is shown; otherwise the dialog goes on the activity's support
     * FragmentManager.
     */
    public static void showLevelUpDialog(FragmentActivity activity, int newlevel) {
        if (activity == null){
            Log.e("Dialogs", "levelUpDialog: FragmentActivity null");
            return;
        }
        LevelFragment.newInstance(newlevel).showSafely(activity.getSupportFragmentManager(), "level");
    }
    /**
     * The "pack_unlock" tag is also used by showPackTypeUnlockDialog, which shows a PackTypeDialog
     * instead.
     */
    public static void showPackUnlockDialog(FragmentActivity activity, Pack pack) {
        if (activity == null){
            Log.e("Dialogs", "packUnlockDialogAndAwardUser: FragmentActivity null");
            return;
        }
        PackUnlockDialog.newInstance(pack).showSafely(activity.getSupportFragmentManager(), "pack_unlock");
    }

    /**
     * The "daily_unlock" tag is shared with showDailyBonusDialog, which shows a PackInfoDialog
     * rather than an InfoFragment.
     */
    public static void showDailyUnlockDialog(FragmentActivity activity) {
        if (activity == null){
            Log.e("Dialogs", "dailyUnlockDialog: FragmentActivity null");
            return;
        }
        new InfoFragment().showSafely(activity.getSupportFragmentManager(), "daily_unlock");
    }

    public static void showNoHintsDialog(FragmentActivity activity) {
        if (activity == null){
            Log.e("Dialogs", "NoHints: LogoFragment null");
            return;
        }
        new ConfirmDialog2().showSafely(activity.getSupportFragmentManager(), ConfirmDialog2.TAG);
    }

    /**
     * FragmentManager-taking methods like this one do no null check and hand the manager straight
     * to showSafely.
     */
    public static void showStoreDialog(FragmentManager fragmentManager) {
        StoreDialog dialog = new StoreDialog();
        dialog.showSafely(fragmentManager, StoreDialog.DIALOG_TAG);
    }

    /**
     * Random-match variant of MatchWaitDialog; its class-name tag is also used by the create, join
     * and rematch variants in showChallengeDialog, showMpInvitationDialog and showMpPlayerDialog.
     */
    public static void showMpWaitingDialog(FragmentManager fragmentManager) {
        MatchWaitDialog matchWaitDialog = MatchWaitDialog.newRandomMatchInstance();
        matchWaitDialog.showSafely(fragmentManager, MatchWaitDialog.class.getSimpleName());
    }

    /**
     * Shows a MatchSurrenderDialog under that class's simple name.
     */
    public static void showMpSearchDialog(FragmentManager fragmentManager) {
        MatchSurrenderDialog surrenderDialog = MatchSurrenderDialog.newInstance();
        surrenderDialog.showSafely(fragmentManager, MatchSurrenderDialog.class.getSimpleName());
    }

    public static void showMpJoinDialog(FragmentManager fragmentManager) {
        MessageDialog2 matchMessageDialog = MessageDialog2.newInstance();
        matchMessageDialog.showSafely(fragmentManager, MessageDialog2.class.getSimpleName());
    }

    /**
     * Fully qualified because this package has its own ProgressDialog2, which showProgressDialog
     * uses; the shown instance is returned to the caller.
     */
    public static com.telvevel.logocore.views.multiplayer.dialogs.ProgressDialog2 showMpSetupDialog(FragmentManager fragmentManager) {
        com.telvevel.logocore.views.multiplayer.dialogs.ProgressDialog2 mpProgressDialog = com.telvevel.logocore.views.multiplayer.dialogs.ProgressDialog2.newInstance();
        mpProgressDialog.showSafely(fragmentManager, com.telvevel.logocore.views.multiplayer.dialogs.ProgressDialog2.class.getSimpleName());
        return mpProgressDialog;
    }

    /**
     * This is the multiplayer SettingsDialog, a different class from the one shown by
     * showSettingsDialog.
     */
    public static void showMpPlayDialog(FragmentManager fragmentManager) {
        com.telvevel.logocore.views.multiplayer.dialogs.SettingsDialog dialog = com.telvevel.logocore.views.multiplayer.dialogs.SettingsDialog.newInstance();
        dialog.showSafely(fragmentManager, com.telvevel.logocore.views.multiplayer.dialogs.SettingsDialog.class.getSimpleName());
    }

    public static void showNetworkDialog(FragmentManager fragmentManager) {
        new TryAgainDialog().showSafely(fragmentManager, "network");
    }

    /**
     * Uses this package's ProgressDialog2 and returns the instance after asking showSafely to show
     * it.
     */
    public static ProgressDialog2 showProgressDialog(FragmentManager fragmentManager) {
        ProgressDialog2 progressDialog = ProgressDialog2.newInstance();
        progressDialog.showSafely(fragmentManager, ProgressDialog2.class.getSimpleName());
        return progressDialog;
    }

    public static void showTrophyDialog(FragmentManager fragmentManager) {
        BasicDialog.newInstance().showSafely(fragmentManager, "trophy_dialog");
    }

    public static void showMpGameDialog(FragmentManager fragmentManager) {
        InviteDialog.newInstance().showSafely(fragmentManager, InviteDialog.class.getSimpleName());
    }

    public static void showSettingsDialog(FragmentManager fragmentManager) {
        new SettingsDialog().showSafely(fragmentManager, "settings");
    }

    /**
     * Shows a SalesDialog under the tag "BasicDialog", so a lookup of that tag finds a
     * SalesDialog.
     */
    public static void showBasicDialog(FragmentManager fragmentManager) {
        SalesDialog.newInstance().showSafely(fragmentManager, "BasicDialog");
    }

    public static void showStatsDialog(FragmentManager fragmentManager) {
        new StatsDialog().showSafely(fragmentManager, "stats");
    }

    public static void showMpMatchDialog(FragmentManager fragmentManager) {
        MatchLeaveDialog matchLeaveDialog = MatchLeaveDialog.newInstance();
        matchLeaveDialog.showSafely(fragmentManager, MatchLeaveDialog.class.getSimpleName());
    }

    /**
     * Builds a SessionExpiredDialog from sessionMessage but registers it under
     * FacebookPermissionDialog's simple name, the same tag showPermissionsDialog uses; returns
     * showSafely's result.
     */
    public static boolean showPermissionDialog(FragmentManager fragmentManager, String sessionMessage) {
        SessionExpiredDialog sessionExpiredDialog = SessionExpiredDialog.newInstance(sessionMessage);
        return sessionExpiredDialog.showSafely(fragmentManager, FacebookPermissionDialog.class.getSimpleName());
    }

    public static void showRemoveAdsDialog(FragmentManager fragmentManager, String source) {
        RemoveAdsDialog.newInstance(source).showSafely(fragmentManager, "remove_ads");
    }

    public static void showPackCompleteDialog(FragmentActivity activity, Pack pack) {
        if (activity == null) {
            Log.e("Dialogs", "packCompleteDialogAndAwardUser: FragmentActivity null");
            return;
        }
        PackCompleteDialog.newInstance(pack).showSafely(activity.getSupportFragmentManager(), "pack_complete");
    }

    /**
     * The game-complete dialog shown here is a PromotionDialog.
     */
    public static void showGameCompleteDialog(FragmentActivity activity) {
        if (activity == null) {
            Log.e("Dialogs", "gameCompleteDialog: FragmentActivity null");
            return;
        }
        new PromotionDialog().showSafely(activity.getSupportFragmentManager(), "dialog_game_complete");
    }

    /**
     * The PackType is looked up by tid through the shared Game.packTypesViewModel at call time,
     * and whatever getByTid returns is passed on as is.
     */
    public static void showPackTypeUnlockDialog(FragmentActivity activity, int tid) {
        if (activity == null) {
            Log.e("Dialogs", "packTypeUnlockDialog: FragmentActivity null");
            return;
        }
        PackType packType = Game.packTypesViewModel.getByTid(tid);
        PackTypeDialog.newInstance(packType).showSafely(activity.getSupportFragmentManager(), "pack_unlock");
    }

    /**
     * Unlike most methods here, this calls show directly rather than showSafely.
     */
    public static void showHintsDialog(FragmentManager fragmentManager) {
        DailyPuzzleDialog.newInstance().show(fragmentManager, DailyPuzzleDialog.TAG);
    }

    /**
     * Same tid lookup as showPackTypeUnlockDialog, but shows the detail dialog under "pack_type".
     */
    public static void showPackTypeDialog(FragmentActivity activity, int tid) {
        if (activity == null) {
            Log.e("Dialogs", "packTypeDialog: FragmentActivity null");
            return;
        }
        PackType packType = Game.packTypesViewModel.getByTid(tid);
        PackTypeDetailDialog.newInstance(packType).showSafely(activity.getSupportFragmentManager(), "pack_type");
    }

    /**
     * The tag comes from MatchActionsHost.FRAGMENT_TAG, so this fragment is registered under
     * whatever tag that host defines.
     */
    public static void showMpLobbyDialog(FragmentManager fragmentManager, String invitationMessage) {
        MatchActionsFragment.newInstance(invitationMessage).showSafely(fragmentManager, MatchActionsHost.FRAGMENT_TAG);
    }

    public static void showPackResultDialog(FragmentActivity activity, Pack pack, int score) {
        if (activity == null) {
            Log.e("Dialogs", "packResultDialogAndAwardUser: FragmentActivity null");
            return;
        }
        // Hints are only rewarded on the first take of a pack; a result of 100 or more gets the full amount
        int rewardHintsAmount = 0;
        // The stored MCGameData result decides the amount, not the score parameter, which only
        // goes to the dialog. Worked example: with 0 retakes and a stored result of 100, the full
        // Config.pack_complete_hints_amount applies; with 0 retakes and a result of 80,
        // Config.pack_complete_imperfect_score_hints_amount applies; with 1 retake the amount
        // stays 0 whatever the result. The pack must not be null, since getPid is called on it.
        if (MCGameData.getPackRetakes(pack.getPid()) == 0) {
            rewardHintsAmount = MCGameData.getPackResult(pack.getPid()) >= 100 ?
                    Config.pack_complete_hints_amount :
                    Config.pack_complete_imperfect_score_hints_amount;
        }
        PackResultDialog.newInstance(pack, score, rewardHintsAmount).showSafely(activity.getSupportFragmentManager(), "pack_result");
    }

    public static void showMpTeamDialog(FragmentManager fragmentManager, String joinTeamMessage) {
        MPMessageDialog.newInstance(joinTeamMessage).showSafely(fragmentManager, MPMessageDialog.class.getSimpleName());
    }

    /**
     * The holder supplies the child FragmentManager and is also handed to the dialog itself.
     */
    public static void showClueDialog(LogoViewHolder holder, int clueNo) {
        HintCostDialog.newInstance(holder, clueNo).showSafely(holder.getChildFragmentManager(), HintCostDialog.TAG);
    }

    /**
     * Calls show directly rather than showSafely.
     */
    public static void showCopyrightDialog(FragmentManager fragmentManager) {
        TakedownRequestDialog takedownFragment = new TakedownRequestDialog();
        takedownFragment.show(fragmentManager, "copyright");
    }

    public static void showHintsPurchasedDialog(FragmentManager fragmentManager, int hints) {
        HintsDialog.newInstance(hints).showSafely(fragmentManager, "hints_purchased");
    }

    /**
     * Reuses the "daily_unlock" tag of showDailyUnlockDialog, and its log text names the daily
     * unlock too.
     */
    public static void showDailyBonusDialog(FragmentActivity activity) {
        if (activity == null) {
            Log.e("Dialogs", "dailyUnlockDialog: FragmentActivity null");
            return;
        }
        new PackInfoDialog().showSafely(activity.getSupportFragmentManager(), "daily_unlock");
    }

    public static void showMpInviteDialog(FragmentManager fragmentManager, String invitationMessage) {
        MatchRejectDialog.newInstance(invitationMessage).showSafely(fragmentManager, MatchRejectDialog.class.getSimpleName());
    }

    /**
     * Returns showSafely's result; showInvitationDialog calls this with a fragment's child
     * manager.
     */
    public static boolean showMatchInviteDialog(FragmentManager fragmentManager, MatchInviteObject matchInviteObject) {
        return MatchInviteDialog.newInstance(matchInviteObject).showSafely(fragmentManager, MatchInviteDialog.class.getSimpleName());
    }

    public static void showPackTypeBadgeDialog(FragmentActivity activity, PackType packType) {
        if (activity == null) {
            Log.e("Dialogs", "packTypeBadgeUnlockDialog: FragmentActivity null");
            return;
        }
        PackTypeInfoDialog.newInstance(packType).showSafely(activity.getSupportFragmentManager(), "pack_type_badge_unlock");
    }

    /**
     * The ResultDialogFragment tag is shared by three factories: this match-finished one,
     * createWithGameResult in showGameFinishedDialog and createWithResultType in showGameDialog.
     */
    public static boolean showMatchFinishedDialog(FragmentManager fragmentManager, MatchFinishedObject matchFinishedObject) {
        return ResultDialogFragment.createForMatchFinished(matchFinishedObject).showSafely(fragmentManager, ResultDialogFragment.class.getSimpleName());
    }

    /**
     * The fragment must exist and be added, because its child FragmentManager hosts the dialog;
     * otherwise the call is logged and skipped.
     */
    public static void showCorrectAnswerDialog(LogoPagerFragment fragment, LogoViewHolder holder, Logo logo) {
        if (fragment == null || !fragment.isAdded()) {
            Log.e("Dialogs", "correctAnswerDialog: LogoPagerFragment null or not added!");
            return;
        }
        CorrectAnswerDialog.newInstance(holder, logo).showSafely(fragment.getChildFragmentManager(), CorrectAnswerDialog.TAG);
    }

    /**
     * Returns null when the fragment is missing or not added, so callers must handle a null
     * dialog.
     */
    public static LoginOptionsDialog showMpLoginFullDialog(MPPlayFragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            String message = "open MPLoginFullDialog: MPPlayFragment null or not added!";
            LogHelper.logErrorMessage("Dialogs", message);
            return null;
        }
        LoginOptionsDialog dialog = LoginOptionsDialog.newInstance();
        dialog.showSafely(fragment.getChildFragmentManager(), LoginOptionsDialog.class.getSimpleName());
        return dialog;
    }

    public static void showCorrectAnswerDailyDialog(LogoDailyViewHolder holder, Logo logo) {
        // The host fragment is read from the holder's field, so the holder itself must not be
        // null; only the fragment is checked.
        Fragment fragment = holder.fragment;
        if (fragment == null || !fragment.isAdded()) {
            Log.e("Dialogs", "correctAnswerDailyDialogAndAwardUser: LogoPagerFragment null or not added!");
            return;
        }
        DailyChallengeDialog.newInstance(holder, logo).showSafely(fragment.getChildFragmentManager(), DailyChallengeDialog.BASE_CLASS_NAME);
    }

    /**
     * Calls show directly rather than showSafely.
     */
    public static void showAppInfoDialog(FragmentManager fragmentManager) {
        AppInfoDialog appInfoDialog = new AppInfoDialog();
        appInfoDialog.show(fragmentManager, "app_info");
    }

    public static void showCluesDialog(LogoViewHolder holder) {
        RevealHintDialog.newInstance(holder).showSafely(holder.getChildFragmentManager(), RevealHintDialog.TAG);
    }

    public static void showUseClueDialog(LogoViewHolder holder, int clueNo) {
        ClueDialog.newInstance(holder, clueNo).showSafely(holder.getChildFragmentManager(), "use_clue");
    }

    /**
     * Shows an ActionDialog on the packs fragment's child manager under the tag "packs_frag".
     */
    public static void showConfirmPerfectPackRetryDialog(PacksFragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            Log.e("Dialogs", "confirmPerfectPackRetry: PacksFragment null or not added!");
            return;
        }
        ActionDialog.newInstance().showSafely(fragment.getChildFragmentManager(), "packs_frag");
    }

    public static void showRetryPackDialog(PacksFragment fragment, Pack pack) {
        if (fragment == null || !fragment.isAdded()) {
            Log.e("Dialogs", "showRetryPackDialog: PacksFragment null or not added!");
            return;
        }
        PackRetryDialog.newInstance(pack).showSafely(fragment.getChildFragmentManager(), "retake_quiz");
    }

    public static void showLogoClueDialog(FragmentManager fragmentManager, int clueNo, String clue) {
        ClueDialog2.newInstance(clueNo, clue).showSafely(fragmentManager, "logo_clue");
    }

    public static void showLogoImageDialog(FragmentManager fragmentManager, Logo logo, boolean paidHintUsed) {
        LogoImageDialog.newInstance(logo, paidHintUsed).showSafely(fragmentManager, "logo_image");
    }

    /**
     * Returns showSafely's result for the HintsAmountDialog.
     */
    public static boolean showHintsEarnedDialog(FragmentManager fragmentManager, int hintsEarned) {
        return HintsAmountDialog.newInstance(hintsEarned).showSafely(fragmentManager, "hints_earned");
    }

    /**
     * The listener is set on the instance before it is shown rather than passed through a factory.
     */
    public static void showSelectionDialog(FragmentManager fragmentManager, ConfirmDialog.OnConfirmListener listener) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setListener(listener);
        dialog.showSafely(fragmentManager, ConfirmDialog.TAG);
    }

    public static boolean showChallengeDialog(FragmentManager fragmentManager, ArrayList<MPFriend> mpFriendsList, ChallengeRequestObject challengeRequestObject, int challengesLeft) {
        // Create variant of MatchWaitDialog built from the friend list, request and remaining
        // challenge count; the fully qualified name is the same class as the import.
        return com.telvevel.logocore.views.multiplayer.dialogs.MatchWaitDialog.newCreateInstance(mpFriendsList, challengeRequestObject, challengesLeft).showSafely(fragmentManager, MatchWaitDialog.class.getSimpleName());
    }

    public static boolean showMpInvitationDialog(FragmentManager fragmentManager, MatchInviteObject matchInviteObject) {
        // Join variant, registered under the same MatchWaitDialog tag as the other variants.
        MatchWaitDialog mpInvitationDialog = MatchWaitDialog.newJoinInstance(matchInviteObject);
        return mpInvitationDialog.showSafely(fragmentManager, MatchWaitDialog.class.getSimpleName());
    }

    public static boolean showMpPlayerDialog(FragmentManager fragmentManager, MPPlayer mpPlayer) {
        // Rematch variant built from the player, again under the shared MatchWaitDialog tag.
        MatchWaitDialog mpInvitationDialog = MatchWaitDialog.newRematchInstance(mpPlayer);
        return mpInvitationDialog.showSafely(fragmentManager, MatchWaitDialog.class.getSimpleName());
    }

    /**
     * Returns false whenever no dialog is shown. matchCancelObject, its match and its player must
     * be non-null, since each is dereferenced.
     */
    public static boolean showMatchCancelledDialog(FragmentManager fragmentManager, MatchCancelObject matchCancelObject) {
        User user = User.getInstance();
        Match match = matchCancelObject.getMatch();
        MPPlayer initiator = matchCancelObject.getPlayer();
        // Case trace: createdBy null returns false; createdBy "A" with user "B" returns false;
        // createdBy equal to the user with another initiator shows MatchCancelDialog and returns
        // showSafely's result; an initiator equal to the user returns false.
        if (match.getCreatedBy() == null) {
            String message = "Match is cancelled! No need to show cancelled match dialog - Quick Match";
            LogHelper.logInfo("Dialogs", message);
            return false;
        }
        if (!match.getCreatedBy().equals(user.getId())) {
            String message = "Match is cancelled! No need to show cancelled match dialog - Match is not created by user";
            LogHelper.logInfo("Dialogs", message);
            return false;
        }

        // Opponent canceled the match
        if (!initiator.getId().equals(user.getId())) {
            return com.telvevel.logocore.views.multiplayer.dialogs.MatchCancelDialog.newInstance(matchCancelObject).showSafely(fragmentManager, MatchCancelDialog.class.getSimpleName());
        } else {
            // Current user canceled the match
            String message = "Match is cancelled! No need to show cancelled match dialog - Match is canceled by current user";
            LogHelper.logDebug("Dialogs", message);
            return false;
        }
    }

    public static boolean showMpFinishedDialog(FragmentManager fragmentManager, MatchFinishedObject matchFinishedObject) {
        return MatchFinishedDialog.newInstance(matchFinishedObject).showSafely(fragmentManager, MatchFinishedDialog.class.getSimpleName());
    }

    /**
     * The fragment is not null-checked; its child FragmentManager hosts the dialog, and the result
     * is logged before being returned.
     */
    public static boolean showInvitationDialog(Fragment fragment, MatchInviteObject matchInviteObject) {
        LogHelper.logDebug("Dialogs", "Show invitation dialog called!");
        boolean result = showMatchInviteDialog(fragment.getChildFragmentManager(), matchInviteObject);
        LogHelper.logDebug("Dialogs", "Show invitation dialog result: ! " + result);
        return result;
    }

    public static boolean showGameFinishedDialog(FragmentManager fragmentManager, String userId, GameObject gameObject,
                                                 MatchFinishedObject matchFinishedObject, boolean isImaginaryPlayer) {
        // isImaginaryPlayer is forwarded unchanged to the result dialog factory.
        return ResultDialogFragment.createWithGameResult(userId, gameObject, matchFinishedObject, isImaginaryPlayer)
                .showSafely(fragmentManager, ResultDialogFragment.class.getSimpleName());
    }

    public static boolean showGameDialog(FragmentManager fragmentManager, String userId, GameObject gameObject, com.telvevel.logocore.views.multiplayer.dialogs.ResultDialogFragment.ResultType resultType) {
        return ResultDialogFragment.createWithResultType(userId, gameObject, resultType)
                .showSafely(fragmentManager, com.telvevel.logocore.views.multiplayer.dialogs.ResultDialogFragment.class.getSimpleName());
    }

    public static void showOpponentMatchDialog(FragmentManager fragmentManager, OpponentMatch opponentMatch) {
        RematchDialog.newInstance(opponentMatch).showSafely(fragmentManager, RematchDialog.class.getSimpleName());
    }

    public static void showInfoDialog(FragmentManager fragmentManager) {
        RestartAppDialog.newInstance().showSafely(fragmentManager, RestartAppDialog.class.getSimpleName());
    }

    public static void showMpChallengeDialog(FragmentManager fragmentManager, String challengeMessage) {
        MessageDialog.newInstance(challengeMessage).showSafely(fragmentManager, MessageDialog.class.getSimpleName());
    }

    public static boolean showServerMessageDialog(FragmentManager fragmentManager, ServerMessage serverMessage) {
        return MessageDialog4.newInstance(serverMessage).showSafely(fragmentManager, MessageDialog4.class.getSimpleName());
    }

    /**
     * The listener is attached before showing, and the instance is returned under the tag
     * "logout".
     */
    public static ActionDialog2 showLogoutDialog(FragmentManager fragmentManager, ActionDialog2.ActionListener actionListener) {
        ActionDialog2 dialog = new ActionDialog2();
        dialog.setListener(actionListener);
        dialog.showSafely(fragmentManager, "logout");
        return dialog;
    }

    public static LoginDialog showMpLoginDialog(MPPlayFragment fragment) {
        // Same guard as showMpLoginFullDialog: null is returned when the fragment is missing or
        // not added.
        if (fragment == null || !fragment.isAdded()) {
            String message = "openMPLoginDialog: MPPlayFragment null or not added!";
            LogHelper.logErrorMessage("Dialogs", message);
            return null;
        }
        LoginDialog dialog = LoginDialog.newInstance();
        dialog.showSafely(fragment.getChildFragmentManager(), LoginDialog.class.getSimpleName());
        return dialog;
    }

    public static void showPermissionsDialog(FragmentManager fragmentManager, ArrayList<String> permissions) {
        // Registered under the same tag that showPermissionDialog uses for its
        // SessionExpiredDialog.
        FacebookPermissionDialog dialog = FacebookPermissionDialog.newInstance(permissions);
        dialog.showSafely(fragmentManager, FacebookPermissionDialog.class.getSimpleName());
    }

    public static void showImageCreditsDialog(FragmentManager fragmentManager, ArrayList<ImageCredits> credits, boolean isDailyLogo) {
        ImageCreditsDialog.newInstance(credits, isDailyLogo).showSafely(fragmentManager, "image_credits");
    }

    public static boolean showConfirmDialog(FragmentManager fragmentManager, boolean login) {
        // Shows an OfflineModeDialog built with the login flag and returns showSafely's result.
        return OfflineModeDialog.newInstance(login).showSafely(fragmentManager, OfflineModeDialog.TAG);
    }

    /**
     * findFragmentByTag returns null when the manager holds no fragment under that tag, so this is
     * true only for a registered one; shared tags match whichever variant is present.
     */
    public static boolean hasFragmentTag(String tag, FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        return (fragment != null);
    }
}
