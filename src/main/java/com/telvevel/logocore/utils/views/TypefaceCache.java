/*
 * Caches Typefaces loaded from app assets by file name, so repeat requests reuse the loaded
 * object. A failed load returns null and is not stored, so the next call tries again.
 */
package com.telvevel.logocore.utils.views;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

class TypefaceCache {
    private static Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface loadTypeface(String fontName, Context context) {
        Typeface tf = cache.get(fontName);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (Exception e) {
                return null;
            }
            cache.put(fontName, tf);
        }
        return tf;
    }
}
