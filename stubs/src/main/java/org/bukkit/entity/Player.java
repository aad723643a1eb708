// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.Main;

public class Player implements CommandSender {
  private final String name;

  public Player(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void sendMessage(String message) {
    System.out.println("[" + name + "] " + message);
  }

  /** A player is the same player again after rejoining, as on a real server. */
  @Override
  public boolean equals(Object other) {
    return other instanceof Player && ((Player) other).name.equals(name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  /** Operators have every permission, other players none. */
  public boolean hasPermission(String permission) {
    return Main.isOperator(name);
  }
}
