package mamo.bukkitPlugins.itemFinder;

import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;

/** Starting the plugin, its usage line and the Y/N prompt of the index command. */
public class MainTest {
  @Rule
  public StandInServer server = new StandInServer();

  /** Nothing answers at updateUrl here, as in every test: the plugin starts all the same. */
  @Test
  public void startTellsTheConsoleToIndexAndAnswersMistakesWithTheUsage() throws Exception {
    server.start().await("Please execute the command itemfinder index to do so.");
    server.send("itemfinder").await("/itemfinder <index|cancelindexing|search <items...>>");
    server.send("if foo").await("/if <index|cancelindexing|search <items...>>");
  }

  @Test
  public void indexAsksForYOrN() throws Exception {
    server.start().send("op alice", "join alice", "join bob", "itemfinder index");
    server.await("[ItemFinder] You are about to index all item holders");
    server.send("@alice /itemfinder index").await("[alice] [ItemFinder] You are about to index all item holders");
    server.send("@bob /item-finder index").await("[bob] [ItemFinder] You don't have the permission to perform this command!");

    server.send("@alice no", "@alice hello").await("[alice] [ItemFinder] Indexing cancelled.");
    server.await("<alice> hello");
    assertFalse(server.output().contains("<alice> no"));

    // The console's pending answer is dropped by the next line, so a later y starts nothing.
    server.send("itemfinder index", "list", "y", "itemfinder cancelindexing");
    server.await("The indexing process isn't even executing!");
  }

  @Test
  public void joinRemindsOperatorsAndQuitDropsTheAnswer() throws Exception {
    server.start().send("op alice", "join bob", "join alice");
    server.await("[alice] [ItemFinder] It looks like that you havent't indexed all inventory holders yet.");
    assertFalse(server.output().contains("[bob] [ItemFinder]"));

    server.send("@alice /itemfinder index", "quit alice", "join alice", "@alice y", "itemfinder cancelindexing");
    server.await("<alice> y");
    server.await("The indexing process isn't even executing!");
  }
}
