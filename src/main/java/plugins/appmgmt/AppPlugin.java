/*
 * Gives web pages app-level actions: the current user's info, the server URL, opening web screens,
 * closing the current screen with a result, a back-button handler, and opening native screens
 * looked up by name in NativeActivityClassMapping. showWebActivity builds the target URL and
 * starts SimpleWebActivity on the UI thread. For the for-result variant it keeps the caller's
 * callback in mCallbackContext, and onActivityResult completes it once that screen returns.
 */
package plugins.appmgmt;

import android.app.Activity;
import android.content.Intent;

import com.rendazo.fullmarketing.application.GlobalVars;
import com.rendazo.fullmarketing.ui.web.SimpleWebActivity;
import com.rendazo.fullmarketing.user.CurrentUserManager;
import com.rendazo.fullmarketing.user.UserInfo;

import cordova.BaseWebActivity;

import java.util.Iterator;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPlugin extends CordovaPlugin
{
	/**
	 * Tags the for-result web screen launch, so onActivityResult answers only that launch.
	 */
	private static final int REQ_CODE = 100;
	
	/**
	 * Callback of the latest showWebActivityForResult call; a second such call made before the
	 * first screen returns replaces it.
	 */
	private CallbackContext mCallbackContext;
	
	/**
	 * Returns false for unknown actions and true otherwise; every branch but
	 * showWebActivityForResult answers the page before returning.
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
	{
		if ("getCurrentUserInfo".equals(action))
		{
			UserInfo u = CurrentUserManager.getCurrentUser();
			// With no logged-in user the page gets an empty object rather than null.
			callbackContext.success(u == null ? new JSONObject() : u.toJson());
		}
		else if ("getServerUrl".equals(action))
		{
			callbackContext.success(GlobalVars.getAppServerUrl());
		}
		else if ("showWebActivity".equals(action))
		{
			// Arguments are [type, url, showLoading]; a missing type reads as 0, so the url is
			// used as given.
			int type = args.optInt(0);
			String url = args.optString(1);
			boolean showLoading = args.optBoolean(2);
			showWebActivity(type, url, false, showLoading, callbackContext);
		}
		else if ("showWebActivityForResult".equals(action))
		{
			int type = args.optInt(0);
			String url = args.optString(1);
			boolean showLoading = args.optBoolean(2);
			showWebActivity(type, url, true, showLoading, callbackContext);
		}
		else if ("closeActivity".equals(action))
		{
			cordova.getActivity().finish();
			callbackContext.success();
		}
		else if ("closeActivityAndReturnData".equals(action))
		{
			int resultCode = args.optInt(0);
			// Exactly one argument means the result carries only the code; [1, "x"] instead sets
			// code 1 with an Intent whose "data" extra is "x".
			String data = args.length() == 1 ? null : args.optString(1);
			
			if (data == null)
				cordova.getActivity().setResult(resultCode);
			else
			{
				Intent intent = new Intent();
				intent.putExtra("data", data);
				cordova.getActivity().setResult(resultCode, intent);
			}
			
			cordova.getActivity().finish();
			callbackContext.success();
		}
		else if ("setBackButtonHandler".equals(action))
		{
			// The back-button handler text is stored on the host, which must be a BaseWebActivity.
			BaseWebActivity a = (BaseWebActivity)cordova.getActivity();
			a.setBackButtonJsHandler(args.optString(0));
			callbackContext.success();
		}
		else if ("showNativeActivity".equals(action))
		{
			String activityName = args.optString(0);
			
			try
			{
				// Any exception in this block, including one from an unmapped name, reaches the
				// page as a full stack trace.
				Intent intent = new Intent(cordova.getActivity(), NativeActivityClassMapping.getClass(activityName));
				if (args.length() > 1)
				{
					// The second argument is JSON text, and each value becomes a String extra, so
					// {"id":5} gives extra "id" = "5".
					JSONObject paramJson = new JSONObject(args.optString(1));
					Iterator<String> keys = paramJson.keys();
					while (keys.hasNext())
					{
						String key = keys.next();
						intent.putExtra(key, paramJson.optString(key));
					}
				}
				cordova.getActivity().startActivity(intent);
				callbackContext.success();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				callbackContext.error(ExceptionUtils.getFullStackTrace(e));
			}
		}
		else
		{
			return false;
		}
		
		return true;
	}
	
	private void showWebActivity(final int urlType, final String url, final boolean withResult, final boolean showLoading, final CallbackContext callbackContext)
	{
		final BaseWebActivity activity = (BaseWebActivity)cordova.getActivity();
		
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				String openUri = url;
				// type 1: url is relative to the currently loaded page
				if (urlType == 1)
				{
					String currentLoadedUrl = activity.getWebView().getUrl();
					String currentPath = currentLoadedUrl.substring(0, currentLoadedUrl.lastIndexOf("/") + 1);
					openUri = currentPath + openUri;
				}
				
				Intent intent = new Intent(activity, SimpleWebActivity.class);
				intent.putExtra(SimpleWebActivity.INTENT_KEY_URL, openUri);
				intent.putExtra(SimpleWebActivity.INTENT_KEY_SHOW_LOADING_ON_START, showLoading);
				
				// Without a result the call succeeds as soon as the screen is started.
				if (!withResult)
				{
					activity.startActivity(intent);
					callbackContext.success();
				}
				else
				{
					// Only this call waits for the result: the page's other calls keep their own callbacks.
					mCallbackContext = callbackContext;
					// Passing this plugin makes Cordova deliver the result to onActivityResult
					// below.
					cordova.startActivityForResult(AppPlugin.this, intent, REQ_CODE);
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (requestCode == REQ_CODE)
		{
			// A screen closed as cancelled (0) is reported as RESULT_OK (-1); any other code
			// passes through unchanged.
			int code = resultCode == Activity.RESULT_CANCELED ? Activity.RESULT_OK : resultCode;
			JSONObject r = new JSONObject();
			try
			{
				r.put("resultCode", code);
				// Without an Intent "data" is ""; if the Intent lacks the extra, putting null
				// leaves the key out.
				r.put("data", intent == null ? "" : intent.getStringExtra("data"));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			mCallbackContext.success(r);
		}
	}
}
