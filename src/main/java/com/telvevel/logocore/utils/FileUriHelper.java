/*
 * Turns a File into a shareable content Uri through FileProvider. It uses the authority
 * "<application_id>.provider", which must match the provider declared for the app.
 */
package com.telvevel.logocore.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.telvevel.logocore.models.Config;

import java.io.File;

public class FileUriHelper {

    /**
     * Get a URI for the file through the FileProvider. Manage exceptions.
     * @return null in case of error
     */
    @Nullable
    public static Uri getUriForFile(@NonNull Context context, File file) {
        final String authority = Config.application_id + ".provider";
        try {
            Uri result = FileProvider.getUriForFile(context, authority, file);
            return result;
        }
        catch (IllegalArgumentException e) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return Uri.fromFile(file);
            }
        }

        return null;
    }

}
