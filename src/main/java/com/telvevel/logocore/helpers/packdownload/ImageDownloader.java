/*
 * Downloads one image with the shared OkHttp client and writes it to the path that
 * FileUtils.getCachePath gives for its URL. The outcome is reported through ImageCallback as a
 * success flag and an error code. downloadImage enqueues the request tagged with the caller's id,
 * so cancelRequestsByTag can later cancel queued and running calls for that id; cancelAllRequests
 * cancels every call on the client. Failures are logged, and most are sent to CrashReporter with
 * the URL and id attached. OkHttp runs enqueue callbacks on its worker threads, not the main
 * thread.
 */
package com.telvevel.logocore.helpers.packdownload;

import com.telvevel.logocore.helpers.FileUtils;
import com.telvevel.logocore.helpers.network.OkHttpProvider;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.LogHelper;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

public class ImageDownloader {

    public interface ImageCallback {
        void onResult(boolean success, int errorCode);
    }

    private static void saveResponseBody(String url, ResponseBody body) throws IOException {

        final String path = FileUtils.getCachePath(url);
        final String dir = FileUtils.getParentDir(path);

        // Directory creation is synchronized on ErrorMessages.class, so parallel downloads into
        // the same folder do not race between the isDirectory check and makeDirs.
        synchronized (ErrorMessages.class) {
            // create the parent folder if it is missing
            if (!FileUtils.isDirectory(dir)) {
                if (!FileUtils.makeDirs(dir)) {
                    throw new IOException("Image save directory could not be created: " + dir);
                }
            }
        }

        File file = new File(path);
        // The body is written to a .tmp file first and renamed only after a complete write, so the
        // final path never holds a partially written image. On a write error the temp file is
        // deleted and the exception is rethrown.
        File tmpFile = new File(path + ".tmp");

        BufferedSink sink = Okio.buffer(Okio.sink(tmpFile));
        try {
            sink.writeAll(body.source());
            sink.close();
        } catch (IOException e) {
            try {
                sink.close();
            } catch (IOException ignored) {
            }
            tmpFile.delete();
            throw e;
        }

        // renameTo returns false instead of throwing, so that failure is turned into an
        // IOException for the caller.
        if(! tmpFile.renameTo(file)){
            throw new IOException("Image file could not be moved to destination: " + file);
        }
    }

    protected static void downloadImage(String url, Object id, final ImageCallback callback)
    {
        // The id is kept as a string for crash reports, while the request tag stays the original
        // object, which cancelRequestsByTag compares with equals.
        final String packId = id + "";
        final OkHttpClient client = OkHttpProvider.getClient();
        final Request.Builder requestBuilder = new Request.Builder().url(url);
        requestBuilder.tag(id);
        final Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e)
            {
                LogHelper.logErrorMessage("PackDownloader.ImageDownloader", "Image Downloading Error: " + e.getMessage() + "| " + e.getClass() + " | Cause: " + e.getCause() + " | isCancelled: " + call.isCanceled());

                // Canceled Request (Before finish)
                if (call.isCanceled()) {
                    callback.onResult(false, 505);
                    return;
                }

                if (e instanceof SocketTimeoutException) {
                    // we are not reporting this error to Crash reporting library
                    callback.onResult(false, 502);
                } else {
                    reportDownloadError(e, packId, url);
                    callback.onResult(false, 501);
                }
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                // Any non-2xx status gives 503; a 404 only changes the reported message.
                if (!response.isSuccessful()) {
                    final int errorCode = response.code();
                    if (errorCode == 404) {
                        reportMessageError("Image download failed. Image not found!", packId, url);
                    } else {
                        reportMessageError("Image download failed. HTTP Error (Code: " + errorCode + ")", packId, url);
                    }
                    response.close();
                    callback.onResult(false, 503);
                    return;
                }

                final ResponseBody body = response.body();

                if (body == null) {
                    reportMessageError("Image download failed. Missing body!", packId, url);
                    callback.onResult(false, 501);
                    return;
                }

                // A missing Content-Type is accepted. Only a type other than image, such as
                // text/html, is rejected with 503.
                final MediaType mime = body.contentType();
                if (mime != null && !mime.type().equals("image")) {
                    reportMessageError("Image download failed. Invalid mime type: " + mime, packId, url);
                    response.close();
                    callback.onResult(false, 503);
                    return;
                }

                try {
                    saveResponseBody(url, body);
                    callback.onResult(true, 0);
                } catch (IOException e){
                    final long freeSpace = FileUtils.getFreeSpace();
                    // The flag is true when at least 26214400 bytes (25 MiB) are free. Below that,
                    // the report marks is_low_space true and the callback gets 504; otherwise it
                    // gets 506. For example, 10 MiB free gives 504.
                    final boolean isLowSpace = freeSpace >= 26214400L;
                    reportLowSpaceError(e, packId, url, !isLowSpace);
                    LogHelper.logError("PackDownloader.ImageDownloader", "Save Image failed", e);
                    if (!isLowSpace) {
                        callback.onResult(false, 504);
                    } else {
                        callback.onResult(false, 506);
                    }
                } finally {
                    // The response is closed after the save attempt, whether the save succeeded or
                    // threw.
                    response.close();
                }
            }
        });
    }

    protected static void cancelAllRequests() {
        OkHttpProvider.getClient().dispatcher().cancelAll();
    }

    /**
     * Calls still waiting in the queue and calls already running are scanned separately. Tags are
     * matched with equals, so an Integer id matches only another Integer of the same value, not
     * its string form.
     */
    protected static void cancelRequestsByTag(Object id) {
        final OkHttpClient client = OkHttpProvider.getClient();

        for (Call call: client.dispatcher().queuedCalls()) {
            Object tag = call.request().tag();
            if (tag != null && tag.equals(id)) {
                call.cancel();
            }
        }

        for (Call call: client.dispatcher().runningCalls()) {
            Object tag = call.request().tag();
            if (tag != null && tag.equals(id)) {
                call.cancel();
            }
        }
    }

    private static void reportMessageError(String message, final String packId, final String url) {
        final Exception e = new Exception(message);
        reportDownloadError(e, packId, url);
    }

    private static void reportDownloadError(Exception e, final String packId, final String url) {
        // Double-brace initialization: an anonymous CrashContext subclass whose initializer puts
        // the URL and the pack id.
        CrashReporter.CrashContext ctx = new CrashReporter.CrashContext() {{
                put("image_url", url);
                put("pack_id", packId);
        }};
        logAndReport(e, ctx);
    }

    private static void reportLowSpaceError(Exception e, final String packId, final String url, final boolean showMsg) {
        CrashReporter.CrashContext ctx = new CrashReporter.CrashContext() {{
                put("image_url", url);
                put("pack_id", packId);
                put("is_low_space", showMsg);
        }};
        logAndReport(e, ctx);
    }

    private static void logAndReport(Exception e, CrashReporter.CrashContext ctx) {
        // The message is logged only when present, but the exception is reported either way.
        if (e.getMessage() != null) {
            LogHelper.logErrorMessage("PackDownloader.ImageDownloader", e.getMessage());
        }
        CrashReporter.recordException(e, ctx);
    }
}
