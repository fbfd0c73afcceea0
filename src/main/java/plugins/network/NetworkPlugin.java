/*
 * Posts a page's form parameters to a URL through RequestHelper and returns the parsed JSON
 * response. execute returns at once; the request callback later answers the page with either the
 * JSON object or an error carrying a stack trace.
 */
package plugins.network;

import com.rendazo.fullmarketing.common.network.RequestCallback;
import com.rendazo.fullmarketing.common.network.RequestHelper;
import com.rendazo.fullmarketing.common.network.ResponseEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkPlugin extends CordovaPlugin
{
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException
	{
		if ("post".equals(action))
		{
			// Arguments are [url, params object].
			String url = args.optString(0);
			
			Map<String, String> params = new HashMap<String, String>();
			
			// A missing or non-object second argument leaves the parameter map empty.
			JSONObject json = args.optJSONObject(1);
			if (json != null)
			{
				Iterator<String> keys = json.keys();
				while (keys.hasNext())
				{
					String key = keys.next();
					// Values are flattened to strings, so {"page":2} sends "2" and a nested object
					// is sent as its JSON text.
					params.put(key, json.optString(key));
				}
			}
			
			RequestHelper.sendAsyncRequest(url, params, new RequestCallback()
			{
				@Override
				public void onSuccess(ResponseEntity response)
				{
					JSONObject result = null;
					try
					{
						// The response body must be a JSON object; other text goes to the error
						// branch with the parse stack trace.
						result = new JSONObject(response.getOriginalText());
						callbackContext.success(result);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						callbackContext.error(ExceptionUtils.getFullStackTrace(e));
					}
				}
				
				@Override
				public void onFailure(Exception ex)
				{
					// Request failures reach the page as the full stack trace text.
					callbackContext.error(ExceptionUtils.getFullStackTrace(ex));
				}
			});
		}
		else
			return false;
		
		return true;
	}
}
