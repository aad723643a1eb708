// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.event.block.BlockEvent;

public class EntityChangeBlockEvent extends BlockEvent {
  public EntityChangeBlockEvent(Block block) {
    super(block);
  }
}
