/*
 * Builds Config's container record either by reading every region file of every loaded world on an
 * asynchronous task, or from a loaded chunk's live tile entities. A full run clears the record and
 * reports progress to the requesting senders and the console from a second timer task. It sets the
 * initialized flag only when all files finish; cancelIndexing makes the worker stop at the next
 * file boundary with the flag left false. The volatile flags are shared between the worker and the
 * calling thread.
 */
package mamo.bukkitPlugins.itemFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mamo.bukkitPlugins.nbt.ChunkRegionLoader;

import me.dpohvar.powernbt.nbt.NBTBase;
import me.dpohvar.powernbt.nbt.NBTTagCompound;
import me.dpohvar.powernbt.nbt.NBTTagList;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitRunnable;

public class Indexer {
	private static int filesDone;
	private static volatile boolean isIndexing = false;
	private static volatile boolean isCancelled = false;
	private static BukkitRunnable percentageThread;

	public static void index(final CommandSender player) {
		ArrayList<CommandSender> players = new ArrayList<CommandSender>();
		players.add(player);
		index(players);
	}


	public static void index(final List<CommandSender> players) {
		// The console always receives progress messages, and is added only once even when it asked
		// for the index itself.
		if(!players.contains(Bukkit.getConsoleSender())) players.add(Bukkit.getConsoleSender());

		// Each region file is an equal share of 100%; e.g. with 8 files each is 12.5, and after 3
		// files the timer reports (int) 37.5 = 37%.
		final double FILE_PERCENTAGE = 100.0 / getFilesToIndex().size();

		filesDone = 0;
		isIndexing = true;
		isCancelled = false;
		// An index records every container anew, so none stands twice in the record.
		synchronized(Config.class) { Config.getInventoryHolders().clear(); }


		percentageThread = new BukkitRunnable() {

			@Override
			public void run() {
				MessageSender.sendMessage(players, "Indexing all inventory holders: " + ((int) (FILE_PERCENTAGE * filesDone)) + "% done.");
			}
		};

		// Starts at once and repeats every 200 ticks until the worker or cancelIndexing cancels
		// it.
		percentageThread.runTaskTimerAsynchronously(Main.instance, 0, 200);

		new BukkitRunnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				for(World world : Bukkit.getWorlds()) {
					ChunkRegionLoader chunkRegionLoader = new ChunkRegionLoader(world.getWorldFolder());

					for(File file : getFilesToIndex(world)) {
						if(isCancelled) { isIndexing = false; Config.setInitialized(false); return; } // cancelled: nothing is marked indexed
						// Region files are named like r.X.Z.mca, so splitting on dots gives the
						// region coordinates at indexes 1 and 2.
						int fileX = Integer.parseInt(file.getName().split("\\.")[1]);
						int fileZ = Integer.parseInt(file.getName().split("\\.")[2]);

						for(int x = 0; x < 32; x++) {
							for(int z = 0; z < 32; z++) {
								// A region covers 32 by 32 chunks; e.g. r.-1.2.mca spans chunk x
								// -32 to -1 and chunk z 64 to 95.
								if(!chunkRegionLoader.chunkExists(world, x + 32 * fileX, z + 32 * fileZ)) continue; // couldn't find chunk at given coords
								Object[] chunkInfo = chunkRegionLoader.loadChunk(world, x + 32 * fileX, z + 32 * fileZ);
								// The chunk's NBT is at index 1 of loadChunk's result; its Level
								// compound holds the TileEntities list.
								NBTTagCompound level = ((NBTTagCompound) NBTBase.getByValue(chunkInfo[1])).getCompound("Level");
								NBTTagList tileEntities = level.getList("TileEntities");

								for(int i = 0; i < tileEntities.size(); i++) {
									NBTTagCompound tileEntity = (NBTTagCompound) tileEntities.get(i);
									String tileEntityId = tileEntity.getString("id");
									// Only these ids are recorded, and the raw compound is kept,
									// so its x, y and z tags serve removeInventoryHolder.
									if(tileEntityId.equals("Beacon") || tileEntityId.equals("Cauldron") || tileEntityId.equals("Chest") || tileEntityId.equals("Furnace") || tileEntityId.equals("Hopper") || tileEntityId.equals("Trap") || tileEntityId.equals("Dropper")) Config.addInventoryHolder(world, tileEntity);
								}
							}
						}

						filesDone++;
					}
				}

				// Normal finish: stop the progress timer and mark the record complete so new
				// chunks are indexed from now on.
				percentageThread.cancel();
				Config.setInitialized(true);
				MessageSender.sendMessage(players, "Indexing all inventory holders: 100% done!");
				isIndexing = false;
			}
		}.runTaskAsynchronously(Main.instance);
	}

	public static boolean isIndexing() {
		return isIndexing;
	}

	public static void cancelIndexing() {
		// The worker checks this flag before each region file, so a file already in progress is
		// finished first.
		isCancelled = true;
		percentageThread.cancel();
	}

	public static void indexChunk(Chunk chunk) {
		if(chunk == null) return;

		for(BlockState block : chunk.getTileEntities()) {
			if(block instanceof InventoryHolder) Config.addInventoryHolder(block.getBlock());
		}
	}

	private static List<File> getFilesToIndex() {
		List<File> files = new ArrayList<File>();

		for(World world : Bukkit.getWorlds()) {
			files.addAll(getFilesToIndex(world));
		}	

		return files;
	}

	private static List<File> getFilesToIndex(World world) {
		List<File> files = new ArrayList<File>();

		// Covers the region folder of the world and the region folder inside each DIM dimension
		// folder.
		for(File directory : world.getWorldFolder().listFiles()) {
			if(!directory.isDirectory()) continue;

			File worldDirectory;

			if(directory.getName().equals("region")) worldDirectory = directory;
			else if(directory.getName().startsWith("DIM")) worldDirectory = new File(directory.getPath(), "region");
			else continue;

			if(worldDirectory.listFiles() == null) continue;

			for(File file : worldDirectory.listFiles()) {
				// Accepts .mca and .mcr files whose names start with r.; anything else is ignored.
				if(!(file.getName().startsWith("r.") && (file.getName().endsWith(".mca") || file.getName().endsWith(".mcr")))) continue;
				files.add(file);
			}
		}

		return files;
	}
}
