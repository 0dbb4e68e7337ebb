/*
 * Turns failed Retrofit calls into a message for an AuthManager.ResultCallback. An error body is
 * read as text, logged and parsed with GsonHelper into the Error model. An error whose action is
 * reauth and whose code the switch takes starts a new login or a permission dialog instead, and
 * then the callback is not called. Otherwise onError gets the body's friendly message, or a string
 * chosen by HTTP status or exception type, with the generic error string as the last fallback.
 */
package com.telvevel.logocore.helpers.network;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.telvevel.logocore.helpers.AuthHelper;
import com.telvevel.logocore.helpers.GsonHelper;
import com.telvevel.logocore.helpers.UserSessionManager;
import com.telvevel.logocore.helpers.engagement.ActionHost;
import com.telvevel.logocore.helpers.engagement.MatchFlowController;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.views.BaseActivity;
import com.telvevel.logocore.views.dialogs.DialogHelper;

import com.telvevel.logocore.R;

import java.io.IOException;
import java.net.ConnectException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

public class NetworkErrorHandler {
    /**
     * When the body cannot be parsed, the callback gets the generic error message.
     */
    public static void handleErrorResponse(Context context, Response errorResponse, AuthManager.ResultCallback apiCallback) {
        com.telvevel.logocore.models.Error errorData = parseErrorBody(errorResponse);
        handleApiError(context, errorData, apiCallback);
    }

    // Maps a failed request to a user facing message and passes it to the callback
    public static void showNetworkError(
            Context context,
            Throwable throwable,
            AuthManager.ResultCallback apiCallback) {

        String errorString = ResourcesHelper.getString(R.string.errorGeneric);

        // Any throwable that is neither HttpException nor ConnectException keeps the generic message set
        // above.
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            Response response = httpException.response();

            // An error body with a friendly message takes precedence
            if (response != null) {
                // Reading the body consumes it, as an OkHttp response body can be read only once.
                com.telvevel.logocore.models.Error errorData = parseErrorBody(response);
                if (errorData != null && !TextUtils.isEmpty(errorData.getFriendlyMessage())) {
                    // A body that parses but has no friendly message is set aside and the status
                    // code decides the text, so its action is not acted on here.
                    handleApiError(context, errorData, apiCallback);
                    return;
                }
            }

            // Reached when the body is missing, unparsable or has no friendly message: 404 gives
            // errorRequestFailed, 401 errorUnauthorized, 500 errorServer, and 502 falls to the
            // default errorHttp.
            errorString = switch (httpException.code()) {
                case 400 -> {
                    httpException.response();
                    yield ResourcesHelper.getString(R.string.errorRequestFailed);
                }
                case 401 -> ResourcesHelper.getString(R.string.errorUnauthorized);
                case 403, 404 -> {
                    httpException.response();
                    yield ResourcesHelper.getString(R.string.errorRequestFailed);
                }
                case 500 -> ResourcesHelper.getString(R.string.errorServer);
                default -> ResourcesHelper.getString(R.string.errorHttp);
            };
        } else if (throwable instanceof ConnectException) {
            errorString = ResourcesHelper.getString(R.string.errorNoConnection);
        }

        LogHelper.logErrorMessage(AuthManager.TAG, "Error: " + throwable.getMessage());
        LogHelper.logErrorMessage(AuthManager.TAG, "Error: " + throwable.getCause());
        LogHelper.logErrorMessage(AuthManager.TAG, "Error: " + throwable.getLocalizedMessage());
        LogHelper.logErrorMessage(AuthManager.TAG, "Error: " + throwable.getStackTrace().toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LogHelper.logErrorMessage(AuthManager.TAG, "Error: " + new Throwable[0].toString());
        }

        // With a null callback the error is only logged.
        if (apiCallback != null) {
            apiCallback.onError(errorString);
        }
    }

    /**
     * Returns null when errorBody() gives no body or reading it throws IOException. The raw text is logged
     * before it is parsed.
     */
    private static com.telvevel.logocore.models.Error parseErrorBody(Response errorResponse) {
        ResponseBody errorBody = errorResponse.errorBody();
        if (errorBody != null) {
            try {
                String errorData = errorBody.string();
                LogHelper.logErrorMessage(AuthManager.TAG, "Error data: " + errorData);
                return GsonHelper.fromJson(errorData, com.telvevel.logocore.models.Error.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static void handleApiError(
            Context context,
            com.telvevel.logocore.models.Error errorData,
            AuthManager.ResultCallback apiCallback) {

        // A null error is reported to the callback with the generic message.
        if (errorData == null) {
            if (apiCallback != null) {
                apiCallback.onError(ResourcesHelper.getString(R.string.errorGeneric));
            }
            return;
        }

        // isHandled stays false for any action other than reauth and for reauth codes the switch
        // does not take, so the friendly message reaches the callback.
        boolean isHandled = false;
        String action = errorData.getAction();

        if ("reauth".equals(action)) {
            isHandled = handleReauthAction(context, errorData);
        }

        // Show friendly message if not handled
        if (!isHandled) {
            String friendlyMessage = errorData.getFriendlyMessage();
            if (TextUtils.isEmpty(friendlyMessage)) {
                friendlyMessage = ResourcesHelper.getString(R.string.errorGeneric);
            }
            if (apiCallback != null) {
                LogHelper.logErrorMessage("OkHttp", friendlyMessage);
                apiCallback.onError(friendlyMessage);
            }
        }
    }

    private static boolean handleReauthAction(Context context, com.telvevel.logocore.models.Error errorData) {
        int errorCode = errorData.getCode();

        // Codes 161 and 201 pick a login path by the provider that is signed in; 204 refreshes the
        // token with false and asks for the facebook permission. Each returns true only for a live
        // BaseActivity; otherwise it breaks out and returns false.
        switch (errorCode) {
            case 161:
            case 201:
                // True is returned even when the login is skipped because a host is null or an
                // auth is already in progress, so the callback hears nothing either way.
                if (context instanceof BaseActivity && isActivityAlive(context)) {
                    if (AuthHelper.isFacebookLoggedIn()) {
                        // The context is cast to each host interface without a check, so the
                        // activity must implement MatchFlowHost, ActionHostProvider and
                        // SessionHolder for the paths it can reach.
                        MatchFlowController.MatchFlowHost matchFlowHost = (MatchFlowController.MatchFlowHost) context;
                        MatchFlowController matchFlowController = matchFlowHost.getMatchFlowController();
                        if(matchFlowController != null && !AuthManager.getInstance().isAuthInProgress()) {
                            // clearSession runs only right before a login call, never when the
                            // login is skipped.
                            clearSession();
                            matchFlowController.login(false);
                        }
                    } else if (AuthHelper.isGoogleLoggedIn()) {
                        ActionHost actionHost = ((ActionHost.ActionHostProvider) context).getActionHost();
                        if(actionHost != null && !AuthManager.getInstance().isAuthInProgress()) {
                            clearSession();
                            actionHost.login(false);
                        }
                    } else {
                        UserSessionManager userSession = ((UserSessionManager.SessionHolder) context).getUserSession();
                        if (userSession != null && !AuthManager.getInstance().isAuthInProgress()) {
                            clearSession();
                            userSession.loginAsGuest(false);
                        }
                    }
                    return true;
                }
                break;
            case 204:
                if (context instanceof BaseActivity && isActivityAlive(context)) {
                    ((AuthHelper.AuthHelperProvider) context).getAuthHelper().updateAuthToken(false);
                    DialogHelper.showPermissionDialog(((BaseActivity) context).getSupportFragmentManager(), "facebook");
                    return true;
                }
                break;
        }
        return false;
    }

    private static void clearSession() {
        // A non-empty token is saved as the previous user's token before the current one is
        // cleared; with an empty token only the clear happens.
        String authToken = GamePrefs.getAuthToken();
        if(!authToken.isEmpty()) {
            GamePrefs.setPreviousUserAuthToken(authToken);
        }
        GamePrefs.clearAuthToken();
    }

    // True while the context is an activity that is neither finishing nor destroyed
    public static boolean isActivityAlive(Context context) {
        if (context instanceof Activity) {
            // isDestroyed exists only from API 17, JELLY_BEAN_MR1, so older devices check
            // isFinishing alone.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    ? !((Activity)context).isFinishing() && !((Activity)context).isDestroyed()
                    : !((Activity)context).isFinishing();
        }
        return false;
    }
}
