/*
 * Plugin entry point that sets up item tagging and the ability-tool features when the server
 * enables it. onEnable first creates the namespaced keys used to tag items' persistent data and
 * writes the default config file. It then builds the config, charge and GUI managers, registers
 * the event listeners and the rechargetools command, and starts the action bar listener, which
 * onDisable stops. The keys are static but assigned only in onEnable, so other classes can read
 * them only after enable. Other classes reach the shared managers through getInstance and the
 * getters.
 */
package com.zalsarex;

import com.zalsarex.charge.ChargeManager;
import com.zalsarex.commands.RechargeCommand;
import com.zalsarex.config.ConfigManager;
import com.zalsarex.gui.ToolsGUI;
import com.zalsarex.listeners.ActionBarListener;
import com.zalsarex.listeners.BlockBreakListener;
import com.zalsarex.listeners.DeathListener;
import com.zalsarex.listeners.TotemListener;

import org.bukkit.NamespacedKey;
import org.bukkit.plugin.java.JavaPlugin;

public class ZalsaRex extends JavaPlugin {

    /**
     * Assigned at the start of onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static ZalsaRex instance;
    private ConfigManager configManager;
    private ChargeManager chargeManager;
    private ToolsGUI toolsGUI;
    private ActionBarListener actionBarListener;

    // PDC Keys
    public static NamespacedKey UPGRADED_KEY;
    public static NamespacedKey CHARGES_KEY;
    public static NamespacedKey MAX_CHARGES_KEY;
    public static NamespacedKey TOOL_TYPE_KEY;
    public static NamespacedKey MODE_KEY;
    public static NamespacedKey ENABLED_KEY;

    @Override
    public void onEnable() {
        // The instance and the keys are set before any listener or command is registered, so every
        // event handler and command sees non-null keys.
        instance = this;

        // Initialize PDC Keys
        UPGRADED_KEY = new NamespacedKey(this, "upgraded");
        CHARGES_KEY = new NamespacedKey(this, "charges");
        MAX_CHARGES_KEY = new NamespacedKey(this, "max_charges");
        TOOL_TYPE_KEY = new NamespacedKey(this, "tool_type");
        MODE_KEY = new NamespacedKey(this, "mode");
        ENABLED_KEY = new NamespacedKey(this, "enabled");

        // Save default config
        saveDefaultConfig();

        // Initialize managers
        configManager = new ConfigManager(this);
        // ChargeManager keeps only the plugin and asks it for the ConfigManager on each call, so
        // the replacement that reload creates is picked up without rebuilding ChargeManager.
        chargeManager = new ChargeManager(this);
        toolsGUI = new ToolsGUI(this);

        // Register listeners
        getServer().getPluginManager().registerEvents(new BlockBreakListener(this), this);
        getServer().getPluginManager().registerEvents(new DeathListener(this), this);
        getServer().getPluginManager().registerEvents(new TotemListener(this), this);
        // The same ToolsGUI instance handles inventory events here and is passed to the command
        // below, so both share its state.
        getServer().getPluginManager().registerEvents(toolsGUI, this);

        // Start action bar listener
        actionBarListener = new ActionBarListener(this);
        // Started here and stopped in onDisable; the null check there covers a disable that
        // happens before this line ran.
        actionBarListener.start();

        // Register command
        RechargeCommand commandExecutor = new RechargeCommand(this, toolsGUI);
        getCommand("rechargetools").setExecutor(commandExecutor);
        // One object serves as both the command executor and the tab completer.
        getCommand("rechargetools").setTabCompleter(commandExecutor);

        getLogger().info("ZalsaRex enabled!");
    }

    @Override
    public void onDisable() {
        if (actionBarListener != null) {
            actionBarListener.stop();
        }
        getLogger().info("ZalsaRex disabled!");
    }

    public static ZalsaRex getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public ChargeManager getChargeManager() {
        return chargeManager;
    }

    public ToolsGUI getToolsGUI() {
        return toolsGUI;
    }

    /**
     * Only the config and ConfigManager are replaced; the listeners, ToolsGUI and ChargeManager
     * stay the same objects.
     */
    public void reload() {
        reloadConfig();
        configManager = new ConfigManager(this);
    }
}
