// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit;

public enum ChatColor {
  DARK_AQUA('3'), ITALIC('o'), RESET('r');

  private final char code;

  ChatColor(char code) {
    this.code = code;
  }

  @Override
  public String toString() {
    return "\u00a7" + code;
  }
}
