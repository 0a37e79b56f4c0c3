// Stand-in for the Bukkit server API: a section of a configuration, read and written by dotted
// paths such as "channels.global.password"; nested sections are nested maps.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection
{
	protected final Map<String, Object> map;

	public ConfigurationSection(Map<String, Object> map)
	{
		this.map = map;
	}

	/**
	 * The map that holds the path's last key, with the sections on the way made when create is
	 * set; null when one of them is missing.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> parentOf(String path, boolean create)
	{
		Map<String, Object> current = map;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++)
		{
			if (!(current.get(keys[i]) instanceof Map))
			{
				if (!create)
				{
					return null;
				}
				current.put(keys[i], new LinkedHashMap<String, Object>());
			}
			current = (Map<String, Object>) current.get(keys[i]);
		}
		return current;
	}

	private static String lastKey(String path)
	{
		return path.substring(path.lastIndexOf('.') + 1);
	}

	public Object get(String path)
	{
		Map<String, Object> parent = parentOf(path, false);
		return parent == null ? null : parent.get(lastKey(path));
	}

	public boolean contains(String path)
	{
		return get(path) != null;
	}

	/**
	 * A null value deletes the path and everything under it.
	 */
	public void set(String path, Object value)
	{
		Map<String, Object> parent = parentOf(path, value != null);
		if (value != null)
		{
			parent.put(lastKey(path), value);
		}
		else if (parent != null)
		{
			parent.remove(lastKey(path));
		}
	}

	public String getString(String path)
	{
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path)
	{
		return Boolean.TRUE.equals(get(path));
	}

	public int getInt(String path)
	{
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	/**
	 * Deep keys are full paths below this section, sections included.
	 */
	public Set<String> getKeys(boolean deep)
	{
		Set<String> keys = new LinkedHashSet<String>();
		for (String key : map.keySet())
		{
			keys.add(key);
			ConfigurationSection section = getConfigurationSection(key);
			if (deep && section != null)
			{
				for (String subKey : section.getKeys(true))
				{
					keys.add(key + "." + subKey);
				}
			}
		}
		return keys;
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path)
	{
		Object value = get(path);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
	}
}
