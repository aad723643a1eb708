// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
  private static final List<World> worlds = new ArrayList<World>();
  private static final PluginManager pluginManager = new PluginManager();
  private static final CommandSender console = new CommandSender() {
    public void sendMessage(String message) {
      System.out.println(message);
    }

    public boolean hasPermission(String permission) {
      return true;
    }
  };

  public static CommandSender getConsoleSender() {
    return console;
  }

  public static PluginManager getPluginManager() {
    return pluginManager;
  }

  /**
   * The live list, which Main adds worlds to; Bukkit returns a copy.
   */
  public static List<World> getWorlds() {
    return worlds;
  }

  /**
   * Matches the name exactly, where Bukkit ignores case.
   */
  public static World getWorld(String name) {
    for (World world : worlds) {
      if (world.getName().equals(name)) return world;
    }
    return null;
  }
}
