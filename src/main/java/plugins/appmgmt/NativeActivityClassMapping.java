package plugins.appmgmt;

import java.util.HashMap;
import java.util.Map;

public class NativeActivityClassMapping
{
	private static Map<String, Class> mapping = new HashMap<String, Class>();
	
	public static Class getClass(String name)
	{
		return mapping.get(name);
	}
}
