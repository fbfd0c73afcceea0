/*
 * Opens the dialer filled with a number, or the SMS composer with a recipient and an optional
 * body; the user finishes the call or message. A missing first argument makes getString throw
 * JSONException out of execute.
 */
package plugins.phone;

import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PhonePlugin extends CordovaPlugin
{
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
	{
		if ("callPhone".equals(action))
		{
			// ACTION_DIAL only fills the dialer, e.g. "123" opens "tel:123" without calling.
			final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + args.getString(0)));
			
			cordova.getThreadPool().execute(new Runnable()
			{
				@Override
				public void run()
				{
					cordova.getActivity().startActivity(intent);
				}
			});
		}
		else if ("sendSms".equals(action))
		{
			Uri uri = Uri.parse("smsto:" + args.getString(0));
			final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			// The body is added only when exactly two arguments are given.
			if (args.length() == 2)
				intent.putExtra("sms_body", args.getString(1));
			
			cordova.getThreadPool().execute(new Runnable()
			{
				@Override
				public void run()
				{
					cordova.getActivity().startActivity(intent);
				}
			});
		}
		else
			return false;
		
		return true;
	}
}
