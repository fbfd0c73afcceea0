/*
 * Shows or hides the host activity's loading dialog. Both actions use the one dialog from
 * getLoadingDialog, so repeated showLoading calls reuse the same dialog rather than stacking new
 * ones.
 */
package plugins.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;

import cordova.BaseWebActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class DialogPlugin extends CordovaPlugin
{
	@Override
	public boolean execute(String action, final JSONArray args, CallbackContext callbackContext) throws JSONException
	{
		final BaseWebActivity activity = (BaseWebActivity)cordova.getActivity();
		
		if ("showLoading".equals(action))
		{
			// Pages call from the bridge thread; the dialog shows on the UI thread.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Dialog d = activity.getLoadingDialog();
					// A dialog already on screen keeps its current message.
					if (!d.isShowing())
					{
						String msg = args.optString(0);
						// Missing arguments read as "", and a JavaScript null can arrive as the
						// text "null"; both give an empty message.
						if (msg == null || "".equals(msg) || "null".equals(msg))
							msg = "";
						
						// Only a ProgressDialog takes a message; other dialogs are shown without
						// text.
						if (d instanceof ProgressDialog)
							((ProgressDialog)d).setMessage(msg);
						
						d.show();
					}
				}
			});
			callbackContext.success();
		}
		else if ("hideLoading".equals(action))
		{
			Dialog d = activity.getLoadingDialog();
			if (d.isShowing())
				d.dismiss();
			callbackContext.success();
		}
		else
			return false;
		
		return true;
	}
}
