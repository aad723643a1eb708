// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit.block;

import me.dpohvar.powernbt.nbt.NBTTagCompound;

import org.bukkit.World;
import org.bukkit.craftbukkit.CraftWorld;

public class Block {
  private final CraftWorld world;
  private final int x, y, z;

  public Block(CraftWorld world, int x, int y, int z) {
    this.world = world;
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public World getWorld() {
    return world;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public int getZ() {
    return z;
  }

  public BlockState getState() {
    NBTTagCompound tileEntity = world.getTileEntity(x, y, z);
    // Any container gives this one InventoryHolder state; Bukkit gives typed states such as Chest.
    if (tileEntity != null && BlockState.CONTAINERS.contains(tileEntity.getString("id"))) {
      return new BlockState.Container(this, tileEntity);
    }
    return new BlockState(this);
  }
}
