/*
 * Declares two package-based operations, a match test and opening an app page, each answering with
 * a boolean.
 */
package app.utils;

import android.content.Context;

public interface AppChecker {
	
	public boolean matches(Context context, String str, String pkg);

	public boolean openAppPage(Context context, String pkg);

}
