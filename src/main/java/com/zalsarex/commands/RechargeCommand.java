/*
 * Handles the /rt command and its tab completion for upgraded tools. onCommand lowercases the
 * first argument and sends it to one private handler per subcommand, and with no arguments a
 * player gets the tools GUI instead. Handlers read the held item's data through ChargeManager,
 * take ability settings from the plugin's ConfigManager, and change enable state through ToolsGUI.
 * Admin subcommands check the zalsarex.admin permission inside their own handler, not in the
 * dispatcher.
 */
package com.zalsarex.commands;

import com.zalsarex.ZalsaRex;
import com.zalsarex.charge.ChargeManager;
import com.zalsarex.config.ConfigManager;
import com.zalsarex.gui.ToolsGUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Main command handler for /rt
 */
public class RechargeCommand implements CommandExecutor, TabCompleter {
    
    /**
     * Fixed at construction, so chargeManager keeps the instance the plugin returned when this
     * handler was built.
     */
    private final ZalsaRex plugin;
    private final ChargeManager chargeManager;
    private final ToolsGUI toolsGUI;
    
    public RechargeCommand(ZalsaRex plugin, ToolsGUI toolsGUI) {
        this.plugin = plugin;
        this.chargeManager = plugin.getChargeManager();
        this.toolsGUI = toolsGUI;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every path returns true, so Bukkit never prints the plugin.yml usage text, and errors
        // are reported by messages instead.
        if (args.length == 0) {
            // Default: /rt opens GUI
            if (!(sender instanceof Player player)) {
                sender.sendMessage(ChatColor.RED + "Players only. Use /rt help for commands.");
                return true;
            }
            toolsGUI.openGUI(player);
            return true;
        }
        
        // Lowercasing makes subcommands case-insensitive, so /rt GIVE reaches the give branch.
        // Only args[0] is read here, and handlers that need more take the full array.
        String subCommand = args[0].toLowerCase();
        
        switch (subCommand) {
            case "help" -> showHelp(sender);
            case "info" -> handleInfo(sender);
            case "on" -> handleToggle(sender, true);
            case "off" -> handleToggle(sender, false);
            // Passing null asks handleToggle to flip the current state instead of setting a fixed
            // one.
            case "toggle" -> handleToggle(sender, null);
            case "reload" -> handleReload(sender);
            case "give" -> handleGive(sender, args);
            // Any other word gets the unknown-command message with the configured prefix.
            default -> sender.sendMessage(plugin.getConfigManager().getPrefix() + 
                ChatColor.RED + "Unknown command. Use /rt help");
        }
        
        return true;
    }
    
    /**
     * Admin lines are shown only to senders holding zalsarex.admin, which is the same permission
     * handleReload and handleGive check.
     */
    private void showHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "====== ZalsaRex Help ======");
        sender.sendMessage(ChatColor.YELLOW + "/rt " + ChatColor.GRAY + "- Open upgrade/recharge GUI");
        sender.sendMessage(ChatColor.YELLOW + "/rt info " + ChatColor.GRAY + "- Show info about held tool");
        sender.sendMessage(ChatColor.YELLOW + "/rt on " + ChatColor.GRAY + "- Enable abilities");
        sender.sendMessage(ChatColor.YELLOW + "/rt off " + ChatColor.GRAY + "- Disable abilities");
        
        if (sender.hasPermission("zalsarex.admin")) {
            sender.sendMessage(ChatColor.GOLD + "--- Admin Commands ---");
            sender.sendMessage(ChatColor.YELLOW + "/rt reload " + ChatColor.GRAY + "- Reload configuration");
            sender.sendMessage(ChatColor.YELLOW + "/rt give <player> <tool> [charges] " + ChatColor.GRAY + 
                "- Give upgraded tool");
        }
    }
    
    /**
     * enable has three states: true or false sets the state, and null toggles it. Console senders
     * and players without an upgraded item in the main hand are rejected before any state changes.
     */
    private void handleToggle(CommandSender sender, Boolean enable) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
            return;
        }
        
        ItemStack tool = player.getInventory().getItemInMainHand();
        
        if (!chargeManager.isUpgraded(tool)) {
            player.sendMessage(plugin.getConfigManager().getPrefix() + 
                ChatColor.RED + "You must be holding an upgraded tool to toggle abilities.");
            return;
        }
        
        boolean newState;
        // toggleEnabled returns the state after flipping, and that value drives the reply; with an
        // explicit value the requested value is echoed.
        if (enable == null) {
            // Toggle
            newState = toolsGUI.toggleEnabled(player);
        } else {
            toolsGUI.setEnabled(player, enable);
            newState = enable;
        }
        
        player.sendMessage(plugin.getConfigManager().getPrefix() + 
            (newState ? ChatColor.GREEN + "Abilities enabled!" : ChatColor.GRAY + "Abilities disabled."));
    }
    
    /**
     * Type, charges and max charges come from the held item; the ability name comes from config
     * and falls back to Unknown when that type has no abilities entry.
     */
    private void handleInfo(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
            return;
        }
        
        ItemStack tool = player.getInventory().getItemInMainHand();
        
        if (!chargeManager.isUpgraded(tool)) {
            sender.sendMessage(plugin.getConfigManager().getPrefix() + 
                ChatColor.GRAY + "You're not holding an upgraded tool.");
            return;
        }
        
        String toolType = chargeManager.getToolType(tool);
        int charges = chargeManager.getCharges(tool);
        int maxCharges = chargeManager.getMaxCharges(tool);
        ConfigManager.ToolAbilityConfig config = plugin.getConfigManager().getToolAbility(toolType);
        
        sender.sendMessage(ChatColor.GOLD + "====== Tool Info ======");
        sender.sendMessage(ChatColor.YELLOW + "Type: " + ChatColor.WHITE + toolType);
        sender.sendMessage(ChatColor.YELLOW + "Ability: " + ChatColor.WHITE + 
            (config != null ? config.abilityName : "Unknown"));
        // %,d uses the default locale's digit grouping, so 25000 prints as 25,000 in an English
        // locale.
        sender.sendMessage(ChatColor.YELLOW + "Charges: " + ChatColor.WHITE + 
            String.format("%,d", charges) + ChatColor.GRAY + " / " + ChatColor.WHITE + 
            String.format("%,d", maxCharges));
        sender.sendMessage(ChatColor.YELLOW + "Usage: " + ChatColor.GRAY + "Sneak + break block to use ability");
    }
    
    /**
     * The permission is checked before plugin.reload, and the reply calls getConfigManager only
     * after the reload, so it reads whatever manager the plugin holds at that point.
     */
    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission("zalsarex.admin")) {
            sender.sendMessage(plugin.getConfigManager().getPrefix() + 
                plugin.getConfigManager().getMessage("no-permission"));
            return;
        }
        
        plugin.reload();
        sender.sendMessage(plugin.getConfigManager().getPrefix() + 
            plugin.getConfigManager().getMessage("reload"));
    }
    
    private void handleGive(CommandSender sender, String[] args) {
        if (!sender.hasPermission("zalsarex.admin")) {
            sender.sendMessage(plugin.getConfigManager().getPrefix() + 
                plugin.getConfigManager().getMessage("no-permission"));
            return;
        }
        
        // args[0] is give, args[1] the player name and args[2] the tool type, while args[3] is
        // optional, so three arguments is the minimum.
        if (args.length < 3) {
            sender.sendMessage(ChatColor.RED + "Usage: /rt give <player> <pickaxe|axe|shovel|hoe|totem> [charges]");
            return;
        }
        
        // The name is looked up among online players, so an offline or misspelled name ends here.
        Player target = plugin.getServer().getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found: " + args[1]);
            return;
        }
        
        String toolType = args[2].toLowerCase();
        ConfigManager.ToolAbilityConfig config = plugin.getConfigManager().getToolAbility(toolType);
        
        // A type must both have an abilities section and be enabled; for example, totem with
        // enabled set to false is refused even though the switch below maps it.
        if (config == null || !config.enabled) {
            sender.sendMessage(ChatColor.RED + "Invalid tool type: " + toolType);
            return;
        }
        
        // Create the tool
        Material toolMaterial;
        // Maps the validated type to an item, so a configured type outside these five, such as
        // sword, passes the config check but stops here.
        switch (toolType) {
            case "pickaxe" -> toolMaterial = Material.NETHERITE_PICKAXE;
            case "axe" -> toolMaterial = Material.NETHERITE_AXE;
            case "shovel" -> toolMaterial = Material.NETHERITE_SHOVEL;
            case "hoe" -> toolMaterial = Material.NETHERITE_HOE;
            case "totem" -> toolMaterial = Material.TOTEM_OF_UNDYING;
            default -> {
                sender.sendMessage(ChatColor.RED + "Invalid tool type.");
                return;
            }
        }
        
        // Create and upgrade the tool
        ItemStack tool = new ItemStack(toolMaterial);
        // If upgradeItem returns null, the plain item is kept and is still given.
        ItemStack upgradedTool = chargeManager.upgradeItem(tool, toolType);
        if (upgradedTool != null) {
            tool = upgradedTool;
        }
        
        // Set custom charges if provided
        if (args.length >= 4) {
            // Only the upper bound is applied: 30000 with max-charges 25000 stores 25000. A
            // non-numeric value aborts the whole give, so the item built above is dropped and the
            // target gets nothing.
            try {
                int charges = Integer.parseInt(args[3]);
                chargeManager.setCharges(tool, Math.min(charges, config.maxCharges));
            } catch (NumberFormatException e) {
                sender.sendMessage(ChatColor.RED + "Invalid charges amount.");
                return;
            }
        }
        
        // Give the tool to the target
        target.getInventory().addItem(tool);
        sender.sendMessage(ChatColor.GREEN + "Gave upgraded " + toolType + " to " + target.getName());
        target.sendMessage(plugin.getConfigManager().getPrefix() + ChatColor.GREEN + 
            "You received an upgraded " + toolType + "!");
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggests subcommands at the first position and, after give, player names and then tool
        // types.
        List<String> completions = new ArrayList<>();
        
        if (args.length == 1) {
            completions.addAll(Arrays.asList("help", "info", "on", "off"));
            if (sender.hasPermission("zalsarex.admin")) {
                completions.addAll(Arrays.asList("reload", "give"));
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
            // Player names for give command
            if (sender.hasPermission("zalsarex.admin")) {
                // Online names are offered only to senders with zalsarex.admin, the permission
                // handleGive requires.
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    completions.add(player.getName());
                }
            }
        } else if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            // Tool types for give command
            completions.addAll(Arrays.asList("pickaxe", "axe", "shovel", "hoe", "totem"));
        }
        
        // Filter by what user has typed
        String partial = args[args.length - 1].toLowerCase();
        // This is a case-insensitive prefix filter on the last argument: typing G at the first
        // position leaves only give, and an empty last argument keeps every suggestion.
        completions.removeIf(s -> !s.toLowerCase().startsWith(partial));
        
        return completions;
    }
}
