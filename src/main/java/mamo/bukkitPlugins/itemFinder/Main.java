/*
 * Runs the ItemFinder plugin. On enable it sets the shared instance, runs an update check, loads
 * the config, warns the console when no index exists yet and registers the event listener; on
 * disable it saves the config. Commands under the if, itemfinder and item-finder labels are
 * dispatched on their first argument to requesting an index, cancelling a running index, or
 * searching. A search hands the remaining arguments to Searcher.searchS, which checks the
 * inventory holders recorded in Config. The returned locations are sent to players as clickable
 * JSON chat packets when ProtocolLib is enabled, and as plain text otherwise. The static index
 * map, wrapped as a synchronized map, records which senders have been asked to confirm indexing.
 */
package mamo.bukkitPlugins.itemFinder;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mamo.bukkitPlugins.utils.Updater;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * <p>
 * The main class of ItemFinder to handle commands and other plugin essential operations.
 */
public class Main extends JavaPlugin {

  /**
   * The singleton variable to be used by other classes
   */
  public static Main instance;
  /**
   * A map that saves which players want to index all inventory holders.
   */
  public static Map<CommandSender, Boolean> index = Collections.synchronizedMap(new HashMap<CommandSender, Boolean>());

  /**
   * <p>
   * Enables the plugin: checks for updates, loads the config and registers the event listener.
   */
  public void onEnable() {
    // Set first, so that everything after it in this method can reach the plugin through the
    // static field.
    instance = this;
    new Updater(this, this.getFile(), 70910, new GregorianCalendar(2014, Calendar.APRIL, 35)).update();
    Config.load();

    // Until an index has been built, searches are refused, so the console is told how to start
    // one.
    if (!Config.isInitialized()) {
      MessageSender.sendMessage(Bukkit.getConsoleSender(),
        "It looks like that you havent't indexed all inventory holders yet. " +
        "Please execute the command " + ChatColor.ITALIC + "itemfinder index" + ChatColor.RESET + " to " + "do so.");
    }

    // The listener is registered last, after the config has been loaded.
    Bukkit.getPluginManager().registerEvents(new EventListener(), this);
  }

  /**
   * <p>
   * Disables the plugin by saving the data.
   */
  public void onDisable() {
    // Writing the config here keeps the recorded inventory holders for the next start.
    Config.save();
  }

  /**
   * <p>
   * Handles the executed commands and performs the appropriate operation.
   * @param sender The sender of the command
   * @param command The command executed
   * @param label The label of the command executed
   * @param args The arguments of the command executed
   * @return <code>true</code> if the command and its first argument have been recognized, <code>false</code>
   * otherwise
   * @see Indexer
   * @see Searcher
   */
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    // Labels are compared ignoring case, so IF and ItemFinder are accepted as well.
    if (label.equalsIgnoreCase("if") || label.equalsIgnoreCase("itemfinder") || label.equalsIgnoreCase("item-finder")) {
      // With no arguments, or with an unknown first argument, control falls through to the final
      // return false.
      if (args.length > 0) {
        if (args[0].equalsIgnoreCase("i") || args[0].equalsIgnoreCase("index")) {
          if (sender.hasPermission("itemfinder.itemfinder.index")) {
            if (!Indexer.isIndexing()) {
              MessageSender.sendMessage(sender, "You are about to index all item holders existing in all worlds. "
                + "This requires some time to finish. If you are sure that you want to continue, type " + ChatColor.ITALIC +
                "Y" + ChatColor.RESET + ", otherwise type " + ChatColor.ITALIC + "N" + ChatColor.RESET + ".");

              // Nothing is indexed here. The sender is only marked in the shared map after being
              // asked for a Y or N answer.
              index.put(sender, true);
            } else {
              MessageSender.sendMessage(sender, "The indexing process is already in execution!");
            }
          } else {
            MessageSender.sendMessage(sender, "You don't have the permission to perform this command!");
          }

          return true;
        } else if (args[0].equalsIgnoreCase("c") || args[0].equalsIgnoreCase("ci") || args[0].equalsIgnoreCase("c-i")
          || args[0].equalsIgnoreCase("cancelindex") || args[0].equalsIgnoreCase("cancelindexing")
          || args[0].equalsIgnoreCase("cancel-index") || args[0].equalsIgnoreCase("cancel-indexing")) {
          if (sender.hasPermission("itemfinder.itemfinder.cancelindexing")) {
            // Cancelling is only attempted while an index is running; otherwise the sender is told
            // that none is.
            if (Indexer.isIndexing()) {
              Indexer.cancelIndexing();
              MessageSender.sendMessage(sender, "Indexing cancelled.");
            } else {
              MessageSender.sendMessage(sender, "The indexing process isn't even executing!");
            }
          } else {
            MessageSender.sendMessage(sender, "You don't have the permission to perform this command!");
          }

          return true;
        } else if (args[0].equalsIgnoreCase("s") || args[0].equalsIgnoreCase("f") || args[0].equalsIgnoreCase("search")
          || args[0].equalsIgnoreCase("find")) {
          if (sender.hasPermission("itemfinder.itemfinder.seach")) {
            if (Config.isInitialized()) {
              // The first argument is the subcommand, so at least two arguments are needed to name
              // one item.
              if (args.length > 1) {
                List<String> search = new ArrayList<String>();

                // Each remaining word becomes one search term, either a numeric id or a material
                // name such as diamond-sword.
                for (int i = 1; i < args.length; i++) {
                  search.add(args[i]);
                }

                // Clickable results need both ProtocolLib and a Player sender; the console always
                // gets plain text.
                boolean isProtocolLibInstalled = Bukkit.getPluginManager().isPluginEnabled("ProtocolLib");
                int results = 0;
                String resultsString = "";
                List<String> jsonResults = new ArrayList<String>();

                // An item name that is not a Material constant matches nothing, as an unknown id
                // does.
                for (Location location : Searcher.searchS(search)) {
                  // Entries after the first are joined with a semicolon. Two plain results become
                  // "\n- in w, at (1; 2; 3);\n- in w, at (4; 5; 6)" before the final period is
                  // added.
                  if (results > 0) {
                    resultsString += ";";
                  }

                  if (isProtocolLibInstalled && sender instanceof Player) {
                    if (results > 0) {
                      jsonResults.get(jsonResults.size() - 1).replaceFirst("\\)", ");");
                    }

                    // Each entry is a JSON chat component. Hovering shows a teleport hint, and
                    // clicking runs a tp command for this sender. For a player named Steve and a
                    // holder at (10, 64, -3), the command is "/tp Steve 10 64 -3".
                    jsonResults.add("{\"text\": \"- in " + ChatColor.ITALIC + location.getWorld().getName() +
                      ChatColor.RESET + ", at (" + location.getBlockX() + "; " + location.getBlockY() + "; " +
                      location.getBlockZ() + ");\", \"hoverEvent\": {\"action\": \"show_text\", \"value\": \"Teleport" +
                      " to this location\"}, \"clickEvent\": {\"action\": \"run_command\", \"value\": \"/tp " +
                      ((Player) sender).getName() + " " + location.getBlockX() + " " + location.getBlockY() + " " +
                      location.getBlockZ() + "\"}}");
                  } else {
                    // Plain-text entries start with a newline, so each location shows on its own
                    // line under the heading.
                    resultsString += "\n- in " + ChatColor.ITALIC + location.getWorld().getName() + ChatColor.RESET +
                      ", at (" + location.getBlockX() + "; " + location.getBlockY() + "; " + location.getBlockZ() +
                      ")";
                  }

                  results++;
                }

                // The period is appended even in JSON mode, where resultsString is not sent.
                resultsString += ".";

                // In the last JSON entry, the first ");" (the one closing the coordinates) becomes
                // ")." to end the list. For example, "at (1; 64; 2);" turns into "at (1; 64; 2).".
                if (jsonResults.size() > 0) {
                  jsonResults.set(jsonResults.size() - 1,
                    jsonResults.get(jsonResults.size() - 1).replaceFirst("\\);", ")."));
                }

                // A value of args.length above 2 means more than one item was named, which selects
                // the plural wording.
                if (results == 0) {
                  if (args.length > 2) {
                    MessageSender.sendMessage(sender, "No inventory holders with the specified items found.");
                  } else {
                    MessageSender.sendMessage(sender, "No inventory holders with the specified item found.");
                  }

                  return true;
                } else if (results == 1) {
                  if (args.length > 2) {
                    if (isProtocolLibInstalled && sender instanceof Player) {
                      // A single result goes out as one packet, with the heading as text and the
                      // entry as its extra part. Removing the first "-" makes the entry run on
                      // from the heading.
                      PacketContainer chat = new PacketContainer(PacketType.Play.Server.CHAT);
                      chat.getChatComponents()
                        .write(0, WrappedChatComponent.fromJson(
                          "{\"text\": \"[" + ChatColor.DARK_AQUA + "ItemFinder" + ChatColor.RESET + "] Found the" +
                            " following inventory holder containing one or more of the specified items:\", " +
                            "\"extra\": [" + jsonResults.get(0).replaceFirst("-", "") + "]" + "}"));

                      try {
                        ProtocolLibrary.getProtocolManager().sendServerPacket(((Player) sender), chat);
                      } catch (InvocationTargetException exception) {}
                    } else {
                      // Removing the leading "\n-" pulls the one location onto the heading line,
                      // as in "...items: in world, at (1; 64; 2).".
                      MessageSender.sendMessage(sender, "Found the following inventory holder containing " +
                        "one or more of the specified items:" + resultsString.replaceFirst("\n-", ""));
                    }

                    return true;
                  } else {
                    if (isProtocolLibInstalled && sender instanceof Player) {
                      PacketContainer chat = new PacketContainer(PacketType.Play.Server.CHAT);
                      chat.getChatComponents()
                        .write(0, WrappedChatComponent.fromJson(
                          "{\"text\": \"[" + ChatColor.DARK_AQUA + "ItemFinder" + ChatColor.RESET + "] Found the" +
                            " following inventory holder containing the specified item:\", \"extra\": [" +
                            jsonResults.get(0).replaceFirst("-", "") + "]" + "}"));

                      try {
                        ProtocolLibrary.getProtocolManager().sendServerPacket(((Player) sender), chat);
                      } catch (InvocationTargetException exception) {}
                    } else {
                      MessageSender.sendMessage(sender, "Found the following inventory holder containing " +
                        "the specified item:" + resultsString.replaceFirst("\n-", ""));
                    }

                    return true;
                  }
                } else {
                  if (args.length > 2) {
                    if (isProtocolLibInstalled && sender instanceof Player) {
                      // With several results, the heading is sent as a normal message, then one
                      // packet per entry, so each line can be clicked on its own.
                      MessageSender.sendMessage(sender, "Found the following inventory holders containing one or " +
                        "more of the specified items:");

                      for (String jsonResult : jsonResults) {
                        PacketContainer chat = new PacketContainer(PacketType.Play.Server.CHAT);
                        chat.getChatComponents().write(0, WrappedChatComponent.fromJson(jsonResult));

                        try {
                        ProtocolLibrary.getProtocolManager().sendServerPacket(((Player) sender), chat);
                        } catch (InvocationTargetException exception) {}
                      }
                    } else {
                      // Here resultsString keeps its newlines, so every location gets its own line
                      // below the heading.
                      MessageSender.sendMessage(sender, "Found the following inventory holders containing " +
                        "one or more of the specified items:" + resultsString);
                    }

                    return true;
                  } else {
                    if (isProtocolLibInstalled && sender instanceof Player) {
                      MessageSender.sendMessage(sender, "Found the following inventory holders containing the " +
                        "specified item:");

                      for (String jsonResult : jsonResults) {
                        PacketContainer chat = new PacketContainer(PacketType.Play.Server.CHAT);
                        chat.getChatComponents().write(0, WrappedChatComponent.fromJson(jsonResult));

                        try {
                        ProtocolLibrary.getProtocolManager().sendServerPacket(((Player) sender), chat);
                        } catch (InvocationTargetException exception) {}
                      }
                    } else {
                      MessageSender.sendMessage(sender, "Found the following inventory holders containing the " +
                        "specified item:" + resultsString);
                    }
                  }

                  return true;
                }
              } else {
                MessageSender.sendMessage(sender, "You have to specify at least one item to seach for!");
              }
            } else if (sender.equals(Bukkit.getConsoleSender())) {
              MessageSender.sendMessage(sender, "You have to index all inventory holders first! To do " +
                "so, execute the command " + ChatColor.ITALIC + "itemfinder index" + ChatColor.RESET +  ".");
            } else {
              MessageSender.sendMessage(sender, "You have to index all inventory holders first! To do " +
                "so, execute the command " + ChatColor.ITALIC + "/itemfinder index" + ChatColor.RESET +  ".");
            }
          } else {
            MessageSender.sendMessage(sender, "You don't have the permission to perform this command!");
          }

          return true;
        }
      }
    }

    // Returning false lets Bukkit show the command's usage message.
    return false;
  }
}
