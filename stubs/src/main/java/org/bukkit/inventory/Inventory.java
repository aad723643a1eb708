// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit.inventory;

public class Inventory {
  private final InventoryHolder holder;
  private final ItemStack[] contents;

  public Inventory(InventoryHolder holder, ItemStack[] contents) {
    this.holder = holder;
    this.contents = contents;
  }

  public InventoryHolder getHolder() {
    return holder;
  }

  public ItemStack[] getContents() {
    return contents;
  }
}
