// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit.plugin;

import java.util.Map;

/** A plugin's plugin.yml. */
public class PluginDescriptionFile {
  private final Map<String, Object> yml;

  public PluginDescriptionFile(Map<String, Object> yml) {
    this.yml = yml;
  }

  public String getName() {
    return (String) yml.get("name");
  }

  public String getFullName() {
    return getName() + " v" + yml.get("version");
  }

  public String getMain() {
    return (String) yml.get("main");
  }

  @SuppressWarnings("unchecked")
  public Map<String, Map<String, Object>> getCommands() {
    return (Map<String, Map<String, Object>>) yml.get("commands");
  }
}
