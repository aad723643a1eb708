/*
 * Keeps a per-world list of inventory-holding block coordinates in the plugin config and searches
 * those blocks' inventories for given materials. A full scan of every region file fills the list;
 * it starts from a command that must then be confirmed with Y in chat or at the console. Populated
 * chunks and placed blocks add entries, while breaking, burning, entity changes and explosions
 * remove them. Search reloads each stored block, checks its contents and drops entries whose block
 * no longer holds an inventory. The `index` map holds the pending confirmation per sender, and the
 * `initialized` config flag records that a full scan has finished.
 */
package mamo.itemFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.event.world.ChunkPopulateEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class ItemFinder extends JavaPlugin implements Listener {
	
	/**
	 * True means the sender was asked to confirm a full scan and their next chat message or
	 * console command is the answer; false or absent means no prompt is pending. It is
	 * synchronized because the chat handler runs off the main thread.
	 */
	private Map<CommandSender, Boolean> index = Collections.synchronizedMap(new HashMap<CommandSender, Boolean>());
	
	@Override
	public void onEnable() {
		// The plugin itself is the listener, so every @EventHandler method below receives events.
		Bukkit.getPluginManager().registerEvents(this, this);
		if (getConfig().getBoolean("initialized") == false) { sendMessage(Bukkit.getConsoleSender(), "It looks like that you havent't indexed all inventory holders yet. Please execute the command " + ChatColor.ITALIC + "itemfinder index" + ChatColor.RESET + " to do so."); }
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Accepts the aliases if, itemfinder and item-finder; anything else falls through to
		// return false, which Bukkit answers with the command's usage text.
		if (label.equalsIgnoreCase("if") || label.equalsIgnoreCase("itemfinder") || label.equalsIgnoreCase("item-finder")) {
			if (args.length > 0) {
				if (args[0].equalsIgnoreCase("i") || args[0].equalsIgnoreCase("index")) {
					if (sender.hasPermission("itemfinder.itemfinder.index")) {
						sendMessage(sender, "You are about to index all item holders existing in all worlds. This will cause a huge lag and may require some time to finish. If you are sure that you want to continue, type " + ChatColor.ITALIC + "Y" + ChatColor.RESET + ", otherwise type " + ChatColor.ITALIC + "N" + ChatColor.RESET + ".");
						// Only arms the prompt; the scan itself starts in onPlayerChat or
						// onServerCommand.
						index.put(sender, true);
					} else { sendMessage(sender, "You don't have the permission to perform this command!"); }
					return true;
				} else if (args[0].equals("s") || args[0].equals("f") || args[0].equalsIgnoreCase("search") || args[0].equalsIgnoreCase("find")) {
					if (sender.hasPermission("itemfinder.itemfinder.seach")) {
						if (args.length > 1) {
							List<String> search = new ArrayList<String>();
							// Every argument after the subcommand is one item name or numeric id,
							// so "if search diamond gold-ingot" yields ["diamond", "gold-ingot"].
							for (int i = 1; i < args.length; i++) { search.add(args[i]); }
							int results = 0;
							String resultsString = "";
							for (Location location : searchS(search)) {
								// Entries are joined with ";" and each starts on a new line, so
								// two hits give "\n- in world, at (1; 64; 2);\n- in world, at (5;
								// 70; -3)" before the final ".".
								if (results > 0) { resultsString = resultsString + ";"; }
								resultsString = resultsString + "\n- in " + ChatColor.ITALIC + location.getWorld().getName() + ChatColor.RESET + ", at " + "(" + location.getBlockX() + "; " + location.getBlockY() + "; " + location.getBlockZ() + ")";
								results += 1;
							}
							resultsString = resultsString + ".";
							if (results == 0) {
								// More than two arguments means several items were named, which
								// picks the plural wording.
								if (args.length > 2) { sendMessage(sender, "No inventory holders with the specified items found."); }
								else { sendMessage(sender, "No inventory holders with the specified item found."); }
								return true;
							} else if (results == 1) {
								// replaceFirst drops the leading newline and dash so a single hit
								// reads "...specified item: in world, at (1; 64; 2)." on one line.
								if (args.length > 2) { sendMessage(sender, "Found the following inventory holder containing one or more of the specified items:" + resultsString.replaceFirst("\n-", "")); }
								else { sendMessage(sender, "Found the following inventory holder containing the specified item:" + resultsString.replaceFirst("\n-", "")); }
								return true;
							} else {
								if (args.length > 2) { sendMessage(sender, "Found the following inventory holders containing one or more of the specified items:" + resultsString); }
								else { sendMessage(sender, "Found the following inventory holders containing the specified item:" + resultsString); }
								return true;
							}
						} else { sendMessage(sender, "You have to specify at least one item to seach for!"); }
					} else { sendMessage(sender, "You don't have the permission to perform this command!"); }
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Every message gets the coloured [ItemFinder] prefix.
	 */
	private void sendMessage(CommandSender player, String message) { player.sendMessage("[" + ChatColor.DARK_AQUA + "ItemFinder" + ChatColor.RESET + "] " + message); }
	
	private void sendMessage(List<CommandSender> players, String message) {
		for (CommandSender player : players) {  sendMessage(player, message); }
	}
	
	private void index(List<CommandSender> players) {
		// The console is always added so progress also reaches the server log; the list must
		// therefore be mutable, which is why the single-sender overload wraps it in an ArrayList.
		if (!players.contains(Bukkit.getConsoleSender())) { players.add(Bukkit.getConsoleSender()); }
		// Each region file is worth an equal share of 100 across all worlds; with 4 files each
		// adds 25, and since progress prints before a file is scanned the last partial message
		// shows 75.
		double filePercentage = (double) 100 / getFilesToIndex().size();
		double percentage = 0;
		for (World world : Bukkit.getWorlds()) {
			for (File file : getFilesToIndex(world)) {
				sendMessage(players, "Indexing all inventory holders: " + (int) percentage + "% done.");
				// region file names look like r.<x>.<z>.mca, each covering 32x32 chunks
				String[] fileName = file.getName().split("\\.");
				// Snapshot of the chunks loaded before the scan, so only chunks the scan itself
				// loaded are unloaded again.
				List<Chunk> initiallyLoadedChunks = Arrays.asList(world.getLoadedChunks());
				// A file named r.-1.2.mca covers chunk x from -32 to -1 and chunk z from 64 to 95.
				for (int x = (Integer.parseInt(fileName[1]) * 32); x < (Integer.parseInt(fileName[1]) * 32) + 32; x++) {
					for (int z = Integer.parseInt(fileName[2]) * 32; z < (Integer.parseInt(fileName[2]) * 32) + 32; z++) {
						Chunk chunk = world.getChunkAt(x, z);
						index(chunk);
						// unload(false) drops the chunk without saving it, as the scan only reads.
						if (!initiallyLoadedChunks.contains(chunk)) { chunk.unload(false); } 
					}
				}
				percentage = percentage + filePercentage;
			}
		}
		// Marks the full scan as done, which stops the reminders in onEnable and onPlayerJoin.
		getConfig().set("initialized", true);
		saveConfig();
		sendMessage(players, "Indexing all inventory holders: 100% done!");
	}
	
	private void index(CommandSender player) {
		index(new ArrayList<CommandSender>(Arrays.asList(player)));
	}
	
	private void index(Chunk chunk) {
		if (chunk != null) {	
			// Only tile entities are examined, and only those that implement InventoryHolder are
			// recorded.
			for (BlockState block : chunk.getTileEntities()) {
				if (block instanceof InventoryHolder) { addInventoryHolder(block); }
			}
		}
	}
	
	private List<File> getFilesToIndex() { 
		List<File> files = new ArrayList<File>();
		for (World world : Bukkit.getWorlds()) { files.addAll(getFilesToIndex(world)); }
		return files;
	}
	
	/**
	 * Collects region files from the world folder's own region directory and from the region
	 * subfolder of each DIM* directory.
	 */
	private List<File> getFilesToIndex(World world) {
		List<File> files = new ArrayList<File>();
		for (File directory : world.getWorldFolder().listFiles()) {
			if (directory.isDirectory()) {
				File worldDirectory = null;
				if (directory.getName().equals("region")) { worldDirectory = directory; }
				else if (directory.getName().startsWith("DIM")) { worldDirectory = new File(directory.getPath(), "region"); }
				else { continue; }
				// A DIM* folder may have no region subfolder, in which case listFiles returns null
				// and it is skipped.
				if (worldDirectory.listFiles() != null) {
					for (File file : worldDirectory.listFiles()) {
						// Both .mca and .mcr region files are taken.
						if (file.getName().startsWith("r.") && (file.getName().endsWith(".mca") || file.getName().endsWith(".mcr"))) { files.add(file); }
					}
				}
			} 
		}
		return files;
	}
	
	@SuppressWarnings("unchecked")
	private void addInventoryHolder(BlockState block) {
		// Entries live under "inventoryHolders.<world name>" as strings like "(10; 64; -3)"; the
		// contains check keeps each coordinate once, and every call writes the config file.
		List<String> inventoryHolders = (List<String>) getConfig().getList("inventoryHolders." + block.getWorld().getName());
		if (inventoryHolders == null) { inventoryHolders = new ArrayList<String>(); }
		String blockString = "(" + block.getLocation().getBlockX() + "; " + block.getLocation().getBlockY() + "; " + block.getLocation().getBlockZ() + ")";
		if (!inventoryHolders.contains(blockString)) { inventoryHolders.add(blockString); }
		getConfig().set("inventoryHolders." + block.getWorld().getName(), inventoryHolders);
		saveConfig();
	}
	
	@SuppressWarnings("unchecked")
	private void removeInventoryHolder(BlockState block) {
		// A world with no stored list is left alone; the config is saved only when an entry was
		// actually removed.
		List<String> inventoryHolders = (List<String>) getConfig().get("inventoryHolders." + block.getWorld().getName());
		if (inventoryHolders == null) { return; }
		String blockString = "(" + block.getLocation().getBlockX() + "; " + block.getLocation().getBlockY() + "; " + block.getLocation().getBlockZ() + ")";
		if (inventoryHolders.contains(blockString)) { 
			inventoryHolders.remove(blockString);
			getConfig().set("inventoryHolders." + block.getWorld().getName(), inventoryHolders);
			saveConfig();
		}
	}
	
	@SuppressWarnings("unchecked")
	private List<Location> search(List<Material> materials) {
		List<Location> locations = new ArrayList<Location>();
		ConfigurationSection inventoryHoldersSection = getConfig().getConfigurationSection("inventoryHolders");
		if (inventoryHoldersSection == null) { return locations; }
		for (String worldString : inventoryHoldersSection.getKeys(true)) {
			World world = Bukkit.getWorld(worldString);
			// Stored worlds that are not currently loaded are skipped.
			if (world != null) {
				List<String> inventoryHoldersStrings = (List<String>) getConfig().getList("inventoryHolders." + worldString);
				if (inventoryHoldersStrings.isEmpty() == false) {
					// A copy is walked, as removeInventoryHolder changes the stored list.
					for (String inventoryHolderString : new ArrayList<String>(inventoryHoldersStrings)) {
						// Turns "(10; 64; -3)" back into ["10", "64", "-3"] for the block lookup.
						String[] inventoryHolderLocationString = inventoryHolderString.replaceAll("\\(", "").replaceAll("\\)", "").split("; ");
						BlockState inventoryHolder = world.getBlockAt(Integer.parseInt(inventoryHolderLocationString[0]), Integer.parseInt(inventoryHolderLocationString[1]), Integer.parseInt(inventoryHolderLocationString[2])).getState();
						// A stored spot that no longer holds an inventory is removed from the list
						// here.
						if (inventoryHolder instanceof InventoryHolder) {
							for (ItemStack item : ((InventoryHolder) inventoryHolder).getInventory().getContents()) {
								if (item != null) { 
									for (Material material : materials) {
										if (item.getType().equals(material)) {
											if (!locations.contains(inventoryHolder.getLocation())) { locations.add(inventoryHolder.getLocation()); }
										}
									}
								}
							}
						} else { removeInventoryHolder(inventoryHolder); }
					}
				}
			}
		}
		return locations;
	}
	
	private List<Location> searchS(List<String> materialsString) {
		List<Material> materials = new ArrayList<Material>();
		for (String materialString : materialsString) {
			// Numeric input is used as a legacy id; other input is uppercased with dashes turned
			// into underscores, so "gold-ingot" becomes GOLD_INGOT, and unknown names give null.
			if (isInt(materialString)) { materials.add(Material.getMaterial(Integer.parseInt(materialString))); }
			else { materials.add(Material.getMaterial(materialString.toUpperCase().replaceAll("-", "_"))); }
		}
		return search(materials);
	}
	
	private boolean isInt(String number) {
		try {
			Integer.parseInt(number);
			return true;
		} catch (NumberFormatException e) { return false; }
	}
	
	@EventHandler
	private void onPlayerChat(AsyncPlayerChatEvent event) {
		if (index.containsKey(event.getPlayer()) && index.get(event.getPlayer()) == true) {
			// The reply is cancelled so it is not broadcast as chat. Any answer other than y or /y
			// still ends the prompt. Indexing loads chunks, so it runs on the main thread, not on
			// the chat thread.
			final Player player = event.getPlayer();
			if (event.getMessage().equalsIgnoreCase("y") || event.getMessage().equalsIgnoreCase("/y")) { new BukkitRunnable() { @Override public void run() { index(player); } }.runTask(this); }
			event.setCancelled(true);
			index.put(event.getPlayer(), false);
		}
	}
	
	@EventHandler
	private void onServerCommand(ServerCommandEvent event) {
		// Unlike the chat path, a console "y" starts the scan directly in this handler and the
		// event is not cancelled; any other command still ends the prompt.
		if (index.containsKey(event.getSender()) && index.get(event.getSender()) == true) {
			if (event.getCommand().equalsIgnoreCase("y")) { index(event.getSender()); }
			index.put(event.getSender(), false);
		}
	}
	
	@EventHandler 
	private void onPlayerQuit(PlayerQuitEvent event) { index.remove(event.getPlayer()); }
	
	@EventHandler
	private void onChunkPopulate(ChunkPopulateEvent event) { index(event.getChunk()); }
	
	@EventHandler
	private void onBlockPlace(BlockPlaceEvent event) {
		// Cancelled placements are skipped so blocks that never appeared are not recorded.
		if (!event.isCancelled() && event.getBlock().getState() instanceof InventoryHolder) { addInventoryHolder(event.getBlock().getState()); }
	}
	
	@EventHandler
	private void onBlockBreak(BlockBreakEvent event) {
		// Cancelled breaks are skipped so entries stay for blocks that survive.
		if (!event.isCancelled() && event.getBlock().getState() instanceof InventoryHolder) { removeInventoryHolder(event.getBlock().getState()); }
	}
	
	@EventHandler
	private void onBlockBurn(BlockBurnEvent event) {
		// A burned inventory block is removed from the list unless the burn was cancelled.
		if (!event.isCancelled() && event.getBlock().getState() instanceof InventoryHolder) { removeInventoryHolder(event.getBlock().getState()); }
	}
	
	@EventHandler
	private void onEntiryChageBlock(EntityChangeBlockEvent event) {
		// An entity replacing an inventory block, such as one that picks up or changes it, removes
		// the entry unless cancelled.
		if (!event.isCancelled() && event.getBlock().getState() instanceof InventoryHolder) { removeInventoryHolder(event.getBlock().getState()); }
	}
	
	@EventHandler
	private void onEntityExplode(EntityExplodeEvent event) {
		if (!event.isCancelled()) {
			// Each block the explosion destroys is checked, and any inventory holder among them is
			// removed.
			for (Block block : event.blockList()) {
				if (!event.isCancelled() && block.getState() instanceof InventoryHolder) { removeInventoryHolder(block.getState()); }
			}
		}
	}
	
	@EventHandler
	private void onPlayerJoin(PlayerJoinEvent event) {
		// Only players allowed to run the scan get the reminder; the unbraced second if applies to
		// them alone.
		if (event.getPlayer().hasPermission("itemfinder.itemfinder.index"))
		if (getConfig().getBoolean("initialized") == false) { sendMessage(event.getPlayer(), "It looks like that you havent't indexed all inventory holders yet. Please execute the command " + ChatColor.ITALIC + "/itemfinder index" + ChatColor.RESET + " to do so."); }
	}
}
