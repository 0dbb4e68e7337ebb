/*
 * Holds the thumbnail, large and extra-large logo sizes as ImageSize constants, read from Config
 * once when the class is first loaded.
 */
package com.telvevel.utils;

import com.telvevel.models.Config;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class LogoImageSize
{
	public static final ImageSize THUMB = new ImageSize(Config.logo_image_size_thumb.x, Config.logo_image_size_thumb.y);
	public static final ImageSize LARGE = new ImageSize(Config.logo_image_size_large.x, Config.logo_image_size_large.y);
	public static final ImageSize XLARGE = new ImageSize(Config.logo_image_size_xlarge.x, Config.logo_image_size_xlarge.y);
}
