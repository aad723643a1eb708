// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit.event.server;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;

public class ServerCommandEvent extends Event {
  private final CommandSender sender;
  private final String command;

  public ServerCommandEvent(CommandSender sender, String command) {
    this.sender = sender;
    this.command = command;
  }

  public CommandSender getSender() {
    return sender;
  }

  public String getCommand() {
    return command;
  }
}
