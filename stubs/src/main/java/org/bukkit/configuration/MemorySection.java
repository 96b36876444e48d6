// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section over the key/value map that SnakeYAML reads; paths are single keys. */
public class MemorySection implements ConfigurationSection {
    protected Map<?, ?> map;

    public MemorySection(Map<?, ?> map) {
        this.map = map == null ? new LinkedHashMap<>() : map;
    }

    /**
     * Gives only this level's keys, ignoring deep, unlike Bukkit, where true also lists nested
     * keys as dotted paths.
     */
    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.keySet().forEach(k -> keys.add(String.valueOf(k)));
        return keys;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return map.get(path) instanceof Map<?, ?> m ? new MemorySection(m) : null;
    }

    /** An empty section at the key, in place of what was there. */
    @Override
    @SuppressWarnings("unchecked")
    public ConfigurationSection createSection(String path) {
        Map<Object, Object> section = new LinkedHashMap<>();
        ((Map<Object, Object>) map).put(path, section);
        return new MemorySection(section);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return map.get(path) instanceof Boolean b ? b : def;
    }

    @Override
    public int getInt(String path, int def) {
        return map.get(path) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public String getString(String path, String def) {
        Object val = map.get(path);
        return val instanceof String || val instanceof Number || val instanceof Boolean ? val.toString() : def;
    }

    /**
     * A null element becomes "null" here, while Bukkit skips it.
     */
    @Override
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (map.get(path) instanceof List<?> l) {
            l.stream().filter(v -> !(v instanceof Map || v instanceof List)).forEach(v -> list.add(String.valueOf(v)));
        }
        return list;
    }
}
