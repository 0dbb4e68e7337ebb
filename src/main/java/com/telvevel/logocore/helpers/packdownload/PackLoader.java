/*
 * Makes sure a pack's images are available before continuing, calling
 * CompletionListener.onComplete either at once or after a download shown with a progress dialog.
 * loadPack asks ErrorMessages.getImageDownloadInfo about the pack's images, and a first value of 0
 * finishes immediately. Otherwise it passes the same info to a download with value 10 once
 * AppUtils.runIfOnline runs its callback. Download callbacks are moved to the UI thread with
 * runOnUiThread before they touch the dialog or the listener.
 */
package com.telvevel.logocore.helpers.packdownload;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.views.dialogs.DialogHelper;
import com.telvevel.logocore.views.dialogs.ProgressDialog2;

import com.telvevel.logocore.R;

public class PackLoader {

    public interface CompletionListener {
        void onComplete();
    }

    private static void showErrorDialog(@NonNull final Activity activity, int errorCode) {
        // Errors arrive later, and by then the activity may be finishing, so the dialog is skipped
        // in that case.
        if (!AppUtils.isActivityAlive(activity)) return;

        // Back and outside taps cannot close the dialog; only its neutral button does.
        new AlertDialog.Builder(activity)
                .setTitle(ErrorMessages.getTitle(errorCode))
                .setMessage(ErrorMessages.getMessage(errorCode))
                .setCancelable(false)
                .setNeutralButton(R.string.dismissLabel, (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    public static void loadPack(final FragmentActivity activity, final Pack pack, final CompletionListener listener)
    {
        CrashReporter.logBreadcrumb("PacksFragment", "loadPack");

        // get error info
        final Pair errorInfo = ErrorMessages.getImageDownloadInfo(Game.logos.getAllPackImages(pack));
        // The Pair is raw, so its first value is cast to Integer, and a null first value would
        // throw during unboxing.
        final int cm = (Integer) errorInfo.first;
        if (cm == 0) {
            listener.onComplete();
            return;
        }

        // download pack
        if (activity != null) {

            AppUtils.runIfOnline(activity, new AppUtils.VoidCallback() {
                @Override
                public void call() {
                    final ProgressDialog2 progressDialog = DialogHelper.showProgressDialog(activity.getSupportFragmentManager());

                    ErrorMessages.getInstance().download(pack, 10, errorInfo, new ErrorMessages.Callbacks() {

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onComplete()
                        {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismissIfShowing();
                                    listener.onComplete();
                                }
                            });
                        }

                        @Override
                        public void onProgress(final int percentage) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.setProgress(percentage);
                                }
                            });
                        }

                        @Override
                        public void onError(final int error) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismissIfShowing();
                                    showErrorDialog(activity, error);
                                }
                            });
                        }

                        @Override
                        public void onToggle(boolean isRunning) {
                            // A toggle only dismisses the dialog, whatever the value of isRunning.
                            activity.runOnUiThread(progressDialog::dismissIfShowing);
                        }
                    });
                }
            });
        }
    }
}
