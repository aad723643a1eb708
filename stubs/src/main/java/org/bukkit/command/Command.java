// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit.command;

/** The command a plugin is asked to run; the plugin reads only the label and arguments it is given. */
public class Command {
}
