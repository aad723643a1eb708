// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit.configuration;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

/** Values by dotted paths, kept in a YAML file such as config.yml. */
public class ConfigurationSection {
  private final Map<String, Object> values;

  public ConfigurationSection(Map<String, Object> values) {
    this.values = values;
  }

  public static ConfigurationSection load(File file) {
    Map<String, Object> values = null;
    if (file.isFile()) {
      try (Reader in = new FileReader(file)) {
        values = new Yaml().load(in);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return new ConfigurationSection(values == null ? new LinkedHashMap<String, Object>() : values);
  }

  public void save(File file) {
    file.getParentFile().mkdirs();
    try (Writer out = new FileWriter(file)) {
      new Yaml().dump(values, out);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public Object get(String path) {
    Object value = values;
    for (String key : path.split("\\.")) {
      value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
    }
    return value;
  }

  @SuppressWarnings("unchecked")
  public void set(String path, Object value) {
    String[] keys = path.split("\\.");
    Map<String, Object> section = values;
    for (int i = 0; i < keys.length - 1; i++) {
      section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
    }
    // A null value stays as a key, listed by getKeys and saved; Bukkit removes the key instead.
    section.put(keys[keys.length - 1], value);
  }

  public boolean contains(String path) {
    return get(path) != null;
  }

  public boolean getBoolean(String path) {
    return Boolean.TRUE.equals(get(path));
  }

  public String getString(String path, String def) {
    Object value = get(path);
    return value == null ? def : value.toString();
  }

  public List<?> getList(String path) {
    // A value that is not a list throws ClassCastException here, where Bukkit gives null.
    return (List<?>) get(path);
  }

  @SuppressWarnings("unchecked")
  public ConfigurationSection getConfigurationSection(String path) {
    Object value = get(path);
    return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
  }

  public Set<String> getKeys(boolean deep) {
    Set<String> keys = new LinkedHashSet<String>();
    for (String key : values.keySet()) {
      keys.add(key);
      ConfigurationSection section = getConfigurationSection(key);
      if (deep && section != null) {
        for (String subKey : section.getKeys(true)) keys.add(key + "." + subKey);
      }
    }
    return keys;
  }
}
