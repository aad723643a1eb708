/*
 * Keeps, per world, an in-memory record of container blocks as NBT compounds, plus a flag saying
 * whether a full index has finished, and stores both in config.dat in the plugin's data folder.
 * Entries are added as a snapshot of a live block's NBT or as a compound read from region files,
 * and removed by matching the block's x, y and z tags. The mutating methods, save and load are
 * static synchronized, so they share the class lock.
 */
package mamo.bukkitPlugins.itemFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.dpohvar.powernbt.nbt.NBTContainerBlock;
import me.dpohvar.powernbt.nbt.NBTContainerFile;
import me.dpohvar.powernbt.nbt.NBTTagCompound;
import me.dpohvar.powernbt.nbt.NBTTagList;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;

public class Config {
	private static boolean initialized = false;
	/**
	 * Keyed by World objects; each list holds one compound per recorded container, with integer x,
	 * y and z tags used for lookup.
	 */
	private static Map<World, List<NBTTagCompound>> inventoryHolders = new HashMap<World, List<NBTTagCompound>>();

	public static void setInitialized(boolean initialized) {
		Config.initialized = initialized;
	}


	public static boolean isInitialized() {
		return initialized;
	}

	public static synchronized void addInventoryHolder(Block block) {
		List<NBTTagCompound> inventoryHolders = getInventoryHolders(block.getWorld());

		// A world with no entries yet gets a fresh list, which the put below stores in the map.
		if(inventoryHolders == null) inventoryHolders = new ArrayList<NBTTagCompound>();

		// Stores the block's current NBT, items included, so a later edit needs a remove and an
		// add to refresh it.
		inventoryHolders.add((NBTTagCompound) new NBTContainerBlock(block).getTag());
		Config.inventoryHolders.put(block.getWorld(), inventoryHolders);
	}

	public static synchronized void addInventoryHolder(World world, NBTTagCompound compound) {
		List<NBTTagCompound> inventoryHolders = getInventoryHolders(world);

		if(inventoryHolders == null) inventoryHolders = new ArrayList<NBTTagCompound>();

		inventoryHolders.add(compound);
		Config.inventoryHolders.put(world, inventoryHolders);
	}

	public static synchronized void removeInventoryHolder(Block block) {
		List<NBTTagCompound> inventoryHolders = getInventoryHolders(block.getWorld());

		if(inventoryHolders == null) return; // nothing recorded for this world

		Iterator<NBTTagCompound> inventoryHoldersIterator = inventoryHolders.iterator();

		while(inventoryHoldersIterator.hasNext()) {
			NBTTagCompound inventoryHolder = inventoryHoldersIterator.next();
			// Matches on coordinates only; e.g. a block at (10, 64, -3) removes the first compound
			// whose x, y and z are 10, 64 and -3, and the break leaves any later duplicate in
			// place.
			if(inventoryHolder.getInt("x").equals(block.getX()) && inventoryHolder.getInt("y").equals(block.getY()) && inventoryHolder.getInt("z").equals(block.getZ())) {
				inventoryHoldersIterator.remove();
				Config.inventoryHolders.put(block.getWorld(), inventoryHolders);
				break;
			}
		}
	}

	/**
	 * Returns the live map itself, so callers that change it take the Config class lock as the
	 * synchronized methods do.
	 */
	public static Map<World, List<NBTTagCompound>> getInventoryHolders() {
		return inventoryHolders;
	}

	public static List<NBTTagCompound> getInventoryHolders(World world) {
		return getInventoryHolders().get(world);
	}

	public static synchronized void save() {
		NBTContainerFile out = new NBTContainerFile(new File(Main.instance.getDataFolder(), "config.dat"));

		NBTTagCompound root = new NBTTagCompound();

		// Stored as 1 for true and 0 for false; load compares the byte with 1.
		root.put("initialized", (byte) (initialized ? 1 : 0));

		NBTTagCompound inventoryHolders = new NBTTagCompound();

		// Each world becomes one list tag keyed by world name, which load later resolves back to a
		// World.
		for(World world : Config.inventoryHolders.keySet()) {
			NBTTagList worldInventoryHolders = new NBTTagList(world.getName());
			worldInventoryHolders.addAll(Config.inventoryHolders.get(world));
			inventoryHolders.put(world.getName(), worldInventoryHolders);
		}

		root.put("inventoryHolders", inventoryHolders);

		out.setTag(root);
	}

	public static synchronized void load() {
		NBTContainerFile in = new NBTContainerFile(new File(Main.instance.getDataFolder(), "config.dat"));
		NBTTagCompound root = (NBTTagCompound) in.getTag();
		if(root == null)  return; // no data found

		initialized = root.getByte("initialized") == 1;

		// Loading replaces the record rather than merging with it; with no file, the early return
		// above leaves the current state untouched.
		inventoryHolders.clear();

		NBTTagCompound inventoryHolders = root.getCompound("inventoryHolders");
		for(String world : inventoryHolders.keySet()) {
			List<NBTTagCompound> worldInventoryHolders = new ArrayList<NBTTagCompound>();
			for(int i = 0; i < inventoryHolders.getList(world).size(); i++) {
				worldInventoryHolders.add((NBTTagCompound) inventoryHolders.getList(world).get(i));
			}
			// A name that Bukkit cannot resolve to a loaded world is left out.
			World loadedWorld = Bukkit.getWorld(world);
			if(loadedWorld != null) Config.inventoryHolders.put(loadedWorld, worldInventoryHolders);
		}

	}
}
