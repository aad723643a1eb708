// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit.inventory;

public interface InventoryHolder {
  Inventory getInventory();
}
