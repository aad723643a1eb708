// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit;

import java.io.File;

import org.bukkit.block.Block;

public interface World {
  String getName();

  File getWorldFolder();

  Chunk[] getLoadedChunks();

  Chunk getChunkAt(int x, int z);

  Block getBlockAt(int x, int y, int z);
}
