// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/** A plugin's base class; the server's loader hands it its name, data folder and commands. */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;
    private Map<String, PluginCommand> commands;
    private FileConfiguration config;
    private boolean enabled;

    public final void init(Server server, String name, File dataFolder, ClassLoader classLoader, Logger logger,
                           Map<String, PluginCommand> commands) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        this.logger = logger;
        this.commands = commands;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final void setEnabled(boolean enable) {
        if (enabled != enable) {
            enabled = enable;
            if (enable) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    public Server getServer() {
        return server;
    }

    public PluginCommand getCommand(String commandName) {
        return commands.get(commandName);
    }

    public InputStream getResource(String filename) {
        return classLoader.getResourceAsStream(filename);
    }

    /** Copies the jar's config.yml into the data folder when it is not there yet. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream in = getResource("config.yml")) {
            // A jar with no config.yml leaves nothing and raises no error here, while Bukkit's
            // saveDefaultConfig throws an IllegalArgumentException for the missing resource.
            if (in != null) {
                Files.createDirectories(dataFolder.toPath());
                Files.copy(in, file.toPath());
            }
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // Reads only the data folder's file; Bukkit also sets the jar's config.yml as defaults for
        // missing keys.
        config = FileConfiguration.load(new File(dataFolder, "config.yml"));
    }
}
