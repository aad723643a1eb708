// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockBurnEvent extends BlockEvent {
  public BlockBurnEvent(Block block) {
    super(block);
  }
}
