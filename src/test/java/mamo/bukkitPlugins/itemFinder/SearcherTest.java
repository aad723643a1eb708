/*
 * Indexes a world of three containers, then checks the search command's answers. It covers names
 * with hyphens, capitals or a number, the command aliases, singular and plural wording, and place
 * lines ending in ';' except the last, which ends in '.'. Players get chat JSON when the
 * ProtocolLib stub is loaded, and plain lines otherwise. The tests also check the record after
 * restarts and after a world has been left out.
 */
package mamo.bukkitPlugins.itemFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Rule;
import org.junit.Test;

/** The search command, in plain text and as clickable lines, and the record it answers from. */
public class SearcherTest {
  /**
   * Each entry is a console place command: the world, x y z, the block, then the items put in it.
   */
  private static final String[] WORLD = {"place world 1 64 1 chest diamond iron_ingot:5",
    "place world 40 64 40 hopper diamond:2", "place world -1 64 -1 furnace coal"};

  @Rule
  public StandInServer server = new StandInServer();

  @Test
  public void searchListsThePlacesHoldingTheItems() throws Exception {
    server.startIndexed(WORLD);
    server.send("itemfinder search iron-ingot");
    server.await("] Found the following inventory holder containing the specified item: in world, at (1; 64; 1).");
    // The number 264 finds the same two holders as diamond. Two or more holders give one line per
    // place below the header.
    server.send("if s 264").await("] Found the following inventory holders containing the specified item:");
    assertEquals("- in world, at (1; 64; 1);", server.next());
    assertEquals("- in world, at (40; 64; 40).", server.next());
    // Asking for more than one item changes the wording to 'one or more of the specified items'.
    // Only coal matches here.
    server.send("itemfinder find COAL gold_ingot");
    server.await("] Found the following inventory holder containing one or more of the specified items: in world, at (-1; 64; -1).");
    server.send("item-finder f diamond coal");
    server.await("] Found the following inventory holders containing one or more of the specified items:");
    server.send("itemfinder search gold_ingot").await("] No inventory holders with the specified item found.");
    server.send("itemfinder search gold_ingot stone").await("] No inventory holders with the specified items found.");
    // A misspelt name is answered like an item that is held nowhere, not as an error.
    server.send("itemfinder search diamnod").await("] No inventory holders with the specified item found.");
  }

  @Test
  public void searchRefusesMistakes() throws Exception {
    server.start().send("op alice", "join alice", "join bob", "itemfinder search diamond");
    // Before any index, the console is told the command without a slash, and a player is told it
    // with one.
    server.await("You have to index all inventory holders first! To do so, execute the command itemfinder index.");
    server.send("@alice /itemfinder search diamond");
    server.await("[alice] [ItemFinder] You have to index all inventory holders first! To do so, execute the command /itemfinder index.");
    server.send("@bob /itemfinder search diamond").await("[bob] [ItemFinder] You don't have the permission");
    server.send("itemfinder index", "y").await("100% done!");
    server.send("itemfinder search").await("You have to specify at least one item to seach for!");
  }

  @Test
  public void playersGetClickableLinesThroughProtocolLib() throws Exception {
    server.startIndexed(WORLD).stop();
    // Started with ProtocolLib, the server uses the stub's ProtocolManager, which hands each chat
    // packet's JSON to the player as a message line.
    server.start("--with", "ProtocolLib").send("op alice", "join alice", "@alice /itemfinder search iron_ingot");
    JSONObject single = json(server.await("[alice] {"));
    assertEquals("[ItemFinder] Found the following inventory holder containing the specified item:", single.get("text"));
    // The place is the first element of extra. It carries a hover text and a click that teleports
    // alice to (1, 64, 1).
    JSONObject place = (JSONObject) ((java.util.List<?>) single.get("extra")).get(0);
    assertEquals(" in world, at (1; 64; 1).", place.get("text"));
    assertEquals("show_text", ((JSONObject) place.get("hoverEvent")).get("action"));
    assertEquals("/tp alice 1 64 1", ((JSONObject) place.get("clickEvent")).get("value"));

    server.send("@alice /itemfinder search diamond");
    server.await("[alice] [ItemFinder] Found the following inventory holders containing the specified item:");
    // With two holders, each place is a JSON line of its own after the header line.
    assertEquals("- in world, at (1; 64; 1);", json(server.next()).get("text"));
    assertEquals("/tp alice 40 64 40", ((JSONObject) json(server.next()).get("clickEvent")).get("value"));
    // The console still gets plain text while ProtocolLib is loaded.
    server.send("itemfinder search diamond").await("- in world, at (40; 64; 40).");
    server.stop();

    server.start().send("op alice", "join alice", "@alice /itemfinder search iron_ingot");
    server.await("[alice] [ItemFinder] Found the following inventory holder containing the specified item: in world, at (1; 64; 1).");
  }

  @Test
  public void theRecordIsKeptAcrossRestarts() throws Exception {
    server.startIndexed(WORLD).stop();
    assertEquals(Arrays.asList("1 64 1", "40 64 40", "-1 64 -1"), server.recorded());
    server.start().send("op alice", "join alice", "itemfinder search coal").await("at (-1; 64; -1).");
    // Output collects across restarts, so the text after the last '100% done!' covers only the
    // restarted server, where the operator alice gets no reminder to index.
    assertFalse(server.output().substring(server.output().lastIndexOf("100% done!")).contains("indexed all"));
  }

  @Test
  public void aWorldThatIsGoneIsLeftOutOfTheRecord() throws Exception {
    server.start("world", "nether").send(WORLD).send("place nether 2 64 2 chest coal").stop();
    server.start("world", "nether").send("itemfinder index", "y").await("100% done!");
    server.stop();
    // The singular answer shows that the nether chest, indexed in the run before, is left out once
    // the nether world isn't loaded.
    server.start().send("itemfinder search coal").await("the specified item: in world, at (-1; 64; -1).");
    server.stop();
    assertEquals(Arrays.asList("1 64 1", "40 64 40", "-1 64 -1"), server.recorded());
  }

  private static JSONObject json(String line) {
    // Player lines begin with a prefix such as [alice], so parsing starts at the first brace.
    return (JSONObject) JSONValue.parse(line.substring(line.indexOf('{')));
  }
}
