// Stand-in for the Bukkit server API: a configuration read from and saved to a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection
{
	public FileConfiguration()
	{
		super(new LinkedHashMap<String, Object>());
	}

	/**
	 * A missing or empty file leaves the configuration empty.
	 */
	public void load(File file) throws IOException
	{
		if (file.exists())
		{
			try (Reader reader = new FileReader(file, StandardCharsets.UTF_8))
			{
				Map<String, Object> loaded = new Yaml().load(reader);
				if (loaded != null)
				{
					map.putAll(loaded);
				}
			}
		}
	}

	public void save(File file) throws IOException
	{
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8))
		{
			new Yaml(options).dump(map, writer);
		}
	}
}
