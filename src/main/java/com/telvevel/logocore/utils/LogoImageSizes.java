/*
 * Converts the thumbnail, large and extra large logo sizes from Config points into image loader
 * ImageSize constants, built once when the class is first loaded.
 */
package com.telvevel.logocore.utils;

import android.graphics.Point;

import com.telvevel.logocore.models.Config;

/** Helper class to retrieve image sizes */
public class LogoImageSizes {

    /** Thumbnail logo image size */
    public static final com.nostra13.universalimageloader.core.assist.ImageSize thumbSize;

    /** Large logo image size */
    public static final com.nostra13.universalimageloader.core.assist.ImageSize largeSize;

    /** Extra large logo image size */
    public static final com.nostra13.universalimageloader.core.assist.ImageSize xlargeSize;

    static {
        // Point x becomes the width and y the height; the numbers are copied at class
        // initialization, so later changes to the Config points are not seen here.
        Point thumb = Config.logo_image_size_thumb;
        thumbSize = new com.nostra13.universalimageloader.core.assist.ImageSize(thumb.x, thumb.y);
        Point large = Config.logo_image_size_large;
        largeSize = new com.nostra13.universalimageloader.core.assist.ImageSize(large.x, large.y);
        Point xlarge = Config.logo_image_size_xlarge;
        xlargeSize = new com.nostra13.universalimageloader.core.assist.ImageSize(xlarge.x, xlarge.y);
    }

}
