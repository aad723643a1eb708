// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
  private File file;
  private File dataFolder;
  private PluginDescriptionFile description;
  private ConfigurationSection config;

  /** Called by the server once it has loaded the plugin from its jar. */
  public void initialize(File file, PluginDescriptionFile description) {
    this.file = file;
    this.description = description;
    dataFolder = new File(file.getParentFile(), description.getName());
    // The stub reads config.yml as soon as the plugin is initialized, unlike Bukkit, which reads
    // it at the first getConfig call and adds defaults from the jar's own config.yml.
    config = ConfigurationSection.load(new File(dataFolder, "config.yml"));
  }

  public File getFile() {
    return file;
  }

  public File getDataFolder() {
    return dataFolder;
  }

  public PluginDescriptionFile getDescription() {
    return description;
  }

  public ConfigurationSection getConfig() {
    return config;
  }

  public void saveConfig() {
    config.save(new File(dataFolder, "config.yml"));
  }

  public void onEnable() {
  }

  public void onDisable() {
  }

  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    return false;
  }
}
