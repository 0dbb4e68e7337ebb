package com.telvevel.logocore.helpers;

import android.content.Context;
import android.text.TextUtils;

import g.j.a.b.m.a;
import g.j.a.b.m.b;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class PrepackagedImageLoader extends a {

    public PrepackagedImageLoader(Context context) {
        super(context);
    }

    // Serves CDN images from the bundled assets when a prepackaged copy exists
    @Override
    public InputStream a(String uri, Object extra) throws IOException {

        InputStream inputStream;

        // Only HTTP and HTTPS URIs are checked for a bundled copy. Other schemes go straight to
        // the superclass.
        switch (b.a.d(uri)) {
            case HTTP:
            case HTTPS:

                String name = FileUtils.getPrepackagedPath(uri);


                HashMap<String, Boolean> paths = AssetPathCache.getInstance().getAssetPaths();

                // A bundled copy is used only when the derived path is listed in AssetPathCache.
                // Otherwise the original URI goes to g.
                if (!TextUtils.isEmpty(name) && paths.containsKey(name)) {
                    name = "assets://" + name;
                    inputStream = c(name, extra);
                } else {
                    inputStream = g(uri, extra);
                }
                break;

            default:
                inputStream = super.a(uri, extra);
                break;
        }

        return inputStream;
    }

}
