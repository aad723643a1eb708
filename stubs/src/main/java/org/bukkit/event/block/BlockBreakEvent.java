// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockBreakEvent extends BlockEvent {
  public BlockBreakEvent(Block block) {
    super(block);
  }
}
