/*
 * Builds the containers in a first server run, so a second run has to find them through the index
 * command alone. The tests cover the record after repeated indexing, the refusal of a second run
 * while one executes, the finish message sent to both sides, and cancelling.
 */
package mamo.bukkitPlugins.itemFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;

public class IndexerTest {
  @Rule
  public StandInServer server = new StandInServer();

  @Test
  public void indexRecordsEachContainerOfEveryRegionFileOnce() throws Exception {
    // The furnace at -1, -1 lies on the negative side of 0, so it sits in a different region file
    // from the chest.
    server.start().send("place world 1 64 1 chest diamond", "place world -1 64 -1 furnace coal",
      "place world 5 64 5 mob_spawner").stop();
    server.start().send("op alice", "join alice", "@alice /itemfinder index", "@alice y", "itemfinder index");
    server.await("[ItemFinder] The indexing process is already in execution!");
    server.await("[alice] [ItemFinder] Indexing all inventory holders: 100% done!");
    // The finish is also told to the console, on the line right after alice's.
    assertEquals("[ItemFinder] Indexing all inventory holders: 100% done!", server.next());
    server.send("itemfinder index", "y").await("[ItemFinder] Indexing all inventory holders: 100% done!");
    server.stop();
    // Two complete runs still record each container once. The spawner is not recorded.
    assertEquals(Arrays.asList("1 64 1", "-1 64 -1"), server.recorded());
  }

  @Test
  public void cancelStopsTheIndex() throws Exception {
    server.start().send("place world 1 64 1 chest diamond").stop();
    server.start().send("itemfinder cancelindexing").await("The indexing process isn't even executing!");
    server.send("join bob", "@bob /itemfinder cancelindexing").await("[bob] [ItemFinder] You don't have the permission");
    // The index sent right after the cancel is refused because the cancelled run still counts as
    // executing. The sleep below lets that run end.
    server.send("itemfinder index", "y", "itemfinder cancelindexing", "itemfinder index").await("Indexing cancelled.");
    server.await("The indexing process is already in execution!");
    Thread.sleep(1000);
    server.send("itemfinder search diamond").await("You have to index all inventory holders first!");
    assertFalse(server.output().contains("100% done!"));
    server.send("itemfinder index", "y").await("100% done!");
    // Cancelling a run that follows a finished one also drops the earlier index, so the search
    // refuses again.
    server.send("itemfinder index", "y", "itemfinder cancelindexing").await("Indexing cancelled.");
    Thread.sleep(1000);
    server.send("itemfinder search diamond").await("You have to index all inventory holders first!");
  }
}
