package com.telvevel.logocore.utils;

import android.util.Log;

import com.telvevel.logocore.helpers.FileUtils;
import com.telvevel.logocore.helpers.appinfo.AppInfo;

/**
 * Generates file name for image depending on its url.<br>
 * The name is the cache path relative to the cache directory. If the save directory
 * can't be created, the url's hash code is used instead.
 */
public class LogoImageFileNameGenerator implements com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator {

    /**
     * The file name is the cache path minus the cache directory prefix. When the directory can't
     * be created, the url's hash code is used as the name instead.
     */
    @Override
    public String generate(String url) {
        String filePath = FileUtils.getCachePath(url);
        String dir = FileUtils.getParentDir(filePath);

        if (!FileUtils.isDirectory(dir) && !FileUtils.makeDirs(dir)) {
            Log.e("LogoImageFileNameGene",
                    "Logo image save directory could not be created! Using hashCode() is file name!");
            return String.valueOf(url.hashCode());
        } else {
            // Relies on getCachePath returning a path that starts with getCacheDir(), so only the
            // relative part is kept.
            String fileName = filePath.substring(AppInfo.getInstance().getCacheDir().length());

            return fileName;
        }
    }
}
