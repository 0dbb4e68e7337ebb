/*
 * Maps an image URI to the file name the image loader uses for its cache, first making sure the
 * target directory exists.
 */
package com.telvevel.utils;

import android.util.Log;

import com.telvevel.models.Config;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class LogoImageFileNameGenerator implements FileNameGenerator
{	
	private static final String TAG = "LogoImageFileNameGenerator";
	
	public LogoImageFileNameGenerator()
	{
		// DO NOTHING HERE!
	}

	@Override
	public String generate(String imageUri)
	{
		String filePath = Utils.getFileSavePath(imageUri);
		String fileDir = Utils.extractDir(filePath);
		String fileName;

		// If the directory is missing and cannot be created, the name falls back to the URI's hash
		// code. Otherwise the file path is cut by the length of Config.getSaveDir(), leaving the
		// path relative to the save directory.
		if (Utils.isDir(fileDir) == false && (Utils.mkDirs(fileDir) == false))
		{
			Log.e(TAG, "Logo image save directory could not be created! Using hashCode() is file name!");
			fileName = String.valueOf(imageUri.hashCode());
		}
		else
		{
			fileName = filePath.substring(Config.getSaveDir().length());
		}

		return fileName;
	}	
}
