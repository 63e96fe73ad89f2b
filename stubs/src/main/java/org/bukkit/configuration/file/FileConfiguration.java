// Stand-in for the Bukkit API: a YAML configuration whose dotted paths are nested sections.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private Map<String, Object> root = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            section = (Map<String, Object>) section.computeIfAbsent(keys[i], k -> new LinkedHashMap<String, Object>());
        }
        // A null value is stored under the key, where Bukkit's set removes the key.
        section.put(keys[keys.length - 1], value);
    }

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    // The value's text whatever its type, or null when absent.
    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public String getString(String path, String def) {
        String value = getString(path);
        return value == null ? def : value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    // Reads the file, if there is one, with every key as text.
    public void load(File file) throws IOException {
        // A missing file leaves the configuration unchanged, where Bukkit's load throws
        // FileNotFoundException.
        if (file.exists()) {
            try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
                Object data = new Yaml().load(reader);
                root = data instanceof Map ? section(data) : new LinkedHashMap<>();
            }
        }
    }

    private static Map<String, Object> section(Object data) {
        Map<String, Object> section = new LinkedHashMap<>();
        ((Map<?, ?>) data).forEach((k, v) -> section.put(String.valueOf(k), v instanceof Map ? section(v) : v));
        return section;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8)) {
            new Yaml(options).dump(root, writer);
        }
    }
}
