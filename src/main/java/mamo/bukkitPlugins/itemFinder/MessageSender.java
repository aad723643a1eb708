/*
 * Prefixes each message with a dark-aqua ItemFinder tag in brackets and sends it to one command
 * sender, or to every sender in a list in order.
 */
package mamo.bukkitPlugins.itemFinder;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * <p>
 * A utilities class for the sending of messages.
 */
public abstract class MessageSender {

  public static void sendMessage(CommandSender player, String message) {
    player.sendMessage("[" + ChatColor.DARK_AQUA + "ItemFinder" + ChatColor.RESET + "] " + message);
  }

  public static void sendMessage(List<CommandSender> players, String message) {
    for (CommandSender player : players) {
      sendMessage(player, message);
    }
  }
}
