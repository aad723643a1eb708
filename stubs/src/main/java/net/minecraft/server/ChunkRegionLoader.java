// Stand-in for the game server's own classes that ChunkRegionLoader reaches by reflection (see README).
package net.minecraft.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import me.dpohvar.powernbt.nbt.NBTBase;
import me.dpohvar.powernbt.nbt.NBTTagCompound;

/**
 * Reads and writes a world's Anvil region files, region/r.X.Z.mca: a header of 1024 chunk locations (offset in 4 KiB
 * sectors and sector count) and 1024 timestamps, then each chunk as its length, its compression type (2, zlib) and
 * its NBT root.
 */
public class ChunkRegionLoader {
  private static final int SECTOR = 4096;

  private final File worldFolder;

  public ChunkRegionLoader(File worldFolder) {
    this.worldFolder = worldFolder;
  }

  public boolean chunkExists(World world, int chunkX, int chunkZ) throws IOException {
    return read(chunkX, chunkZ) != null;
  }

  /** Element 1 is the chunk's NBT root. */
  public Object[] loadChunk(World world, int chunkX, int chunkZ) throws IOException {
    return new Object[] {null, read(chunkX, chunkZ)};
  }

  private NBTTagCompound read(int chunkX, int chunkZ) throws IOException {
    return read(regionFile(worldFolder, chunkX, chunkZ), index(chunkX, chunkZ));
  }

  private static File regionFile(File worldFolder, int chunkX, int chunkZ) {
    return new File(worldFolder, "region/r." + (chunkX >> 5) + "." + (chunkZ >> 5) + ".mca");
  }

  private static int index(int chunkX, int chunkZ) {
    return (chunkX & 31) + (chunkZ & 31) * 32;
  }

  /** The chunk at that index of the region file, or null where there is none. */
  public static NBTTagCompound read(File regionFile, int index) throws IOException {
    if (!regionFile.isFile()) return null;
    try (RandomAccessFile in = new RandomAccessFile(regionFile, "r")) {
      in.seek(index * 4);
      int location = in.readInt();
      if (location == 0) return null;
      in.seek((long) (location >>> 8) * SECTOR);
      byte[] data = new byte[in.readInt() - 1];
      if (in.readByte() != 2) throw new IOException("Unsupported chunk compression in " + regionFile);
      in.readFully(data);
      return (NBTTagCompound) NBTBase.readRoot(new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(data))));
    }
  }

  /** Writes the chunks into the region files of the world folder, each chunk placed by Level's xPos and zPos. */
  public static void write(File worldFolder, Collection<NBTTagCompound> chunks) throws IOException {
    Map<File, Map<Integer, NBTTagCompound>> regions = new HashMap<File, Map<Integer, NBTTagCompound>>();
    for (NBTTagCompound chunk : chunks) {
      int x = chunk.getCompound("Level").getInt("xPos"), z = chunk.getCompound("Level").getInt("zPos");
      File file = regionFile(worldFolder, x, z);
      if (!regions.containsKey(file)) regions.put(file, new TreeMap<Integer, NBTTagCompound>());
      regions.get(file).put(index(x, z), chunk);
    }
    for (Map.Entry<File, Map<Integer, NBTTagCompound>> region : regions.entrySet()) {
      ByteArrayOutputStream sectors = new ByteArrayOutputStream();
      int[] locations = new int[1024];
      for (Map.Entry<Integer, NBTTagCompound> chunk : region.getValue().entrySet()) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(data))) {
          NBTBase.writeRoot(out, chunk.getValue());
        }
        int offset = 2 + sectors.size() / SECTOR;
        DataOutputStream out = new DataOutputStream(sectors);
        out.writeInt(data.size() + 1);
        out.writeByte(2);
        data.writeTo(out);
        out.write(new byte[(SECTOR - sectors.size() % SECTOR) % SECTOR]);
        locations[chunk.getKey()] = offset << 8 | (2 + sectors.size() / SECTOR - offset);
      }
      region.getKey().getParentFile().mkdirs();
      try (DataOutputStream out = new DataOutputStream(new FileOutputStream(region.getKey()))) {
        for (int location : locations) out.writeInt(location);
        out.write(new byte[SECTOR]);
        sectors.writeTo(out);
      }
    }
  }
}
