// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
  private final Map<Method, Listener> handlers = new LinkedHashMap<Method, Listener>();
  private final Set<String> enabled = new HashSet<String>();

  public void registerEvents(Listener listener, JavaPlugin plugin) {
    for (Method method : listener.getClass().getDeclaredMethods()) {
      if (!method.isAnnotationPresent(EventHandler.class)) continue;
      method.setAccessible(true);
      handlers.put(method, listener);
    }
  }

  /** Hands the event to every handler whose parameter takes it. */
  public void callEvent(Event event) {
    for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
      if (!handler.getKey().getParameterTypes()[0].isInstance(event)) continue;
      try {
        handler.getKey().invoke(handler.getValue(), event);
      } catch (IllegalAccessException | InvocationTargetException e) {
        e.printStackTrace(System.out);
      }
    }
  }

  /** Counts the plugin as enabled from now on. */
  public void enable(String name) {
    enabled.add(name);
  }

  public boolean isPluginEnabled(String name) {
    return enabled.contains(name);
  }
}
