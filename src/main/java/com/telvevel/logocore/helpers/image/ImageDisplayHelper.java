package com.telvevel.logocore.helpers.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.telvevel.logocore.helpers.FileUtils;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.LogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * Helper class for displaying images with error handling and a retry mechanism.
 */
public class ImageDisplayHelper {
    
    private static final String TAG = "ImageDisplayHelper";

    /**
     * Display an image from the given URL with default retry logic.
     *
     * @param imageUrl String The image URL.
     */
    public static void displayImage(final String imageUrl, final ImageView imageView,
                                    ImageSize targetSize) {
        // Starts at zero retries, so a decoding failure gets exactly one cache-clearing retry.
        displayImage(imageUrl, imageView, targetSize, 0);
    }

    /**
     * Display an image from the given URL with retry logic.
     *
     * @param imageUrl   String The image URL.
     * @param retryCount int The retry count.
     */
    public static void displayImage(final String imageUrl, final ImageView imageView,
                                    ImageSize targetSize, final int retryCount) {

        // The started and cancelled listener callbacks only write debug logs. All failure handling lives
        // in onLoadingFailed.
        ImageLoader.getInstance().displayImage(imageUrl, new ImageViewAware(imageView),
                null, targetSize,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        LogHelper.logDebug(TAG, "Loading Started: " + imageUri);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        LogHelper.logDebug(TAG, "Loading Cancelled: " + imageUri);
                    }

                    @Override
                    public void onLoadingFailed(final String failedImageUrl, View view,
                                      final FailReason failReason) {

                        LogHelper.logErrorMessage(TAG, "Loading Failed: " + failedImageUrl);
                        LogHelper.logErrorMessage(TAG, "Retry Attempt: " + retryCount);
                        LogHelper.logErrorMessage(TAG, String.valueOf(failReason.getCause()));
                        LogHelper.logErrorMessage(TAG, String.valueOf(failReason.getType()));

                        boolean isReProcessed = false;

                        // On a decoding error, delete the cached file and retry the image loading once
                        if (failReason.getType() == FailReason.FailType.DECODING_ERROR && retryCount < 1) {
                            // retryCount < 1 caps this at a single retry. The recursive call
                            // passes retryCount + 1, so a second decoding failure is only
                            // reported.
                            String cacheImagePath = FileUtils.getCachePath(failedImageUrl);
                            File imageFile = new File(cacheImagePath);

                            // A retry starts only if delete returns true. If the cached file can't
                            // be deleted, no retry is made and isReProcessed stays false.
                            if (imageFile.delete()) {
                                isReProcessed = true;
                                // Retry the image loading
                                displayImage(failedImageUrl, imageView, targetSize,
                                        retryCount + 1);
                            }
                        }

                        LogHelper.logErrorMessage(TAG, "Image Retried: "
                                + isReProcessed);

                        // Effectively-final copy so the anonymous CrashContext initializer can
                        // capture it. isReProcessed itself is reassigned above.
                        boolean finalIsReProcessed = isReProcessed;
                        // Report the failure details
                        CrashReporter.recordException(new Exception("Image loading failed"), new CrashReporter.CrashContext() {{
                            // Every failure is reported, including the first one that triggers a
                            // retry. image_retry_successful only means a retry was started, not
                            // that the image loaded.
                            put("image_url", failedImageUrl);
                            put("image_error_cause", String.valueOf(failReason.getCause()));
                            put("image_retry_attempt", retryCount);
                            put("image_retry_successful", finalIsReProcessed);
                        }});
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        LogHelper.logDebug(TAG, "Loading Completed: " + imageUri);
                    }
                }, null);
    }

}
