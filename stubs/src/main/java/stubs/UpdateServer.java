// Stand-in for the plugin's update server, written for this project (see README).
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.jar.JarFile;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.plugin.PluginDescriptionFile;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.yaml.snakeyaml.Yaml;

/**
 * java -cp server.jar stubs.UpdateServer PORT FOLDER: GET PATH?projectIds=ID lists the jars in FOLDER/ID/, oldest
 * first, each with its name from its plugin.yml, its file name and its download address, where it is served.
 */
public class UpdateServer {
  @SuppressWarnings("unchecked")
  public static void main(String[] args) throws IOException {
    File folder = new File(args[1]);
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
    server.createContext("/", exchange -> {
      String query = exchange.getRequestURI().getQuery();
      byte[] body;
      if (query != null && query.startsWith("projectIds=")) {
        String projectId = query.substring("projectIds=".length());
        File[] jars = new File(folder, projectId).listFiles((dir, name) -> name.endsWith(".jar"));
        Arrays.sort(jars, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        JSONArray files = new JSONArray();
        for (File jar : jars) {
          JSONObject file = new JSONObject();
          try (JarFile jarFile = new JarFile(jar); InputStream in = jarFile.getInputStream(jarFile.getEntry("plugin.yml"))) {
            file.put("name", new PluginDescriptionFile(new Yaml().<Map<String, Object>>load(in)).getFullName());
          }
          file.put("fileName", jar.getName());
          file.put("downloadUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + projectId + "/" + jar.getName());
          files.add(file);
        }
        body = files.toJSONString().getBytes(StandardCharsets.UTF_8);
      } else {
        body = Files.readAllBytes(new File(folder, exchange.getRequestURI().getPath()).toPath());
      }
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
  }
}
