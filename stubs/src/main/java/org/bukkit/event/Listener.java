// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit.event;

public interface Listener {
}
