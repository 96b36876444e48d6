/*
 * Keeps ability-tool state inside an ItemStack's PersistentDataContainer under the plugin's static
 * keys: the upgraded flag, tool type, charges, max charges, mode and an enabled flag. Each mutator
 * writes the edited meta back with setItemMeta and then calls updateLore, so the visible lore is
 * rebuilt from the stored values. upgradeItem stamps a tool with its starting values from
 * ToolAbilityConfig, while a totem is replaced by a newly built textured player head. The mode
 * lists for each tool type are fixed in this class, and setCharges clamps counts into the range 0
 * to the item's stored maximum.
 */
package com.zalsarex.charge;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import com.zalsarex.ZalsaRex;
import com.zalsarex.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class ChargeManager {

    /**
     * Used only to fetch the current ConfigManager at call time.
     */
    private final ZalsaRex plugin;

    // Player head texture for Architect's Totem
    private static final String ARCHITECT_HEAD_TEXTURE = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvOWJmMTJiNGYxYjIyMDZlM2QyMDYyNmJhNWEwYzNlZDA1Y2E4YWYzMDNkYjMxMWE3ZjNiNGVmMWQ0MWI0ZmE3MSJ9fX0=";

    public ChargeManager(ZalsaRex plugin) {
        this.plugin = plugin;
    }

    // ==================== PDC Operations ====================

    public boolean isUpgraded(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        // Only the presence of the key is checked, not its byte value.
        return pdc.has(ZalsaRex.UPGRADED_KEY, PersistentDataType.BYTE);
    }

    public String getToolType(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        return pdc.get(ZalsaRex.TOOL_TYPE_KEY, PersistentDataType.STRING);
    }

    public int getCharges(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return 0;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        // A missing meta or a missing charges key both give 0.
        Integer charges = pdc.get(ZalsaRex.CHARGES_KEY, PersistentDataType.INTEGER);
        return charges != null ? charges : 0;
    }

    public int getMaxCharges(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return 0;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        Integer maxCharges = pdc.get(ZalsaRex.MAX_CHARGES_KEY, PersistentDataType.INTEGER);
        return maxCharges != null ? maxCharges : 0;
    }

    /**
     * Gets whether the tool ability is enabled (defaults to true)
     */
    public boolean isToolEnabled(ItemStack item) {
        // Items that are not upgraded always report disabled; upgraded items with no ENABLED_KEY
        // count as enabled, since upgradeItem never writes that key.
        if (item == null || !item.hasItemMeta()) return false;
        if (!isUpgraded(item)) return false;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        Byte enabled = pdc.get(ZalsaRex.ENABLED_KEY, PersistentDataType.BYTE);
        // Default to enabled if not set
        return enabled == null || enabled == 1;
    }

    /**
     * Sets whether the tool ability is enabled
     */
    public void setToolEnabled(ItemStack item, boolean enabled) {
        if (item == null || !item.hasItemMeta()) return;
        if (!isUpgraded(item)) return;

        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // The stored value is 1 or 0; isToolEnabled treats any stored value other than 1 as
        // disabled.
        pdc.set(ZalsaRex.ENABLED_KEY, PersistentDataType.BYTE, enabled ? (byte) 1 : (byte) 0);
        // The edited meta must be written back before updateLore, which reads the stored keys from
        // the item itself.
        item.setItemMeta(meta);
        updateLore(item);
    }

    /**
     * Toggles the tool ability on/off, returns true if now enabled
     */
    public boolean toggleToolEnabled(ItemStack item) {
        // For an item that is not upgraded, isToolEnabled gives false and setToolEnabled does
        // nothing, so the item is unchanged and the result is true.
        boolean newState = !isToolEnabled(item);
        setToolEnabled(item, newState);
        return newState;
    }

    // ==================== Mode Operations ====================

    public String getMode(ItemStack item) {
        // A null item passes null to getToolType, which makes getDefaultMode return "3x3".
        if (item == null || !item.hasItemMeta()) return getDefaultMode(getToolType(item));
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        String mode = pdc.get(ZalsaRex.MODE_KEY, PersistentDataType.STRING);
        return mode != null ? mode : getDefaultMode(getToolType(item));
    }

    public void setMode(ItemStack item, String mode) {
        if (item == null || !item.hasItemMeta()) return;
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // Any string is stored without checking it against getAvailableModes; updateLore then
        // skips items that are not upgraded.
        pdc.set(ZalsaRex.MODE_KEY, PersistentDataType.STRING, mode);
        item.setItemMeta(meta);
        updateLore(item);
    }

    /**
     * The array order sets the cycle order, and each list starts with the mode that getDefaultMode
     * returns for that type; null or unknown types have no modes.
     */
    public String[] getAvailableModes(String toolType) {
        if (toolType == null) return new String[0];
        switch (toolType) {
            case "pickaxe":
                return new String[]{"3x3", "vein"};
            case "axe":
                return new String[]{"timber"};
            case "shovel":
                return new String[]{"3x3", "flatten"};
            case "hoe":
                return new String[]{"harvest", "till"};
            case "totem":
                return new String[]{"reach", "replace"};
            default:
                return new String[0];
        }
    }

    public String getDefaultMode(String toolType) {
        // Null or unknown tool types fall back to "3x3".
        if (toolType == null) return "3x3";
        switch (toolType) {
            case "pickaxe":
                return "3x3";
            case "axe":
                return "timber";
            case "shovel":
                return "3x3";
            case "hoe":
                return "harvest";
            case "totem":
                return "reach";
            default:
                return "3x3";
        }
    }

    public String getModeDisplayName(String mode) {
        // Unknown mode strings are returned unchanged as their own display name.
        switch (mode) {
            case "3x3": return "3x3 Mining";
            case "vein": return "Vein Mining";
            case "timber": return "Timber";
            case "harvest": return "5x5 Harvest";
            case "till": return "5x5 Till";
            case "flatten": return "Flatten";
            case "reach": return "Extended Reach";
            case "replace": return "Block Replace";
            default: return mode;
        }
    }

    public String cycleMode(ItemStack item) {
        String toolType = getToolType(item);
        String[] modes = getAvailableModes(toolType);
        // Types with one mode (axe) or none (null or unknown) return the current mode without
        // writing anything.
        if (modes.length <= 1) return getMode(item);

        String currentMode = getMode(item);
        // If the stored mode is not in the list, the index stays 0, so the next mode is the second
        // entry: a pickaxe holding "flatten" moves to "vein".
        int currentIndex = 0;
        for (int i = 0; i < modes.length; i++) {
            if (modes[i].equals(currentMode)) {
                currentIndex = i;
                break;
            }
        }

        // Wraps to the start: a hoe on "till" (index 1) gives (1+1)%2 = 0, which is "harvest".
        int nextIndex = (currentIndex + 1) % modes.length;
        String newMode = modes[nextIndex];
        setMode(item, newMode);
        return newMode;
    }

    // ==================== Charge Operations ====================

    public void setCharges(ItemStack item, int charges) {
        if (item == null || !item.hasItemMeta()) return;
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();

        // The cap comes from the item itself; with max 100, a value of 150 is stored as 100 and -5
        // as 0, and an item with no max key always ends up at 0.
        int maxCharges = getMaxCharges(item);
        charges = Math.max(0, Math.min(charges, maxCharges));

        pdc.set(ZalsaRex.CHARGES_KEY, PersistentDataType.INTEGER, charges);
        item.setItemMeta(meta);
        updateLore(item);
    }

    /**
     * Uses charges from an item
     * @return true if there were enough charges
     */
    public boolean useCharges(ItemStack item, int amount) {
        int current = getCharges(item);
        // Nothing is written when there are too few charges; with 10 charges, using 3 leaves 7.
        if (current < amount) {
            return false;
        }
        setCharges(item, current - amount);
        return true;
    }

    /**
     * Adds charges to an item, capped at its maximum
     * @return the number of charges actually added
     */
    public int addCharges(ItemStack item, int amount) {
        int current = getCharges(item);
        int max = getMaxCharges(item);
        // With current 90, max 100 and amount 25, newAmount is 100 and 10 are added; when current
        // is already at or above max, added is zero or negative and nothing is written.
        int newAmount = Math.min(current + amount, max);
        int added = newAmount - current;

        if (added > 0) {
            setCharges(item, newAmount);
        }

        return added;
    }

    /**
     * Upgrades an item into a charged tool or totem
     */
    public ItemStack upgradeItem(ItemStack item, String toolType) {
        if (item == null) return null;
        ConfigManager.ToolAbilityConfig config = plugin.getConfigManager().getToolAbility(toolType);
        // A missing or disabled ability config returns null and leaves the item untouched.
        if (config == null || !config.enabled) return null;

        // Special handling for totem - replace with player head
        if (toolType.equals("totem")) {
            // The given item is ignored and left unchanged; the caller receives a new head item.
            return createArchitectHead(config);
        }

        ItemMeta meta = item.getItemMeta();
        // Items that have no meta cannot hold persistent data, so they cannot be upgraded.
        if (meta == null) return null;

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(ZalsaRex.UPGRADED_KEY, PersistentDataType.BYTE, (byte) 1);
        pdc.set(ZalsaRex.TOOL_TYPE_KEY, PersistentDataType.STRING, toolType);
        // initialCharges is written as configured, without the clamping that setCharges applies.
        pdc.set(ZalsaRex.CHARGES_KEY, PersistentDataType.INTEGER, config.initialCharges);
        pdc.set(ZalsaRex.MAX_CHARGES_KEY, PersistentDataType.INTEGER, config.maxCharges);
        pdc.set(ZalsaRex.MODE_KEY, PersistentDataType.STRING, getDefaultMode(toolType));

        // Meta is written first because updateLore reads these keys back from the item.
        item.setItemMeta(meta);
        updateLore(item);

        return item;
    }

    /**
     * Creates the Architect's Totem item
     */
    private ItemStack createArchitectHead(ConfigManager.ToolAbilityConfig config) {
        // A fresh head is built on each call.
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (meta == null) return null;

        // Set player head texture
        PlayerProfile profile = Bukkit.createProfile(UUID.randomUUID());
        profile.setProperty(new ProfileProperty("textures", ARCHITECT_HEAD_TEXTURE));
        meta.setPlayerProfile(profile);

        meta.setDisplayName(ChatColor.GOLD.toString() + ChatColor.BOLD + "Architect's Totem");

        // Add glow effect
        Enchantment durability = Registry.ENCHANTMENT.get(NamespacedKey.minecraft("unbreaking"));
        // Unbreaking at level 1 is added with the level restriction ignored and then hidden with
        // HIDE_ENCHANTS; if the registry lookup fails, the head has no glint.
        if (durability != null) {
            meta.addEnchant(durability, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }

        // Set PDC data
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // These are the same keys upgradeItem writes, so every other method handles the totem like
        // any upgraded tool.
        pdc.set(ZalsaRex.UPGRADED_KEY, PersistentDataType.BYTE, (byte) 1);
        pdc.set(ZalsaRex.TOOL_TYPE_KEY, PersistentDataType.STRING, "totem");
        pdc.set(ZalsaRex.CHARGES_KEY, PersistentDataType.INTEGER, config.initialCharges);
        pdc.set(ZalsaRex.MAX_CHARGES_KEY, PersistentDataType.INTEGER, config.maxCharges);
        pdc.set(ZalsaRex.MODE_KEY, PersistentDataType.STRING, getDefaultMode("totem"));

        head.setItemMeta(meta);
        updateLore(head);
        return head;
    }

    public void updateLore(ItemStack item) {
        // Items that are not upgraded, or whose type has no config, keep their lore; otherwise the
        // whole lore list is rebuilt and replaces what was there.
        if (!isUpgraded(item)) return;

        String toolType = getToolType(item);
        ConfigManager.ToolAbilityConfig config = plugin.getConfigManager().getToolAbility(toolType);
        if (config == null) return;

        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;

        int charges = getCharges(item);
        int maxCharges = getMaxCharges(item);
        String mode = getMode(item);
        String modeDisplay = getModeDisplayName(mode);

        List<String> lore = new ArrayList<>();
        for (String line : config.lore) {
            // Placeholders are filled in on each config line, with numbers grouped, for example
            // 1500 becomes "1,500".
            line = line.replace("%charges%", formatNumber(charges))
                      .replace("%max_charges%", formatNumber(maxCharges))
                      .replace("%mode%", modeDisplay);
            lore.add(line);
        }

        // Add mode indicator if multiple modes
        String[] modes = getAvailableModes(toolType);
        // Pickaxe, shovel, hoe and totem get this mode line; axe does not, since it has one mode.
        if (modes.length > 1) {
            lore.add(ChatColor.GRAY + "Mode: " + ChatColor.YELLOW + modeDisplay);
        }

        // Add enabled/disabled status
        boolean enabled = isToolEnabled(item);
        // The status line is always added last.
        lore.add(ChatColor.GRAY + "Status: " + (enabled ? ChatColor.GREEN + "Active" : ChatColor.RED + "Disabled"));

        meta.setLore(lore);
        // Meta is fetched after the caller's own setItemMeta, so this write keeps the caller's
        // changes.
        item.setItemMeta(meta);
    }

    /**
     * Gets the tool type from a material (for detecting valid tools)
     */
    public String getToolTypeFromMaterial(Material material) {
        // Checked by name suffix in order: DIAMOND_PICKAXE gives "pickaxe", IRON_HOE gives "hoe",
        // TOTEM_OF_UNDYING gives "totem", and any other material gives null.
        String name = material.name();

        if (name.endsWith("_PICKAXE")) return "pickaxe";
        if (name.endsWith("_AXE") && !name.contains("PICK")) return "axe";
        if (name.endsWith("_SHOVEL")) return "shovel";
        if (name.endsWith("_HOE")) return "hoe";
        if (material == Material.TOTEM_OF_UNDYING) return "totem";

        return null;
    }

    /**
     * Checks if a material can be turned into a tool
     */
    public boolean isUpgradeableTool(Material material) {
        // A material needs both a recognised tool type and an enabled ability config.
        String toolType = getToolTypeFromMaterial(material);
        if (toolType == null) return false;
        ConfigManager.ToolAbilityConfig config = plugin.getConfigManager().getToolAbility(toolType);
        return config != null && config.enabled;
    }

    private String formatNumber(int number) {
        // The %,d format uses the default locale's grouping separator.
        return String.format("%,d", number);
    }
}
