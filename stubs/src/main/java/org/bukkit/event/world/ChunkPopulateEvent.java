// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.Event;

public class ChunkPopulateEvent extends Event {
  private final Chunk chunk;

  public ChunkPopulateEvent(Chunk chunk) {
    this.chunk = chunk;
  }

  public Chunk getChunk() {
    return chunk;
  }
}
