package mamo.bukkitPlugins.itemFinder;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.dpohvar.powernbt.nbt.NBTContainerFile;
import me.dpohvar.powernbt.nbt.NBTTagCompound;
import me.dpohvar.powernbt.nbt.NBTTagList;

import org.junit.rules.TemporaryFolder;

/**
 * The built plugin jar in the stand-in server, started as a user starts it and driven through its console, in a
 * server folder of each test's own. Colour codes are left out of the lines it reads.
 */
class StandInServer extends TemporaryFolder {
  static final File PLUGIN_JAR = new File("target/ItemFinder.jar");

  private Process process;
  private Writer console;
  private final List<String> output = Collections.synchronizedList(new ArrayList<String>());
  private int awaited;

  /** The server folder gets the plugin and a config.yml that points the Updater at a port where nothing answers. */
  @Override
  protected void before() throws Throwable {
    super.before();
    new File(getRoot(), "plugins/ItemFinder").mkdirs();
    Files.copy(PLUGIN_JAR.toPath(), plugin().toPath(), StandardCopyOption.REPLACE_EXISTING);
    config("updateUrl: http://127.0.0.1:1/files");
  }

  @Override
  protected void after() {
    if (process != null) process.destroyForcibly();
    super.after();
  }

  void config(String... lines) throws IOException {
    Files.write(new File(getRoot(), "plugins/ItemFinder/config.yml").toPath(), Arrays.asList(lines));
  }

  File plugin() {
    return new File(getRoot(), "plugins/ItemFinder.jar");
  }

  StandInServer start(String... args) throws IOException {
    List<String> command = new ArrayList<String>();
    Collections.addAll(command, "java", "-jar", new File("../stubs/target/server.jar").getAbsolutePath());
    Collections.addAll(command, args);
    process = new ProcessBuilder(command).directory(getRoot()).redirectErrorStream(true).start();
    console = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
    final BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
    new Thread(() -> {
      try {
        for (String line = in.readLine(); line != null; line = in.readLine()) output.add(line.replaceAll("\u00a7.", ""));
      } catch (IOException e) {
        output.add(e.toString());
      }
    }).start();
    return this;
  }

  StandInServer send(String... lines) throws IOException {
    for (String line : lines) console.write(line + "\n");
    console.flush();
    return this;
  }

  /** The next line, after the last one awaited, that holds the text. */
  String await(String text) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
      synchronized (output) {
        for (; awaited < output.size(); awaited++) {
          if (output.get(awaited).contains(text)) return output.get(awaited++);
        }
      }
    }
    fail("No line with \"" + text + "\" in:\n" + output());
    return null;
  }

  /** The line after the last one awaited. */
  String next() throws InterruptedException {
    return await("");
  }

  String output() {
    synchronized (output) {
      return String.join("\n", output);
    }
  }

  void stop() throws IOException, InterruptedException {
    send("stop");
    if (!process.waitFor(20, TimeUnit.SECONDS)) fail("The server did not stop:\n" + output());
  }

  /** Builds the world from place lines in a first run, then starts again and indexes it. */
  StandInServer startIndexed(String... placeLines) throws IOException, InterruptedException {
    if (placeLines.length > 0) {
      start().send(placeLines).stop();
    }
    start().send("itemfinder index", "y").await("Indexing all inventory holders: 100% done!");
    return this;
  }

  /** The places of the containers recorded for the world in plugins/ItemFinder/config.dat. */
  List<String> recorded() {
    File config = new File(getRoot(), "plugins/ItemFinder/config.dat");
    NBTTagList holders = ((NBTTagCompound) new NBTContainerFile(config).getTag()).getCompound("inventoryHolders")
      .getList("world");
    List<String> places = new ArrayList<String>();
    for (Object holder : holders == null ? Collections.emptyList() : holders) {
      NBTTagCompound compound = (NBTTagCompound) holder;
      places.add(compound.getInt("x") + " " + compound.getInt("y") + " " + compound.getInt("z"));
    }
    return places;
  }
}
