// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.Yaml;

/** A YAML file's contents, parsed by SnakeYAML. */
public class FileConfiguration extends MemorySection {
    public FileConfiguration() {
        super(null);
    }

    public static FileConfiguration load(InputStream in) {
        FileConfiguration config = new FileConfiguration();
        Object root = new Yaml().load(in);
        if (root instanceof Map<?, ?> m) {
            config.map = m;
        }
        return config;
    }

    public static FileConfiguration load(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return load(in);
        } catch (IOException e) {
            return new FileConfiguration();
        }
    }
}
