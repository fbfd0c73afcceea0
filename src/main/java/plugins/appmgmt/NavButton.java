/*
 * Lets pages drive the native header: one action labels the btn_more view and makes a click run a
 * JavaScript snippet in the web view, the other sets the header_text title. Both change views on
 * the UI thread and report success right after scheduling the change, before it runs.
 */
package plugins.appmgmt;

import android.view.View;
import android.widget.TextView;

import com.rendazo.fullmarketing.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavButton extends CordovaPlugin
{
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
	{
		if ("addSingleNavButton".equals(action))
		{
			// The argument is JSON text with "text" and "onclick"; onclick is run as-is, so
			// "doSave()" loads "javascript:doSave()".
			JSONObject data = new JSONObject(args.optString(0));
			final String text = data.optString("text");
			final String onclick = data.optString("onclick");
			
			cordova.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					TextView btn = (TextView)cordova.getActivity().findViewById(R.id.btn_more);
					// Layouts without this button skip the change silently.
					if (btn != null)
					{
						btn.setText(text);
						btn.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								webView.loadUrl("javascript:" + onclick);
							}
						});
					}
				}
			});
			// Success is sent before the queued view change has run.
			callbackContext.success();
		}
		else if ("setNavTitleText".equals(action))
		{
			final String text = args.optString(0);
			
			cordova.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					TextView txtHeader = (TextView)cordova.getActivity().findViewById(R.id.header_text);
					txtHeader.setText(text);
				}
			});
			callbackContext.success();
		}
		else
			return false;
		
		return true;
	}
}
