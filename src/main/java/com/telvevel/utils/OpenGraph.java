/*
 * Builds Facebook Open Graph posts for game events and sends them with the Facebook SDK.
 * publishAction first checks the action against ACTIONS. It then asks getActionObjectParam for the
 * single key/value pair that the action and object type call for. The object value is usually a
 * URL built by getObjectUrl. Finally it posts the bundle asynchronously to the graph path from
 * getActionMethodUri, but only when the helper reports that publishing is allowed. Failures are
 * only logged, so callers get no result back.
 */
package com.telvevel.utils;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.telvevel.helpers.FbHelper;
import com.telvevel.models.Logo;
import com.telvevel.models.Pack;

import java.util.Arrays;
import java.util.List;

public class OpenGraph
{
	private static final String TAG = "OpenGraph";
	
	private static final String OG_OBJ_URL_BASE = "http://app.example/";
	
	// possible Open Graph actions
	public static final List<String> ACTIONS = Arrays.asList("solve", "unlock", "complete", "reach", "send", "pass", "score");

	/**
	 * Holds one bundle entry: the parameter name and the string value put under it.
	 */
	private static class ObjectParam
	{
		public String key;
		public String value;
		
		public ObjectParam(String k, String v)
		{
			this.key = k;
			this.value = v;
		}
	}
	
	/**
	 * Publish CUSTOM action by user
	 */
	public static void publishAction(final FbHelper fb_helper, final String og_action, Object og_object, Bundle params)
	{
		if (!ACTIONS.contains(og_action))
		{
			Log.e(TAG, "Invalid Open Graph Action: " + og_action);
			return;
		}
		
		// get the object to put into Bundle for executing action
		ObjectParam obj_param = getActionObjectParam(og_action, og_object);
		if (obj_param == null)
		{
			Log.e(TAG, "Invalid Open Graph Action/Object pair: " + og_action + " / " + (og_object == null ? "null" : og_object.getClass().getName()));
			return;
		}
		
		// A caller-supplied Bundle is changed in place, because the object entry is added to it.
		if (params == null)
			params = new Bundle();
		params.putString(obj_param.key, obj_param.value);
		
		// do the final posting
		if (fb_helper.canPublishActivity())
		{
			final Bundle arg_params = params;
			final String arg_action = og_action;
			
			Request postScoreRequest = new Request(Session.getActiveSession(), getActionMethodUri(arg_action), arg_params, HttpMethod.POST, new Request.Callback()
			{
				@Override
				public void onCompleted(Response response)
				{
					FacebookRequestError error = response.getError();
					if (error != null)
						Log.e(TAG, "Posting action failed: " + error.getErrorMessage());
				}
			});
			// Runs off the calling thread; the callback only logs an error, so there is nothing to
			// wait for.
			Request.executeBatchAsync(postScoreRequest);
		}
	}
	
	public static String getObjectUrl(String action_val, String obj_key, String obj_val)
	{
		return OG_OBJ_URL_BASE + "?action=" + action_val + "&" + obj_key + "=" + obj_val;
	}
	
	/**
	 * Return URI for a particular action
	 */
	public static String getActionMethodUri(String og_action)
	{
		String method_uri = "";
		if (og_action.equals("score"))
			method_uri = "me/scores";
		else
			method_uri = "me/theiconsgame:" + og_action;
		return method_uri;
	}
	
	/**
	 * Get the object to put into Bundle for executing an action
	 */
	public static ObjectParam getActionObjectParam(String action, Object obj)
	{
		ObjectParam param = null;
		
		if (action.equals("solve") && (obj instanceof Logo))
		{
			int lid = ((Logo) obj).getLid();
			String url = getObjectUrl(action, "icon", "" + lid);
			param = new ObjectParam("icon", url);
		}
		else if (action.equals("reach") && (obj instanceof Integer))
		{
			int level = ((Integer) obj);
			String url = getObjectUrl(action, "level", "" + level);
			param = new ObjectParam("level", url);
		}
		else if (action.equals("unlock") && (obj instanceof Pack))
		{
			int pid = ((Pack) obj).getPid();
			String url = getObjectUrl(action, "pack", "" + pid);
			param = new ObjectParam("pack", url);
		}
		else if (action.equals("complete") && (obj instanceof Pack))
		{
			int pid = ((Pack) obj).getPid();
			String url = getObjectUrl(action, "pack", "" + pid);
			param = new ObjectParam("pack", url);
		}
		else if (action.equals("pass") && (obj instanceof Long)) 
		{
			long fbuid = ((Long) obj);
			param = new ObjectParam("profile", "" + fbuid);
		}
		else if (action.equals("send") && (obj instanceof String))
		{
			String str = ((String) obj); 
			
			if (str.equals("hint"))
			{
				String url = getObjectUrl(action, "hint", "hint");
				param = new ObjectParam("hint", "" + url);
			}
		}
		else if (action.equals("score") && (obj instanceof Integer))
		{
			int score = ((Integer) obj);
			param = new ObjectParam("score", "" + score);
		}
		
		return param;
	}
}
