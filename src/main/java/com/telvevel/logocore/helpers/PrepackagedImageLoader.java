/*
 * Image downloader for Universal Image Loader. For http and https URIs it serves a bundled asset
 * copy when one is listed, and downloads from the network otherwise. All other schemes are handled
 * by the base downloader unchanged.
 */
package com.telvevel.logocore.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class PrepackagedImageLoader extends BaseImageDownloader {

    public PrepackagedImageLoader(Context context) {
        super(context);
    }

    // Serves CDN images from the bundled assets when a prepackaged copy exists
    @Override
    public InputStream getStream(String uri, Object extra) throws IOException {

        InputStream inputStream;

        switch (ImageDownloader.Scheme.ofUri(uri)) {
            case HTTP:
            case HTTPS:

                String name = FileUtils.getPrepackagedPath(uri);


                HashMap<String, Boolean> paths = AssetPathCache.getInstance().getAssetPaths();

                // An empty name means the URL is not under the CDN; a listed copy must also be a
                // key in AssetPathCache.
                if (!TextUtils.isEmpty(name) && paths.containsKey(name)) {
                    name = "assets://" + name;
                    inputStream = getStreamFromAssets(name, extra);
                } else {
                    inputStream = getStreamFromNetwork(uri, extra);
                }
                break;

            default:
                inputStream = super.getStream(uri, extra);
                break;
        }

        return inputStream;
    }

}
