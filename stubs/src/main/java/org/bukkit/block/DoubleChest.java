// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit.block;

import java.util.stream.Stream;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class DoubleChest implements InventoryHolder {
  private final InventoryHolder left, right;

  public DoubleChest(InventoryHolder left, InventoryHolder right) {
    this.left = left;
    this.right = right;
  }

  public InventoryHolder getLeftSide() {
    return left;
  }

  public InventoryHolder getRightSide() {
    return right;
  }

  /**
   * Made anew on each call, left contents then right; Bukkit returns its one DoubleChestInventory.
   */
  public Inventory getInventory() {
    return new Inventory(this, Stream.concat(Stream.of(left.getInventory().getContents()),
      Stream.of(right.getInventory().getContents())).toArray(ItemStack[]::new));
  }
}
