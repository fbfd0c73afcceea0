package plugins.appmgmt;

import com.rendazo.fullmarketing.ui.detail.IncomDetSearchActivity;
import com.rendazo.fullmarketing.ui.main.MainActivity;
import com.rendazo.fullmarketing.ui.web.SimpleWebActivity;

import java.util.HashMap;
import java.util.Map;

public class NativeActivityClassMapping
{
	private static Map<String, Class> mapping = new HashMap<String, Class>();
	
	// The screens a page can open by name: those that need no extras but strings.
	static
	{
		mapping.put("MainActivity", MainActivity.class);
		mapping.put("IncomDetSearchActivity", IncomDetSearchActivity.class);
		mapping.put("SimpleWebActivity", SimpleWebActivity.class);
	}
	
	public static Class getClass(String name)
	{
		return mapping.get(name);
	}
}
