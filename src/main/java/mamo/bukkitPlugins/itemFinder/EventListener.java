/*
 * Bukkit event handlers that start indexing and keep Config's container record in step with the
 * world. A pending confirmation, stored per sender in Main.index, is settled by that sender's next
 * chat line or console command. Placed containers are added, destroyed ones removed, closed
 * inventories re-snapshotted, and newly generated chunks scanned once a full index has finished.
 */
package mamo.bukkitPlugins.itemFinder;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.DoubleChest;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.event.world.ChunkPopulateEvent;
import org.bukkit.inventory.InventoryHolder;

public class EventListener implements Listener {

	@EventHandler
	private void onPlayerChat(AsyncPlayerChatEvent event) {
		// Only senders with a pending confirmation are handled: 'y' or '/y' starts the index and
		// anything else declines it. Either way the chat line is suppressed and the flag cleared,
		// so the next message is chatted normally.
		if(Main.index.containsKey(event.getPlayer()) && Main.index.get(event.getPlayer()) == true) {
			if(event.getMessage().equalsIgnoreCase("y") || event.getMessage().equalsIgnoreCase("/y")) Indexer.index(event.getPlayer());
			else MessageSender.sendMessage(event.getPlayer(), "Indexing cancelled.");
			event.setCancelled(true);
			Main.index.put(event.getPlayer(), false);
		}
	}

	@EventHandler
	private void onServerCommand(ServerCommandEvent event) {
		if(Main.index.containsKey(event.getSender()) && Main.index.get(event.getSender()) == true) {
			// The console accepts only 'y'; any other command clears the pending flag silently and
			// is not cancelled.
			if(event.getCommand().equalsIgnoreCase("y")) Indexer.index(event.getSender());
			Main.index.put(event.getSender(), false);
		}
	}

	@EventHandler
	private void onPlayerQuit(PlayerQuitEvent event) {
		// Dropping the entry on quit discards any unanswered confirmation.
		Main.index.remove(event.getPlayer());
	}

	@EventHandler
	private void onChunkPopulate(ChunkPopulateEvent event) {
		// Before the first full index completes, fresh chunks are skipped; the full index reads
		// every region file anyway.
		if(Config.isInitialized()) Indexer.indexChunk(event.getChunk());
	}

	@EventHandler
	private void onBlockPlace(BlockPlaceEvent event) {
		// Only placements that go through are recorded, since a cancelled one leaves no container
		// behind.
		if(!event.isCancelled() && event.getBlock().getState() instanceof InventoryHolder) Config.addInventoryHolder(event.getBlock());
	}

	@EventHandler
	private void onBlockBreak(BlockBreakEvent event) {
		if(!event.isCancelled() && event.getBlock().getState() instanceof InventoryHolder) Config.removeInventoryHolder(event.getBlock());
	}

	@EventHandler
	private void onBlockBurn(BlockBurnEvent event) {
		if(!event.isCancelled() && event.getBlock().getState() instanceof InventoryHolder) Config.removeInventoryHolder(event.getBlock());
	}

	@EventHandler
	private void onEntityChageBlock(EntityChangeBlockEvent event) {
		if(!event.isCancelled() && event.getBlock().getState() instanceof InventoryHolder) Config.removeInventoryHolder(event.getBlock());
	}

	@EventHandler
	private void onEntityExplode(EntityExplodeEvent event) {
		if(event.isCancelled()) return;

		// Each exploded block that holds an inventory is dropped from the record on its own.
		for(Block block : event.blockList()) {
			if(!event.isCancelled() && block.getState() instanceof InventoryHolder) Config.removeInventoryHolder(block);
		}
	}

	@EventHandler
	private void onChestEdit(InventoryCloseEvent event) {
		InventoryHolder holder = event.getInventory().getHolder();

		if(holder instanceof BlockState) {
			Block block = ((BlockState) holder).getBlock();
			// Removing then re-adding replaces the stored snapshot with the block's NBT after the
			// edit; an unrecorded block is simply added.
			Config.removeInventoryHolder(block);
			Config.addInventoryHolder(block);
		} else if(holder instanceof DoubleChest) {
			// A double chest's inventory spans two blocks, so each half is refreshed the same way.
			Block block = ((BlockState) ((DoubleChest) holder).getLeftSide()).getBlock();
			Config.removeInventoryHolder(block);
			Config.addInventoryHolder(block);
			block = ((BlockState) ((DoubleChest) holder).getRightSide()).getBlock();
			Config.removeInventoryHolder(block);
			Config.addInventoryHolder(block);
		}
	}

	@EventHandler
	private void onPlayerJoin(PlayerJoinEvent event) {
		// Reminds permitted players at join until an index has set the initialized flag.
		if(event.getPlayer().hasPermission("itemfinder.itemfinder.index") && !Config.isInitialized()) MessageSender.sendMessage(event.getPlayer(), "It looks like that you havent't indexed all inventory holders yet. Please execute the command " + ChatColor.ITALIC + "/itemfinder index" + ChatColor.RESET + " to do so.");
	}

}
