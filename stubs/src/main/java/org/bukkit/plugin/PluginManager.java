// Stand-in for the Bukkit server API: enables and disables plugins and passes events to the
// listeners of the enabled ones.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;

public class PluginManager
{
	private record Handler(Plugin plugin, Listener listener, Method method)
	{
	}

	private final Set<Plugin> enabled = new LinkedHashSet<Plugin>();
	private final List<Handler> handlers = new ArrayList<Handler>();

	public void enablePlugin(Plugin plugin)
	{
		enabled.add(plugin);
		plugin.onEnable();
	}

	public void disablePlugin(Plugin plugin)
	{
		if (enabled.remove(plugin))
		{
			plugin.onDisable();
		}
	}

	public void disablePlugins()
	{
		for (Plugin plugin : new ArrayList<Plugin>(enabled))
		{
			disablePlugin(plugin);
		}
	}

	public void registerEvents(Listener listener, Plugin plugin)
	{
		for (Method method : listener.getClass().getMethods())
		{
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1)
			{
				handlers.add(new Handler(plugin, listener, method));
			}
		}
	}

	/**
	 * A handler that fails is logged, as the real server does, and the other handlers still run.
	 */
	public void callEvent(PlayerEvent event)
	{
		for (Handler handler : handlers)
		{
			if (enabled.contains(handler.plugin()) && handler.method().getParameterTypes()[0].isInstance(event))
			{
				try
				{
					handler.method().invoke(handler.listener(), event);
				}
				catch (ReflectiveOperationException e)
				{
					Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + handler.method(), e);
				}
			}
		}
	}
}
