// Stand-in for the game server that loads Bukkit plugins, written for this project (see README).
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import me.dpohvar.powernbt.nbt.NBTTagCompound;
import me.dpohvar.powernbt.nbt.NBTTagList;
import net.minecraft.server.ChunkRegionLoader;
import net.minecraft.server.WorldServer;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;

/** A world kept as the NBT of its chunks, read from its region files at start and written back by save. */
public class CraftWorld implements World {
  private final String name;
  private final File folder;
  private final WorldServer handle = new WorldServer();
  private final Map<Long, NBTTagCompound> chunks = new LinkedHashMap<Long, NBTTagCompound>();

  public CraftWorld(String name) throws IOException {
    this.name = name;
    folder = new File(name);
    File[] regionFiles = new File(folder, "region").listFiles();
    for (File regionFile : regionFiles == null ? new File[0] : regionFiles) {
      for (int index = 0; index < 1024; index++) {
        NBTTagCompound chunk = ChunkRegionLoader.read(regionFile, index);
        if (chunk == null) continue;
        chunks.put(key(chunk.getCompound("Level").getInt("xPos"), chunk.getCompound("Level").getInt("zPos")), chunk);
      }
    }
    folder.mkdirs();
  }

  private static long key(int chunkX, int chunkZ) {
    return (long) chunkX << 32 | chunkZ & 0xffffffffL;
  }

  public WorldServer getHandle() {
    return handle;
  }

  public String getName() {
    return name;
  }

  public File getWorldFolder() {
    return folder;
  }

  public Chunk[] getLoadedChunks() {
    Chunk[] loaded = new Chunk[chunks.size()];
    int i = 0;
    for (long key : chunks.keySet()) loaded[i++] = new Chunk(this, (int) (key >> 32), (int) key);
    return loaded;
  }

  public Chunk getChunkAt(int x, int z) {
    return new Chunk(this, x, z);
  }

  public Block getBlockAt(int x, int y, int z) {
    return new Block(this, x, y, z);
  }

  /** The chunk's tile entities; a missing chunk is made. */
  public NBTTagList getTileEntities(int chunkX, int chunkZ) {
    NBTTagCompound chunk = chunks.get(key(chunkX, chunkZ));
    if (chunk == null) {
      NBTTagCompound level = new NBTTagCompound();
      level.put("xPos", chunkX);
      level.put("zPos", chunkZ);
      level.put("TileEntities", new NBTTagList("TileEntities"));
      chunk = new NBTTagCompound();
      chunk.put("Level", level);
      chunks.put(key(chunkX, chunkZ), chunk);
    }
    return chunk.getCompound("Level").getList("TileEntities");
  }

  public NBTTagCompound getTileEntity(int x, int y, int z) {
    for (Object tileEntity : getTileEntities(x >> 4, z >> 4)) {
      NBTTagCompound compound = (NBTTagCompound) tileEntity;
      if (compound.getInt("x") == x && compound.getInt("y") == y && compound.getInt("z") == z) return compound;
    }
    return null;
  }

  /** Puts a block with that tile entity (or none) at the place, and gives back the tile entity it replaced. */
  public NBTTagCompound setTileEntity(int x, int y, int z, NBTTagCompound tileEntity) {
    NBTTagCompound replaced = getTileEntity(x, y, z);
    NBTTagList tileEntities = getTileEntities(x >> 4, z >> 4);
    tileEntities.remove(replaced);
    if (tileEntity != null) tileEntities.add(tileEntity);
    return replaced;
  }

  public void save() throws IOException {
    ChunkRegionLoader.write(folder, chunks.values());
  }
}
