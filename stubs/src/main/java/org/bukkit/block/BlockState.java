// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit.block;

import java.util.Arrays;
import java.util.List;

import me.dpohvar.powernbt.nbt.NBTTagCompound;
import me.dpohvar.powernbt.nbt.NBTTagList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class BlockState {
  /** The tile entities that hold an inventory. */
  public static final List<String> CONTAINERS = Arrays.asList("Chest", "Furnace", "Trap", "Dropper", "Hopper",
    "Cauldron", "Beacon");

  private final Block block;

  public BlockState(Block block) {
    this.block = block;
  }

  public Block getBlock() {
    return block;
  }

  public World getWorld() {
    return block.getWorld();
  }

  public Location getLocation() {
    return new Location(getWorld(), block.getX(), block.getY(), block.getZ());
  }

  /** The state of a block whose tile entity is a container. */
  public static class Container extends BlockState implements InventoryHolder {
    private final NBTTagCompound tileEntity;

    public Container(Block block, NBTTagCompound tileEntity) {
      super(block);
      this.tileEntity = tileEntity;
    }

    public Inventory getInventory() {
      NBTTagList items = tileEntity.getList("Items");
      ItemStack[] contents = new ItemStack[items.size()];
      for (int i = 0; i < contents.length; i++) {
        // Keeps only each item's type, in list order, dropping count and slot; Bukkit keeps both.
        contents[i] = new ItemStack(Material.getMaterial(((NBTTagCompound) items.get(i)).getShort("id")));
      }
      return new Inventory(this, contents);
    }
  }
}
