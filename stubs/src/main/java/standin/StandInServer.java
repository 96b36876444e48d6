// Stand-in for the Paper server, written for the ZalsaRex plugin; not Paper.
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The server behind Bukkit.getServer(): one world, the online players, the plugin manager, the
 * scheduler, the commands of the loaded plugins, and a loader that reads plugin.yml. Everything that
 * reaches a player or the console is printed to the given stream, colour codes stripped.
 */
public class StandInServer implements Server {
    private final PrintStream out;
    private final StandInWorld world = new StandInWorld("world");
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final CommandSender console = new ConsoleSender(this);

    public StandInServer(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    public void print(String line) {
        out.println(ChatColor.stripColor(line));
    }

    public StandInWorld getWorld() {
        return world;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    /** An exact name first, else the one online player whose name starts with it. */
    @Override
    public StandInPlayer getPlayer(String name) {
        StandInPlayer exact = players.get(name.toLowerCase(Locale.ROOT));
        if (exact != null) {
            return exact;
        }
        // With several prefix matches this gives null, whereas Bukkit returns the match whose name
        // is closest in length to the one typed.
        List<StandInPlayer> found = players.values().stream()
            .filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))).toList();
        return found.size() == 1 ? found.get(0) : null;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is ignored, and any size is accepted; Bukkit keeps the owner as the
        // inventory's holder and rejects sizes that are not a multiple of 9 from 9 to 54.
        return new StandInInventory(size, title);
    }

    @Override
    public PlayerProfile createProfile(UUID uuid) {
        return new StandInProfile(uuid);
    }

    public StandInPlayer join(String name, boolean op) {
        StandInPlayer player = new StandInPlayer(this, name, op);
        players.put(name.toLowerCase(Locale.ROOT), player);
        print(name + " joined the game" + (op ? " (operator)" : ""));
        return player;
    }

    /** Ops have every permission; others get the defaults the plugins' plugin.yml give. */
    boolean hasPermission(StandInPlayer player, String permission) {
        // Here an op gets every permission, and "not op" grants it to ops as well; in Bukkit,
        // defaults of "false" and "not op" withhold the permission from ops.
        String def = permissionDefaults.getOrDefault(permission, "op");
        return player.isOp() || def.equals("true") || def.equals("not op");
    }

    /** Reads plugin.yml through the class loader, creates the main class named there and enables it. */
    public JavaPlugin load(ClassLoader loader, File dataFolder) throws Exception {
        FileConfiguration yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("no plugin.yml");
            }
            yml = FileConfiguration.load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(yml.getString("main", ""), true, loader)
            .getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> own = new HashMap<>();
        ConfigurationSection section = yml.getConfigurationSection("commands");
        for (String name : section == null ? List.<String>of() : section.getKeys(false)) {
            ConfigurationSection command = section.getConfigurationSection(name);
            List<String> aliases = command == null ? List.of() : command.getStringList("aliases");
            PluginCommand pc = new PluginCommand(command == null ? null : command.getString("usage", null), plugin);
            own.put(name, pc);
            commands.put(name.toLowerCase(Locale.ROOT), pc);
            aliases.forEach(alias -> commands.put(alias.toLowerCase(Locale.ROOT), pc));
        }
        ConfigurationSection permissions = yml.getConfigurationSection("permissions");
        for (String name : permissions == null ? List.<String>of() : permissions.getKeys(false)) {
            permissionDefaults.put(name, permissions.getConfigurationSection(name).getString("default", "op"));
        }
        enable(plugin, yml.getString("name", ""), dataFolder, loader, own);
        return plugin;
    }

    public void enable(JavaPlugin plugin, String name, File dataFolder, ClassLoader loader,
                       Map<String, PluginCommand> own) {
        plugin.init(this, name, dataFolder, loader, logger(name), own);
        pluginManager.addPlugin(plugin);
        plugin.getLogger().info("Enabling " + name);
        try {
            plugin.setEnabled(true);
        } catch (Throwable e) {
            plugin.getLogger().log(java.util.logging.Level.SEVERE, "Error occurred while enabling " + name, e);
            plugin.setEnabled(false);
        }
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()
                    + (record.getThrown() == null ? "" : " " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    /** Disables the plugins, last enabled first. */
    public void stop() {
        List<Plugin> plugins = pluginManager.getPlugins();
        for (int i = plugins.size() - 1; i >= 0; i--) {
            if (plugins.get(i) instanceof JavaPlugin plugin) {
                plugin.getLogger().info("Disabling " + plugin.getName());
                plugin.setEnabled(false);
            }
        }
    }

    /** Runs a typed command line, with or without its slash, as the sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions of a partly typed command line; a trailing space starts a new empty argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" +", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || words.length < 2) {
            return List.of();
        }
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }
}
