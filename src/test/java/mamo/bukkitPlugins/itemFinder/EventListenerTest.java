/*
 * Each test indexes an empty or prepared world first, then changes containers through console
 * commands and checks the plugin's answers to searches and the list returned by recorded(). That
 * list is read only after stop, and it shows which containers the plugin picked up from events
 * after the index.
 */
package mamo.bukkitPlugins.itemFinder;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;

/** The record follows what happens to containers once the worlds are indexed. */
public class EventListenerTest {
  @Rule
  public StandInServer server = new StandInServer();

  @Test
  public void placedContainersAreAdded() throws Exception {
    // The spawner never appears in the record below, so only the hopper is taken as a holder.
    server.startIndexed().send("place world 3 64 3 hopper diamond", "place world 4 64 4 mob_spawner");
    server.send("itemfinder search diamond").await("containing the specified item: in world, at (3; 64; 3).");
    server.stop();
    assertEquals(Arrays.asList("3 64 3"), server.recorded());
  }

  @Test
  public void closingAContainerRecordsItsNewContents() throws Exception {
    // Once the chest is refilled, the diamond search finds nothing, so the chest's entry holds
    // only its new contents. The coal chest's entry stays as it was.
    server.startIndexed().send("place world 1 64 1 chest diamond", "place world 2 64 1 chest coal",
      "fill world 1 64 1 gold_ingot", "itemfinder search diamond").await("No inventory holders with the specified item");
    server.send("itemfinder search gold_ingot").await("at (1; 64; 1).");
    server.stop();
    assertEquals(Arrays.asList("1 64 1", "2 64 1"), server.recorded());
  }

  @Test
  public void destroyedContainersAreRemoved() throws Exception {
    server.startIndexed().send("place world 0 64 0 chest diamond", "place world 10 64 0 chest diamond",
      "place world 20 64 0 chest diamond", "place world 30 64 0 chest diamond", "place world 32 64 0 chest diamond",
      "place world 35 64 2 chest diamond");
    // The explosion at x 31 takes both chests beside it, at 30 and 32. The singular answer shows
    // that only the chest at (35; 64; 2) is left.
    server.send("break world 0 64 0", "burn world 10 64 0", "change world 20 64 0", "explode world 31 64 0");
    server.send("itemfinder search diamond").await("containing the specified item: in world, at (35; 64; 2).");
  }

  @Test
  public void populatedChunksAreAddedOnceIndexed() throws Exception {
    // A chunk populated before any index is not recorded. It is listed only after the later index,
    // with ';' because it is not the last place.
    server.start().send("populate world 100 64 100 diamond").stop();
    assertEquals(Arrays.asList(), server.recorded());
    server.startIndexed().send("populate world 200 64 200 diamond", "itemfinder search diamond");
    server.await("at (100; 64; 100);");
    server.await("at (200; 64; 200).");
  }
}
