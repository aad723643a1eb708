// Stand-in for the game server that loads Bukkit plugins, written for this project (see README).
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

import me.dpohvar.powernbt.nbt.NBTTagCompound;
import me.dpohvar.powernbt.nbt.NBTTagList;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.DoubleChest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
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
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Starts as java -jar server.jar [--with PLUGIN]... [WORLD]... in a server folder: loads the worlds, then the jars
 * in plugins/, then takes console lines until stop (see README for the verbs).
 */
public class Main {
  /** Milliseconds of one tick. */
  public static final long TICK = 50;

  private static final Set<String> operators = Collections.synchronizedSet(new HashSet<String>());
  private static final Map<String, Player> players = new HashMap<String, Player>();
  private static final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
  private static final List<String> WORLD_VERBS = Arrays.asList("place", "fill", "break", "burn", "change", "explode",
    "populate");
  private static final ConcurrentLinkedQueue<Runnable> nextTick = new ConcurrentLinkedQueue<Runnable>();

  public static boolean isOperator(String player) {
    return operators.contains(player);
  }

  /** Runs the task on the main thread at the next tick. */
  public static void nextTick(Runnable task) {
    nextTick.add(task);
  }

  public static void main(String[] args) throws Exception {
    System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
    List<String> worlds = new ArrayList<String>();
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("--with")) Bukkit.getPluginManager().enable(args[++i]);
      else worlds.add(args[i]);
    }
    for (String world : worlds.isEmpty() ? Arrays.asList("world") : worlds) Bukkit.getWorlds().add(new CraftWorld(world));
    File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
    for (File jar : jars == null ? new File[0] : jars) load(jar);

    BlockingQueue<String> console = new LinkedBlockingQueue<String>();
    Thread reader = new Thread(() -> {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
        for (String line = in.readLine(); line != null; line = in.readLine()) console.add(line.trim());
      } catch (IOException e) {
        e.printStackTrace(System.out);
      }
      console.add("stop");
    });
    reader.setDaemon(true);
    reader.start();
    while (true) {
      Thread.sleep(TICK);
      for (String line = console.poll(); line != null; line = console.poll()) {
        try {
          consoleLine(line);
        } catch (RuntimeException e) {
          e.printStackTrace(System.out);
        }
      }
      for (Runnable task = nextTick.poll(); task != null; task = nextTick.poll()) task.run();
    }
  }

  private static void load(File jar) throws Exception {
    URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Main.class.getClassLoader());
    PluginDescriptionFile description;
    try (InputStream in = loader.findResource("plugin.yml").openStream()) {
      description = new PluginDescriptionFile(new Yaml().<Map<String, Object>>load(in));
    }
    JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
    plugin.initialize(jar, description);
    plugins.add(plugin);
    try {
      // Each plugin is enabled as soon as its jar loads, in folder-listing order, and onLoad is
      // never called; Bukkit calls onLoad on all plugins first, then enables them ordered by
      // depend and softdepend.
      plugin.onEnable();
      Bukkit.getPluginManager().enable(description.getName());
    } catch (Throwable e) {
      System.out.println("Error occurred while enabling " + description.getFullName());
      e.printStackTrace(System.out);
    }
  }

  private static void consoleLine(String line) throws Exception {
    // The line still runs if a listener cancels this event or changes its command; Bukkit heeds
    // both.
    Bukkit.getPluginManager().callEvent(new ServerCommandEvent(Bukkit.getConsoleSender(), line));
    String[] words = line.split(" ");
    boolean worldVerb = WORLD_VERBS.contains(words[0]);
    CraftWorld world = worldVerb ? (CraftWorld) Bukkit.getWorld(words[1]) : null;
    int x = worldVerb ? Integer.parseInt(words[2]) : 0, y = worldVerb ? Integer.parseInt(words[3]) : 0;
    int z = worldVerb ? Integer.parseInt(words[4]) : 0;
    switch (words[0]) {
      case "stop":
        for (JavaPlugin plugin : plugins) plugin.onDisable();
        for (World loaded : Bukkit.getWorlds()) ((CraftWorld) loaded).save();
        System.exit(0);
        return;
      case "op":
        operators.add(words[1]);
        System.out.println("Opped " + words[1]);
        return;
      case "join":
        players.put(words[1], new Player(words[1]));
        call(new PlayerJoinEvent(players.get(words[1])));
        return;
      case "quit":
        call(new PlayerQuitEvent(players.remove(words[1])));
        return;
      case "place":
        Material material = Material.valueOf(words[5].toUpperCase());
        NBTTagCompound replaced = world.setTileEntity(x, y, z, material.getTileEntity() == null ? null
          : tileEntity(material.getTileEntity(), x, y, z, Arrays.copyOfRange(words, 6, words.length)));
        if (call(new BlockPlaceEvent(world.getBlockAt(x, y, z))).isCancelled()) world.setTileEntity(x, y, z, replaced);
        return;
      case "fill":
        world.getTileEntity(x, y, z).put("Items", items(Arrays.copyOfRange(words, 5, words.length)));
        InventoryHolder holder = (InventoryHolder) world.getBlockAt(x, y, z).getState();
        for (int[] side : new int[][] {{-1, 0}, {1, 0}, {0, -1}, {0, 1}}) {
          if (isChest(world.getTileEntity(x, y, z)) && isChest(world.getTileEntity(x + side[0], y, z + side[1]))) {
            holder = new DoubleChest(holder, (InventoryHolder) world.getBlockAt(x + side[0], y, z + side[1]).getState());
          }
        }
        call(new InventoryCloseEvent(holder.getInventory()));
        return;
      case "break":
      case "burn":
      case "change":
        Block block = world.getBlockAt(x, y, z);
        Event event = words[0].equals("break") ? new BlockBreakEvent(block)
          : words[0].equals("burn") ? new BlockBurnEvent(block) : new EntityChangeBlockEvent(block);
        if (!call(event).isCancelled()) world.setTileEntity(x, y, z, null);
        return;
      case "explode":
        List<Block> blocks = new ArrayList<Block>();
        for (Chunk chunk : world.getLoadedChunks()) {
          for (BlockState state : chunk.getTileEntities()) {
            Block near = state.getBlock();
            // Only tile-entity blocks count, taken within a cube: (13,62,7) is hit by an explosion
            // at (10,64,10), since max(3,2,3) is 3. Bukkit's explosion picks blocks by rays and
            // power.
            if (Math.max(Math.abs(near.getX() - x), Math.max(Math.abs(near.getY() - y), Math.abs(near.getZ() - z))) <= 3) {
              blocks.add(near);
            }
          }
        }
        if (call(new EntityExplodeEvent(blocks)).isCancelled()) return;
        for (Block near : blocks) world.setTileEntity(near.getX(), near.getY(), near.getZ(), null);
        return;
      case "populate":
        world.setTileEntity(x, y, z, tileEntity("Chest", x, y, z, Arrays.copyOfRange(words, 5, words.length)));
        call(new ChunkPopulateEvent(world.getChunkAt(x >> 4, z >> 4)));
        return;
      default:
        Player player = line.startsWith("@") ? players.get(words[0].substring(1)) : null;
        String text = player == null ? line : line.substring(words[0].length() + 1);
        if (player == null) {
          dispatch(Bukkit.getConsoleSender(), text);
        } else if (text.startsWith("/")) {
          dispatch(player, text.substring(1));
        } else if (!call(new AsyncPlayerChatEvent(player, text)).isCancelled()) {
          Bukkit.getConsoleSender().sendMessage("<" + player.getName() + "> " + text);
          for (Player online : players.values()) online.sendMessage("<" + player.getName() + "> " + text);
        }
    }
  }

  private static <T extends Event> T call(T event) {
    Bukkit.getPluginManager().callEvent(event);
    return event;
  }

  private static boolean isChest(NBTTagCompound tileEntity) {
    return tileEntity != null && tileEntity.getString("id").equals("Chest");
  }

  private static NBTTagCompound tileEntity(String id, int x, int y, int z, String[] items) {
    NBTTagCompound tileEntity = new NBTTagCompound();
    tileEntity.put("id", id);
    tileEntity.put("x", x);
    tileEntity.put("y", y);
    tileEntity.put("z", z);
    if (BlockState.CONTAINERS.contains(id)) tileEntity.put("Items", items(items));
    return tileEntity;
  }

  /** Items written as NAME[:COUNT], each in the next slot. */
  private static NBTTagList items(String[] items) {
    NBTTagList list = new NBTTagList("Items");
    for (String item : items) {
      String[] parts = item.split(":");
      NBTTagCompound compound = new NBTTagCompound();
      compound.put("Slot", (byte) list.size());
      compound.put("id", (short) Material.valueOf(parts[0].toUpperCase()).getId());
      compound.put("Count", (byte) (parts.length > 1 ? Integer.parseInt(parts[1]) : 1));
      compound.put("Damage", (short) 0);
      list.add(compound);
    }
    return list;
  }

  /** Runs a command line as a real server does: the plugin whose command or alias the label is gets it. */
  private static void dispatch(CommandSender sender, String line) {
    String[] words = line.split(" ");
    for (JavaPlugin plugin : plugins) {
      for (Map.Entry<String, Map<String, Object>> command : plugin.getDescription().getCommands().entrySet()) {
        Object aliases = command.getValue().get("aliases");
        // An alias written with capitals in plugin.yml never matches, since only the typed label
        // is lowercased; Bukkit lowercases both.
        if (!command.getKey().equalsIgnoreCase(words[0])
          && !(aliases instanceof List && ((List<?>) aliases).contains(words[0].toLowerCase()))) continue;
        try {
          // No permission node from plugin.yml is checked before onCommand, unlike Bukkit, which
          // refuses senders lacking it.
          if (!plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(String.valueOf(command.getValue().get("usage")).replace("<command>", words[0]));
          }
        } catch (Throwable e) {
          sender.sendMessage("An internal error occurred while attempting to perform this command");
          e.printStackTrace(System.out);
        }
        return;
      }
    }
    sender.sendMessage("Unknown command. Type \"help\" for help.");
  }
}
