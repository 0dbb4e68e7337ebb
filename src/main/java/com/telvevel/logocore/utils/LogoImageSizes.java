package com.telvevel.logocore.utils;

import android.graphics.Point;

import com.telvevel.logocore.models.Config;

/** Helper class to retrieve image sizes */
public class LogoImageSizes {

    /** Thumbnail logo image size */
    public static final g.j.a.b.j.e_2 thumbSize;

    /** Large logo image size */
    public static final g.j.a.b.j.e_2 largeSize;

    /** Extra large logo image size */
    public static final g.j.a.b.j.e_2 xlargeSize;

    static {
        // Built once when the class loads, so Config sizes must be set before first use and later
        // changes aren't picked up.
        Point thumb = Config.logo_image_size_thumb;
        thumbSize = new g.j.a.b.j.e_2(thumb.x, thumb.y);
        Point large = Config.logo_image_size_large;
        largeSize = new g.j.a.b.j.e_2(large.x, large.y);
        Point xlarge = Config.logo_image_size_xlarge;
        xlargeSize = new g.j.a.b.j.e_2(xlarge.x, xlarge.y);
    }

}
