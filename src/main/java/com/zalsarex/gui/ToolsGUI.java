/*
 * Builds a 27-slot chest menu for the player's main-hand item, with buttons to upgrade it, toggle
 * its abilities, cycle its mode and recharge it, and handles clicks on that menu as a Bukkit
 * listener. openGUI fills the inventory through populateGUI and records the player's UUID in
 * openGUIs. onInventoryClick acts only for players in that set whose view carries GUI_TITLE, and
 * onInventoryClose drops them from it. Buttons are told apart by item material rather than by
 * slot, so the click handler reads the held tool again and re-checks its state before acting.
 * Toggles, mode changes and recharges repopulate the open menu in place, while an upgrade closes
 * it.
 */
package com.zalsarex.gui;

import com.zalsarex.ZalsaRex;
import com.zalsarex.charge.ChargeManager;
import com.zalsarex.charge.ChargeTier;
import com.zalsarex.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * GUI for managing rechargeable tools.
 */
public class ToolsGUI implements Listener {
    
    private final ZalsaRex plugin;
    private final ChargeManager chargeManager;
    /**
     * UUIDs of players viewing this menu, held in a concurrent set built from ConcurrentHashMap;
     * openGUI adds to it and every inventory close removes from it.
     */
    private final Set<UUID> openGUIs = ConcurrentHashMap.newKeySet();
    
    /**
     * The same string is used to create the menu and, compared with equals, to recognise it in
     * refreshGUI and onInventoryClick, so changing it here changes both.
     */
    private static final String GUI_TITLE = ChatColor.DARK_PURPLE + "Rechargeable Tools";
    
    public ToolsGUI(ZalsaRex plugin) {
        this.plugin = plugin;
        // Read once at construction, so the plugin must already hold its charge manager when this
        // GUI is created.
        this.chargeManager = plugin.getChargeManager();
    }
    
    /**
     * Check if the tool abilities are enabled for the player's held tool.
     */
    public boolean isEnabled(Player player) {
        // Each enabled-state helper reads the main hand at call time, so it acts on whatever is
        // held now, not on the copy shown in slot 13.
        ItemStack tool = player.getInventory().getItemInMainHand();
        return chargeManager.isToolEnabled(tool);
    }
    
    /**
     * Toggle the abilities on/off for the player's held tool.
     */
    public boolean toggleEnabled(Player player) {
        ItemStack tool = player.getInventory().getItemInMainHand();
        // The returned value is the new state as reported by the charge manager, and the click
        // handler uses it to choose the sound pitch and message.
        return chargeManager.toggleToolEnabled(tool);
    }
    
    /**
     * Set the enabled state for the player's held tool.
     */
    public void setEnabled(Player player, boolean enabled) {
        ItemStack tool = player.getInventory().getItemInMainHand();
        chargeManager.setToolEnabled(tool, enabled);
    }
    
    /**
     * Opens the tools GUI for a player.
     */
    public void openGUI(Player player) {
        // A null holder with 27 slots gives a three-row chest; every slot used below (0, 4, 10 to
        // 16, 22) lies within 0 to 26.
        Inventory gui = Bukkit.createInventory(null, 27, GUI_TITLE);
        populateGUI(gui, player);
        openGUIs.add(player.getUniqueId());
        player.openInventory(gui);
    }
    
    private void populateGUI(Inventory gui, Player player) {
        // Every slot is overwritten with filler first, so a refresh clears buttons left from the
        // earlier state, such as the upgrade button once the tool is upgraded.
        ItemStack heldItem = player.getInventory().getItemInMainHand();
        
        // Fill with gray stained glass panes
        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 27; i++) {
            gui.setItem(i, filler);
        }
        
        // Slot 13: Show held item
        gui.setItem(13, heldItem.getType().isAir() ? 
            createItem(Material.BARRIER, "&cHold a tool!") : heldItem.clone());
        
        // Get tool type and check states
        String toolType = chargeManager.getToolTypeFromMaterial(heldItem.getType());
        boolean isUpgraded = chargeManager.isUpgraded(heldItem);
        
        // Three outcomes: a known tool type that is not upgraded gets only the upgrade button; any
        // upgraded item gets the toggle, recharge, info and possibly mode buttons; anything else
        // shows only filler and the slot 13 display.
        if (toolType != null && !isUpgraded) {
            // Not upgraded - show upgrade button (slot 11)
            ConfigManager.ToolAbilityConfig config = plugin.getConfigManager().getToolAbility(toolType);
            // No upgrade button appears when the tool type has no config or its config is
            // disabled.
            if (config != null && config.enabled) {
                // Affordability decides only the button colour at render time; the click handler
                // checks the materials again before taking them.
                boolean hasMaterial = hasItems(player, config.upgradeMaterial, config.upgradeAmount);
                gui.setItem(11, createUpgradeItem(config, hasMaterial));
            }
        } else if (isUpgraded) {
            // Upgraded - show recharge options and ON/OFF toggle
            boolean enabled = isEnabled(player);
            
            // Slot 0: ON/OFF toggle
            gui.setItem(0, createToggleItem(enabled));
            
            // Slots 10-16: Recharge options (max 4 options)
            int slot = 10;
            // Tiers land in slots 10, 12, 14 and 16; after the fourth, slot becomes 18, which
            // passes 16 and ends the loop, so at most four tiers show, in the order
            // getAllChargeTiers returns them.
            for (ChargeTier tier : plugin.getConfigManager().getAllChargeTiers()) {
                boolean hasMaterial = hasItems(player, tier.getMaterial(), 1);
                gui.setItem(slot, createRechargeItem(tier, hasMaterial));
                slot += 2; // Skip every other slot for spacing
                if (slot > 16) break;
            }
            
            // Slot 22: Info display
            int charges = chargeManager.getCharges(heldItem);
            // Both values go to createInfoItem, which guards against a max of zero when working
            // out the percentage.
            int maxCharges = chargeManager.getMaxCharges(heldItem);
            gui.setItem(22, createInfoItem(charges, maxCharges));
            
            // Slot 4: Mode toggle (for tools with multiple modes)
            String heldToolType = chargeManager.getToolType(heldItem);
            // The mode branch takes the tool type from getToolType on the item itself, while the
            // upgrade branch above uses getToolTypeFromMaterial.
            String[] modes = chargeManager.getAvailableModes(heldToolType);
            // The compass appears only when there is more than one mode to cycle through.
            if (modes.length > 1) {
                String currentMode = chargeManager.getMode(heldItem);
                gui.setItem(4, createModeToggleItem(currentMode, modes));
            }
        }
    }
    
    /**
     * Refresh the currently open GUI.
     */
    private void refreshGUI(Player player) {
        // Repopulates the top inventory of the player's current view only when its title matches;
        // items set on the open inventory show without reopening it, and openGUIs is left
        // unchanged.
        Inventory openInv = player.getOpenInventory().getTopInventory();
        if (openInv != null && player.getOpenInventory().getTitle().equals(GUI_TITLE)) {
            populateGUI(openInv, player);
        }
    }
    
    private ItemStack createItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Alternate colour codes starting with '&' are turned into chat colours, so "&cHold a
        // tool!" shows in red.
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        item.setItemMeta(meta);
        return item;
    }
    
    private ItemStack createToggleItem(boolean enabled) {
        // The dye material is also how onInventoryClick recognises this button: lime when enabled,
        // gray when disabled.
        Material mat = enabled ? Material.LIME_DYE : Material.GRAY_DYE;
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(enabled ? 
            ChatColor.GREEN + "" + ChatColor.BOLD + "ABILITIES: ON" :
            ChatColor.GRAY + "" + ChatColor.BOLD + "ABILITIES: OFF");
        
        List<String> lore = new ArrayList<>();
        lore.add("");
        if (enabled) {
            lore.add(ChatColor.GREEN + "Abilities are active!");
            lore.add(ChatColor.GRAY + "Break blocks to use abilities.");
        } else {
            lore.add(ChatColor.GRAY + "Abilities are disabled.");
            lore.add(ChatColor.GRAY + "Tool works normally.");
        }
        lore.add("");
        lore.add(ChatColor.YELLOW + "Click to toggle!");
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }
    
    private ItemStack createUpgradeItem(ConfigManager.ToolAbilityConfig config, boolean canAfford) {
        // Both concrete colours are sent to the upgrade handler; the colour only tells the player
        // whether they can afford it.
        Material mat = canAfford ? Material.LIME_CONCRETE : Material.RED_CONCRETE;
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GREEN + "" + ChatColor.BOLD + "UPGRADE");
        
        List<String> lore = new ArrayList<>();
        lore.add("");
        lore.add(ChatColor.GRAY + "Ability: " + ChatColor.WHITE + config.abilityName);
        lore.add(ChatColor.GRAY + "Initial charges: " + ChatColor.WHITE + String.format("%,d", config.initialCharges));
        lore.add("");
        lore.add(ChatColor.GRAY + "Cost: " + ChatColor.YELLOW + config.upgradeAmount + "x " + formatMaterial(config.upgradeMaterial));
        lore.add("");
        lore.add(canAfford ? ChatColor.GREEN + "Click to upgrade!" : ChatColor.RED + "Missing materials!");
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }
    
    private ItemStack createRechargeItem(ChargeTier tier, boolean canAfford) {
        // The button uses the tier's own material, which the click handler compares against each
        // tier to find the one clicked.
        ItemStack item = new ItemStack(tier.getMaterial());
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(tier.getDisplayName());
        
        List<String> lore = new ArrayList<>();
        lore.add("");
        lore.add(ChatColor.GRAY + "Adds: " + ChatColor.WHITE + String.format("%,d", tier.getCharges()) + " charges");
        lore.add("");
        lore.add(canAfford ? ChatColor.GREEN + "Click to recharge!" : ChatColor.RED + "You don't have this item!");
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }
    
    private ItemStack createInfoItem(int charges, int maxCharges) {
        ItemStack item = new ItemStack(Material.BOOK);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.AQUA + "Tool Info");
        
        List<String> lore = new ArrayList<>();
        lore.add("");
        lore.add(ChatColor.GRAY + "Charges: " + ChatColor.WHITE + String.format("%,d", charges) + 
                 ChatColor.GRAY + "/" + ChatColor.WHITE + String.format("%,d", maxCharges));
        // Integer division rounds down, e.g. 250 of 1,000 gives 25 and 999 of 1,000 gives 99; a
        // max of zero shows 0 instead of dividing by zero.
        int percent = maxCharges > 0 ? (charges * 100) / maxCharges : 0;
        lore.add(ChatColor.GRAY + "Remaining: " + ChatColor.WHITE + percent + "%");
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }
    
    private ItemStack createModeToggleItem(String currentMode, String[] availableModes) {
        ItemStack item = new ItemStack(Material.COMPASS);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + "CHANGE MODE");
        
        List<String> lore = new ArrayList<>();
        lore.add("");
        lore.add(ChatColor.GRAY + "Current: " + ChatColor.YELLOW + chargeManager.getModeDisplayName(currentMode));
        lore.add("");
        lore.add(ChatColor.GRAY + "Available modes:");
        for (String mode : availableModes) {
            // The current mode gets a green arrow prefix and the others a three-space indent, so
            // the names line up.
            String prefix = mode.equals(currentMode) ? ChatColor.GREEN + " \u25b6 " : ChatColor.DARK_GRAY + "   ";
            lore.add(prefix + ChatColor.WHITE + chargeManager.getModeDisplayName(mode));
        }
        lore.add("");
        lore.add(ChatColor.AQUA + "Click to cycle modes!");
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }
    
    private String formatMaterial(Material mat) {
        // e.g. DIAMOND_BLOCK becomes "diamond block".
        return mat.name().replace("_", " ").toLowerCase();
    }
    
    private boolean hasItems(Player player, Material material, int amount) {
        // True when the stacks of this material together hold at least amount items, not
        // necessarily in one stack.
        return player.getInventory().contains(material, amount);
    }
    
    /**
     * Takes from matching stacks in inventory order until amount is used up; e.g. 5 taken from
     * stacks of 3 and 4 empties the first and leaves 2 in the second.
     */
    private void removeItems(Player player, Material material, int amount) {
        int remaining = amount;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == material) {
                int take = Math.min(remaining, item.getAmount());
                item.setAmount(item.getAmount() - take);
                remaining -= take;
                if (remaining <= 0) break;
            }
        }
    }
    
    /**
     * Remove items and return how many were actually removed.
     */
    private int removeItemsAndCount(Player player, Material material, int amount) {
        // Returns the count actually taken so the caller can compare it with amount; e.g. 10
        // requested from stacks of 6 and 3 returns 9.
        int removed = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == material) {
                int take = Math.min(amount - removed, item.getAmount());
                item.setAmount(item.getAmount() - take);
                removed += take;
                if (removed >= amount) break;
            }
        }
        return removed;
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Three filters in turn: the clicker must be a player, registered by openGUI, and looking
        // at a view with this menu's title.
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!openGUIs.contains(player.getUniqueId())) return;
        if (!event.getView().getTitle().equals(GUI_TITLE)) return;
        
        // Cancelling before the slot check means no item can be moved in either inventory while
        // this menu is open, including clicks in the player's own inventory below.
        event.setCancelled(true);
        // Only the menu's own slots are buttons; items in the player's inventory below do nothing.
        if (event.getRawSlot() >= event.getView().getTopInventory().getSize()) return;
        
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType().isAir()) return;
        
        // Every handler below acts on the current main-hand item, not on the copy displayed in
        // slot 13.
        ItemStack heldTool = player.getInventory().getItemInMainHand();
        String toolType = chargeManager.getToolTypeFromMaterial(heldTool.getType());
        
        // Handle ON/OFF toggle (LIME_DYE or GRAY_DYE)
        if (clicked.getType() == Material.LIME_DYE || clicked.getType() == Material.GRAY_DYE) {
            if (!chargeManager.isUpgraded(heldTool)) {
                player.sendMessage(plugin.getConfigManager().getPrefix() + 
                    ChatColor.RED + "You're not holding an upgraded tool!");
                return;
            }
            
            boolean nowEnabled = toggleEnabled(player);
            // The higher pitch, 1.5, marks enabling and the lower, 0.8, marks disabling.
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, nowEnabled ? 1.5f : 0.8f);
            player.sendMessage(plugin.getConfigManager().getPrefix() + 
                (nowEnabled ? ChatColor.GREEN + "Abilities enabled!" : ChatColor.GRAY + "Abilities disabled."));
            refreshGUI(player);
            return;
        }
        
        // Handle MODE TOGGLE (COMPASS)
        if (clicked.getType() == Material.COMPASS && chargeManager.isUpgraded(heldTool)) {
            String newMode = chargeManager.cycleMode(heldTool);
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.2f);
            player.sendMessage(plugin.getConfigManager().getPrefix() + 
                ChatColor.GREEN + "Mode changed to: " + ChatColor.YELLOW + chargeManager.getModeDisplayName(newMode));
            refreshGUI(player);
            return;
        }
        
        // Handle upgrade button (LIME_CONCRETE or RED_CONCRETE)
        if (clicked.getType() == Material.LIME_CONCRETE || clicked.getType() == Material.RED_CONCRETE) {
            // The checks run in order, from tool type, to upgraded state, to config, to materials;
            // the first three close the menu on failure, while a lack of materials leaves it open.
            if (toolType == null || !chargeManager.isUpgradeableTool(heldTool.getType())) {
                player.sendMessage(plugin.getConfigManager().getPrefix() + 
                    ChatColor.RED + "This item cannot be upgraded!");
                player.closeInventory();
                return;
            }
            
            // Check if already upgraded
            if (chargeManager.isUpgraded(heldTool)) {
                player.sendMessage(plugin.getConfigManager().getPrefix() + 
                    ChatColor.RED + "This tool is already upgraded!");
                player.closeInventory();
                return;
            }
            
            ConfigManager.ToolAbilityConfig config = plugin.getConfigManager().getToolAbility(toolType);
            if (config == null || !config.enabled) {
                player.sendMessage(plugin.getConfigManager().getPrefix() + 
                    ChatColor.RED + "This tool type cannot be upgraded!");
                player.closeInventory();
                return;
            }
            
            if (!hasItems(player, config.upgradeMaterial, config.upgradeAmount)) {
                player.sendMessage(plugin.getConfigManager().getPrefix() + 
                    ChatColor.RED + "You need " + config.upgradeAmount + "x " + 
                    formatMaterial(config.upgradeMaterial) + " to upgrade!");
                return;
            }
            
            // Remove items and verify they were removed
            int actuallyRemoved = removeItemsAndCount(player, config.upgradeMaterial, config.upgradeAmount);
            if (actuallyRemoved < config.upgradeAmount) {
                // Refund what was removed
                if (actuallyRemoved > 0) {
                    player.getInventory().addItem(new ItemStack(config.upgradeMaterial, actuallyRemoved));
                }
                player.sendMessage(plugin.getConfigManager().getPrefix() + 
                    ChatColor.RED + "Materials unavailable - try again.");
                return;
            }
            
            // The returned stack is used only for totems, which have it placed in the main hand.
            ItemStack upgradedTool = chargeManager.upgradeItem(heldTool, toolType);
            
            // For totems, put the returned item in hand
            if (toolType.equals("totem") && upgradedTool != null) {
                player.getInventory().setItemInMainHand(upgradedTool);
            }
            
            player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_USE, 1.0f, 1.2f);
            player.sendMessage(plugin.getConfigManager().getPrefix() + 
                ChatColor.GREEN + "Tool upgraded! You have " + 
                String.format("%,d", config.initialCharges) + " charges.");
            
            // Auto-enable abilities after upgrade
            setEnabled(player, true);
            
            player.closeInventory();
            return;
        }
        
        // Handle recharge buttons (materials from config)
        if (chargeManager.isUpgraded(heldTool)) {
            // The first tier whose material matches the click and which the player holds at least
            // one of is used; one item is taken only when addCharges reports more than zero
            // charges added, whatever that number is.
            for (ChargeTier tier : plugin.getConfigManager().getAllChargeTiers()) {
                if (clicked.getType() == tier.getMaterial() && hasItems(player, tier.getMaterial(), 1)) {
                    int added = chargeManager.addCharges(heldTool, tier.getCharges());
                    if (added > 0) {
                        removeItems(player, tier.getMaterial(), 1);
                        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 1.0f, 1.5f);
                        player.sendMessage(plugin.getConfigManager().getPrefix() + 
                            ChatColor.GREEN + "Added " + String.format("%,d", added) + " charges!");
                        refreshGUI(player);
                    } else {
                        player.sendMessage(plugin.getConfigManager().getPrefix() + 
                            ChatColor.RED + "Tool is already at max charges!");
                    }
                    return;
                }
            }
        }
    }
    
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Any inventory close by the player removes them, including closes of inventories other
        // than this menu.
        openGUIs.remove(event.getPlayer().getUniqueId());
    }
}
