/*
 * Before each test, starts the update server from stubs on a free port. It serves a folder holding
 * the built plugin as ItemFinder-1.0.jar and a minimal ItemFinder-2.0.jar. Each test points
 * config.yml's updateUrl at a server, starts the plugin and stops it. It then compares the plugin
 * jar left in the server folder with the 2.0 jar or the built jar. This shows when the Updater
 * replaces the jar: a newer file, autoUpdate off, 1.0 on top, or a broken download.
 */
package mamo.bukkitPlugins.itemFinder;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.UpdateServer;

/** The Updater against the stand-in update server; with nothing answering, every other test starts the plugin. */
public class UpdaterTest {
  @Rule
  public StandInServer server = new StandInServer();
  @Rule
  public TemporaryFolder files = new TemporaryFolder();

  private String updateUrl;
  private File newer;

  @Before
  public void startUpdateServer() throws Exception {
    int port;
    // Binding to port 0 lets the system choose a free port. The socket is closed right away so the
    // update server can take that port.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    UpdateServer.main(new String[] {String.valueOf(port), files.getRoot().getPath()});
    updateUrl = "updateUrl: http://127.0.0.1:" + port + "/servermods/files";
    File project = files.newFolder("70910");
    File current = new File(project, "ItemFinder-1.0.jar");
    Files.copy(StandInServer.PLUGIN_JAR.toPath(), current.toPath());
    // The 1.0 jar is dated a minute back, which leaves the 2.0 jar as the more recent file. The
    // second test reverses this.
    current.setLastModified(System.currentTimeMillis() - 60000);
    newer = new File(project, "ItemFinder-2.0.jar");
    try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(newer))) {
      jar.putNextEntry(new ZipEntry("plugin.yml"));
      // The 2.0 jar holds only a plugin.yml, so its bytes differ from the built jar's in every
      // comparison.
      jar.write("name: ItemFinder\nversion: '2.0'\nmain: mamo.bukkitPlugins.itemFinder.Main\n".getBytes("UTF-8"));
    }
  }

  @Test
  public void aNewerVersionReplacesThePluginJar() throws Exception {
    server.config(updateUrl);
    server.start().await("Please execute the command itemfinder index");
    server.stop();
    assertArrayEquals(Files.readAllBytes(newer.toPath()), Files.readAllBytes(server.plugin().toPath()));
  }

  @Test
  public void theSameVersionOrAutoUpdateOffKeepsThePluginJar() throws Exception {
    server.config(updateUrl, "autoUpdate: false");
    server.start().await("Please execute the command itemfinder index");
    server.stop();
    assertArrayEquals(Files.readAllBytes(StandInServer.PLUGIN_JAR.toPath()), Files.readAllBytes(server.plugin().toPath()));

    // Dating the 2.0 jar two minutes back puts it behind the 1.0 jar, which matches the running
    // plugin, so the jar is kept.
    newer.setLastModified(System.currentTimeMillis() - 120000);
    server.config(updateUrl);
    server.start().await("Please execute the command itemfinder index");
    server.stop();
    assertArrayEquals(Files.readAllBytes(StandInServer.PLUGIN_JAR.toPath()), Files.readAllBytes(server.plugin().toPath()));
  }

  @Test
  public void aBrokenDownloadKeepsThePluginJar() throws Exception {
    HttpServer update = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    String address = "http://127.0.0.1:" + update.getAddress().getPort();
    update.createContext("/", exchange -> {
      // A request with a query is the file listing. Any other request is the download of the
      // listed jar.
      boolean list = exchange.getRequestURI().getQuery() != null;
      byte[] body = (list ? "[{\"name\": \"ItemFinder v2.0\", \"downloadUrl\": \"" + address + "/ItemFinder.jar\"}]"
        : "PK").getBytes("UTF-8");
      // A length of 0 sends the body chunked, so the exception below ends the download after the
      // two bytes already flushed.
      exchange.sendResponseHeaders(200, 0);
      exchange.getResponseBody().write(body);
      exchange.getResponseBody().flush();
      // The download breaks off after its first bytes.
      if (!list) throw new IOException("Broken off");
      exchange.close();
    });
    update.start();
    server.config("updateUrl: " + address + "/files");
    server.start().await("Please execute the command itemfinder index");
    server.stop();
    update.stop(0);
    assertArrayEquals(Files.readAllBytes(StandInServer.PLUGIN_JAR.toPath()), Files.readAllBytes(server.plugin().toPath()));
  }
}
