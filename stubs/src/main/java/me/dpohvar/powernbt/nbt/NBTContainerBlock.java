// Stand-in for PowerNBT, written for this project (see README).
package me.dpohvar.powernbt.nbt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.block.Block;
import org.bukkit.craftbukkit.CraftWorld;

/** A block's tile entity. */
public class NBTContainerBlock {
  private final Block block;

  public NBTContainerBlock(Block block) {
    this.block = block;
  }

  /** A copy of the tile entity's NBT as it is now, or null where the block has none. */
  public NBTBase getTag() {
    NBTTagCompound tileEntity = ((CraftWorld) block.getWorld()).getTileEntity(block.getX(), block.getY(), block.getZ());
    if (tileEntity == null) return null;
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      NBTBase.writeRoot(new DataOutputStream(bytes), tileEntity);
      return NBTBase.readRoot(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
