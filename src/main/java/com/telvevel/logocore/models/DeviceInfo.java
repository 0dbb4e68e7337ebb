/*
 * Collects device and app details into one shared object that is later turned into JSON, and fills
 * in the advertising ID and push token asynchronously. getInstance builds the object once from
 * build, locale and stored values. It then starts a Firebase token refresh that later overwrites
 * the token, and either completes at once with a saved advertising ID or waits for
 * getAdvertisingId, which queries Play services on a background AsyncTask. Later calls reuse the
 * object and only refresh its timestamp. All state is static and both entry points are
 * synchronized on the class.
 */
package com.telvevel.logocore.models;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.telvevel.logocore.helpers.GsonHelper;
import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.helpers.network.MultiplayerService;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.MPPreferences;

import app.resources.CrashSafeApplication;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    /**
     * Kept so a new request can tell whether a lookup is still running; each request that starts a
     * new task replaces it.
     */
    private static AsyncTask<Void, Void, String> getAdvertisingIdTask;

    /**
     * Shared object handed to every getInstance callback; it is assigned before its asynchronous
     * fields are filled.
     */
    private static DeviceInfo instance = null;

    private String advertisingId;
    private String appVersion;
    private String deviceName;
    private String fcmToken;

    private String language;
    private String locale;
    private String osVersion;
    private String platform;

    /**
     * Seconds since the epoch, narrowed to int, refreshed on every getInstance call and again when
     * the advertising ID arrives.
     */
    private int time;

    /**
     * Only one lookup runs at a time: while a task is RUNNING the listener gets an empty string at
     * once instead of waiting. A task that is still PENDING does not count as running, so a second
     * task can start in that window. As with any AsyncTask, execute must be called from the main
     * thread, and the listener is called on the main thread from onPostExecute.
     */
    public synchronized static void getAdvertisingId(GetIdCallback listener) {
        if (getAdvertisingIdTask != null && getAdvertisingIdTask.getStatus() == AsyncTask.Status.RUNNING) {
            if (listener != null)
                listener.onSuccess("");
            return;
        }

        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void,String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                // Any failure to reach Play services leaves adInfo null, and the
                // NullPointerException from getId below is also caught, so the task yields null
                // instead of failing.
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(CrashSafeApplication.getAppContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String advertId = null;
                try{
                    advertId = adInfo.getId();
                }catch(Exception e){
                    e.printStackTrace();
                }

                return advertId;
            }

            @Override
            protected void onPostExecute(String advertId)
            {
                if (listener != null)
                    listener.onSuccess(advertId);
            }

        };
        getAdvertisingIdTask = asyncTask;

        getAdvertisingIdTask.execute();
    }

    /**
     * The callback fires synchronously when the object already exists or a saved advertising ID is
     * found. Otherwise it fires later on the main thread once the lookup finishes, and if the
     * lookup yields null it is never called.
     */
    public synchronized static void getInstance(final GetDeviceInfoCallback callback) {
        if (instance == null) {
            Locale locale = Locale.getDefault();

            instance = new DeviceInfo();

            instance.setPlatform("android");
            instance.setDeviceName(Build.MODEL);
            instance.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));
            instance.setAppVersion(String.valueOf(AppInfo.getInstance().getVersionCode()));

            // String.valueOf gives the locale's full form, for example en_US, while the next line
            // keeps only the language code, for example en.
            instance.setLocale(String.valueOf(locale));
            instance.setLanguage(String.valueOf(locale.getLanguage()));

            // Use the stored FCM token for now; it is replaced once the updated token is received.
            instance.setFcmToken(MPPreferences.getFcmToken());

            // Dividing milliseconds by 1000 gives whole seconds: 1,700,000,123,456 ms becomes
            // 1,700,000,123, which still fits in an int.
            long currentTimeSeconds = System.currentTimeMillis() / 1000;
            instance.setTime((int) currentTimeSeconds);

            // Send the requests for tokens
            getUpdatedFCMToken(new GetDeviceTokenListener() {
                @Override
                public void onTokenReceived(String newFCMToken) {
                    LogHelper.logDebug(MultiplayerService.TAG, "Updated FCM Token: " + newFCMToken);
                    MPPreferences.saveFcmToken(newFCMToken);

                    // The token may arrive after the callback has already received the object, so
                    // the update lands on that same object and on the saved preference.
                    if (instance != null) {
                        instance.setFcmToken(newFCMToken);
                    }
                }
            });

            // A previously saved ID skips the background lookup; a missing or empty value falls
            // through to getAdvertisingId.
            String advertId = GamePrefs.getAdvertisingId();
            if (!TextUtils.isEmpty(advertId)) {
                instance.setAdvertisingId(advertId);
                if (callback != null)
                    callback.onComplete(instance);
            } else {
                getAdvertisingId(new GetIdCallback() {
                    @Override
                    public void onSuccess(String advertId) {
                        // A null result from a failed lookup is neither saved nor reported, so the
                        // callback is not called in that case.
                        if (advertId != null) {
                            GamePrefs.setAdvertisingId(advertId);
                            instance.setAdvertisingId(advertId);

                            // The timestamp is refreshed because the lookup can finish well after
                            // the object was created.
                            long currentTimeSeconds = System.currentTimeMillis() / 1000;
                            instance.setTime((int) currentTimeSeconds);

                            if (callback != null)
                                callback.onComplete(instance);
                        }
                    }
                });
            }
        } else {

            // The object already exists, and its advertising ID or token may still be pending, so
            // only the timestamp is renewed before it is handed back.
            long currentTimeSeconds = System.currentTimeMillis() / 1000;
            instance.setTime((int) currentTimeSeconds);

            if (callback != null)
                callback.onComplete(instance);
        }
    }

    //// Interface to retrieve the FCM Token asynchronously
    public interface GetDeviceTokenListener {
        void onTokenReceived(String newToken);
    }

    /**
     * Asks Firebase for the current instance ID result and passes its token to the listener on
     * success. Failed tasks and empty tokens are dropped silently, so the listener may never be
     * called. The time from request to completion is logged in milliseconds.
     */
    private static void getUpdatedFCMToken(final GetDeviceTokenListener listener) {
        final long time = System.currentTimeMillis();

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        long now = System.currentTimeMillis();
                        long diff = now - time;
                        LogHelper.logDebug(MultiplayerService.TAG, "Total time to get Firebase token: " + diff + " ms");

                        if (!task.isSuccessful()) {
                            return;
                        }
                        String newFCMToken = task.getResult().getToken();
                        if (!TextUtils.isEmpty(newFCMToken))
                            listener.onTokenReceived(newFCMToken);
                    }
                });
    }

    private static String getUserCountry() {
        TelephonyManager tm = (TelephonyManager) CrashSafeApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getNetworkCountryIso();
        }
        return "";
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * Serializes the shared instance through GsonHelper and parses the result again as a
     * JSONObject; a parse failure is printed and null is returned.
     */
    public JSONObject toJsonObject() {
        try {
            String jsonString = GsonHelper.toJson(instance);
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same serialization as toJsonObject, but a null result becomes an empty string, so
     * callers always get a non-null value.
     */
    public String toJsonString() {
        String jsonString = GsonHelper.toJson(instance);
        if (jsonString == null) {
            jsonString = "";
        }
        return jsonString;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public interface GetDeviceInfoCallback {
        void onComplete(DeviceInfo deviceInfo);
    }

    /**
     * Receives null when the lookup failed, and an empty string when another lookup was already
     * running.
     */
    public interface GetIdCallback {
        void onSuccess(String advertisingId);
    }
}
