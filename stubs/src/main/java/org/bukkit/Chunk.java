// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit;

import me.dpohvar.powernbt.nbt.NBTTagCompound;
import me.dpohvar.powernbt.nbt.NBTTagList;

import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.CraftWorld;

public class Chunk {
  private final CraftWorld world;
  private final int x, z;

  public Chunk(CraftWorld world, int x, int z) {
    this.world = world;
    this.x = x;
    this.z = z;
  }

  public BlockState[] getTileEntities() {
    NBTTagList tileEntities = world.getTileEntities(x, z);
    BlockState[] states = new BlockState[tileEntities.size()];
    for (int i = 0; i < states.length; i++) {
      NBTTagCompound tileEntity = (NBTTagCompound) tileEntities.get(i);
      states[i] = world.getBlockAt(tileEntity.getInt("x"), tileEntity.getInt("y"), tileEntity.getInt("z")).getState();
    }
    return states;
  }

  /** The stand-in keeps every chunk in memory, so none is ever unloaded. */
  public boolean unload(boolean save) {
    return false;
  }
}
