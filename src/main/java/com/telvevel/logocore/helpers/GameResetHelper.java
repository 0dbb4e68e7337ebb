/*
 * Wipes a player's progress behind two confirmation dialogs and a blocking spinner. confirmReset
 * shows the first dialog, whose positive button leads to ResetConfirmListener, then to
 * ResetActionListener, and finally to resetAccount. resetAccount waits for DeviceInfo, then either
 * resets on the server and afterwards locally, or resets locally only. The work runs on the io
 * scheduler and its result is delivered on the main thread. Success relaunches the app and failure
 * shows an error dialog. The subscription is added to the caller's CompositeDisposable so the
 * caller can dispose it.
 */
package com.telvevel.logocore.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.engagement.MatchFlowController;
import com.telvevel.logocore.helpers.hints.HintManager;
import com.telvevel.logocore.helpers.network.NetworkService;
import com.telvevel.logocore.helpers.network.RetrofitProvider;
import com.telvevel.logocore.models.DeviceInfo;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.ApiEndpoints;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.BackgroundTaskObserver;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameResetHelper {

    static void resetAccount(Activity activity, CompositeDisposable callback) {

        // The spinner is shown before DeviceInfo arrives, so each exit below dismisses it: the
        // offline early return, onComplete and onError.
        final ProgressDialog progressDialog = createProgressDialog(activity);

        DeviceInfo.getInstance(deviceInfo -> {
            Observable<Object> observable;

            // Signed-in accounts, including guest sessions with a token, need the server-side
            // reset; others only clear local data.
            if (isSignedIn()) {

                if (!AppUtils.isNetworkAvailable()) {
                    DialogHelper.showInfo(activity, ResourcesHelper.getString(R.string.q2));
                    dismissDialog(progressDialog);
                    return;
                }
                // The server call is flatMapped into the local wipe, so local data is cleared only
                // after the server call emits a response.
                observable = resetFromServer(activity, deviceInfo);
            } else {
                observable = resetAccountFromDevice(activity);
            }

            BackgroundTaskObserver<Object> backgroundTaskObserver = new BackgroundTaskObserver<Object>() {
                @Override
                public void onComplete() {
                    super.onComplete();
                    LogHelper.logDebug("GameResetHelper", "onComplete called!");
                    dismissDialog(progressDialog);
                    // Relaunching rebuilds every screen from the freshly cleared state.
                    restartApp(activity);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dismissDialog(progressDialog);
                    showResetError(activity);
                }
            };

            observable
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeWith(backgroundTaskObserver);

            callback.add(backgroundTaskObserver);
        });
    }

    /**
     * Nothing runs until subscription; when used from resetAccount, this executes on the io
     * thread. The Observable emits no items, only completion. An exception in any step is recorded
     * and emitted as an error, and the remaining steps are skipped.
     */
    public static Observable<Object> resetAccountFromDevice(final Context context) {
        return Observable.create((ObservableOnSubscribe<Object>) emitter -> {

            LogHelper.logDebug("GameResetHelper", "resetUserAccountFromDevice called!");

            try {

                GameData.getInstance().reset();
                User.getInstance().reset();
                HintManager.clearPreferences(context);
                GamePrefs.clearLastSyncedTimes();
                GamePrefs.clearDailyChallengeData();
                // Only multiple-choice mode also clears stored pack and logo data.
                if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                    GamePrefs.clearPacks();
                    GamePrefs.clearLogos();
                }

                // Clears the last-opened pack for every pack type, keyed by the type's tid rather
                // than the map key.
                LinkedHashMap<Integer, PackType> typeList = Game.packTypesViewModel.getTypeList();
                for (Integer uid : typeList.keySet()) {
                    GamePrefs.clearLastPackOpened(typeList.get(uid).getTid());
                }

                // The achievement detector is reinitialized only when the context implements
                // DetectorHolder; otherwise its in-memory state is left untouched.
                AchievementDetector detector = getResetHost(context);

                if (detector != null) {
                    detector.initState();
                }

                emitter.onComplete();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                emitter.onError(ex);
            }
        });
    }

    public static void restartApp(Context context) {
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK together with CLEAR_TASK discards the current task, so no old activity survives
        // with pre-reset state.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(mStartActivity);
    }

    private static void showErrorDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.l4)
                .setMessage(R.string.k4)
                .setCancelable(false)
                .setNeutralButton(R.string.j4, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    private static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.n4));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Non-cancelable and indeterminate, so the user cannot interact until a callback dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        return progressDialog;
    }

    static void showResetError(Context context) {
        showErrorDialog(context);
    }

    private static void dismissDialog(ProgressDialog progressDialog) {
        // The isShowing check makes repeated calls do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static void confirmReset(final FragmentActivity activity, CompositeDisposable callback) {

        // A linked Facebook account with no network shows the network dialog and skips
        // confirmation entirely.
        if (hasFacebookAccount() && !AppUtils.isNetworkAvailable()) {
            com.telvevel.logocore.views.dialogs.DialogHelper.showNetworkDialog(activity.getSupportFragmentManager());
            return;
        }

        // The first placeholder becomes extra text only when a Facebook account is linked, and
        // otherwise is removed.
        String message = activity.getString(R.string.m4)
                .replace("[and_fb_acounnt]", hasFacebookAccount() ? activity.getString(R.string.e4) : "")
                .replace("[pack_object_plural_lower]", ResourcesHelper.getString(R.string.w3));
        String positiveText = String.format(ResourcesHelper.getString(R.string.p4), ResourcesHelper.getString(R.string.v3));

        new AlertDialog.Builder(activity)
                .setTitle(R.string.q4)
                .setMessage(message)
                .setPositiveButton(positiveText, new ResetConfirmListener(activity, callback))
                .setNegativeButton(R.string.o4, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    private static AchievementDetector getResetHost(Context context) {
        AchievementDetector detector = null;

        // Only an activity or context that implements DetectorHolder yields a detector; any other
        // context gives null.
        if (context instanceof AchievementDetector.DetectorHolder) {
            detector = ((AchievementDetector.DetectorHolder)context).getDetector();
        }

        return detector;
    }

    /**
     * True for any logged-in provider, or for a guest session that has a stored token.
     */
    private static boolean isSignedIn() {
        if (AuthHelper.isAnyLoggedIn()) {
            return true;
        }

        return UserSessionManager.isGuestSession();
    }

    /**
     * Sends a JSON body with authToken and the device description as a nested JSONObject. The
     * response content is only logged before the local reset runs.
     */
    private static Observable<Object> resetFromServer(final Context context, DeviceInfo deviceInfo) {
        Map<String, Object> map = new androidx.collection.ArrayMap<>();
        map.put("authToken", GamePrefs.getAuthToken());
        map.put("device", deviceInfo.toJsonObject());

        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), (new JSONObject(map)).toString());

        return RetrofitProvider.getRetrofit().create(NetworkService.class)
                .resetUserAccountFromServer(ApiEndpoints.gameDataResetUrl, body).flatMap(new Function<Object, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Object o) {
                        LogHelper.logDebug("GameResetHelper", "Reset UserAccount call response: " + o);

                        return resetAccountFromDevice(context);
                    }
                });
    }

    private static boolean hasFacebookAccount() {
        return MatchFlowController.isLoggedIn() && MatchFlowController.getCurrentUser() != null;
    }
}
