/*
 * Reads the plugin's config into typed fields and maps and serves them through getters. loadConfig
 * runs from the constructor and fills four groups in order: general settings, charge tiers keyed
 * by material, per-tool ability configs keyed by section name, and colorized messages. Each map is
 * cleared before it is filled, so a load replaces earlier contents rather than merging with them.
 * Lookups are exact, case-sensitive map gets, so an abilities key written Pickaxe would not match
 * the lowercased pickaxe that the command passes.
 */
package com.zalsarex.config;

import com.zalsarex.ZalsaRex;
import com.zalsarex.charge.ChargeTier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Manages loading and accessing configuration values
 */
public class ConfigManager {
    
    private final ZalsaRex plugin;
    
    // Settings
    private boolean showParticles;
    private boolean playSounds;
    private boolean dropOnDeath;
    private boolean loseChargesOnDeath;
    private String prefix;
    
    // Charge tiers
    private final Map<Material, ChargeTier> chargeTiers = new HashMap<>();
    
    // Tool abilities
    private final Map<String, ToolAbilityConfig> toolAbilities = new HashMap<>();
    
    // Messages
    private final Map<String, String> messages = new HashMap<>();
    
    /**
     * Loading happens in the constructor, so the getters return loaded values as soon as the
     * manager exists.
     */
    public ConfigManager(ZalsaRex plugin) {
        this.plugin = plugin;
        loadConfig();
    }
    
    private void loadConfig() {
        ConfigurationSection settings = plugin.getConfig().getConfigurationSection("settings");
        // Without a settings section an empty one is read, so the per-key defaults below apply.
        if (settings == null) settings = plugin.getConfig().createSection("settings");
        if (settings != null) {
            showParticles = settings.getBoolean("show-particles", true);
            playSounds = settings.getBoolean("play-sounds", true);
            dropOnDeath = settings.getBoolean("drop-on-death", true);
            loseChargesOnDeath = settings.getBoolean("lose-charges-on-death", false);
            // The prefix is colorized once here, and callers then put it in front of their
            // messages; the default &6[Tools] &r becomes gold text followed by a reset.
            prefix = colorize(settings.getString("prefix", "&6[Tools] &r"));
        }
        
        // Load charge tiers
        chargeTiers.clear();
        ConfigurationSection tiers = plugin.getConfig().getConfigurationSection("charge-tiers");
        if (tiers != null) {
            // getKeys(false) lists only direct children, so each tier must be its own subsection,
            // and scalar entries yield no section and are skipped.
            for (String tierName : tiers.getKeys(false)) {
                ConfigurationSection tier = tiers.getConfigurationSection(tierName);
                if (tier != null) {
                    // An unknown material name makes matchMaterial return null, and that tier is
                    // dropped. Tiers that share a material overwrite each other in the map, and
                    // the later key wins.
                    Material material = Material.matchMaterial(tier.getString("material", "DIAMOND"));
                    int charges = tier.getInt("charges", 1000);
                    String displayName = colorize(tier.getString("display-name", tierName));
                    
                    if (material != null) {
                        chargeTiers.put(material, new ChargeTier(tierName, material, charges, displayName));
                    }
                }
            }
        }
        
        // Load tool abilities
        toolAbilities.clear();
        ConfigurationSection abilities = plugin.getConfig().getConfigurationSection("abilities");
        if (abilities != null) {
            // The section key becomes the tool type that getToolAbility is queried with, so it
            // must match the exact string callers pass.
            for (String toolType : abilities.getKeys(false)) {
                ConfigurationSection ability = abilities.getConfigurationSection(toolType);
                if (ability != null) {
                    ToolAbilityConfig config = new ToolAbilityConfig();
                    config.enabled = ability.getBoolean("enabled", true);
                    config.abilityName = ability.getString("ability-name", "Unknown");
                    // upgradeMaterial is stored as null when the name matches no material.
                    config.upgradeMaterial = Material.matchMaterial(
                        ability.getString("upgrade-material", "NETHERITE_INGOT"));
                    config.upgradeAmount = ability.getInt("upgrade-amount", 1);
                    config.chargesPerUse = ability.getInt("charges-per-use", 1);
                    config.maxCharges = ability.getInt("max-charges", 25000);
                    config.initialCharges = ability.getInt("initial-charges", 3000);
                    
                    // Parse lore
                    config.lore = new ArrayList<>();
                    for (String line : ability.getStringList("lore")) {
                        config.lore.add(colorize(line));
                    }
                    
                    // Load tool-specific settings
                    if (toolType.equals("pickaxe") || toolType.equals("shovel")) {
                        // Pickaxe reads its settings from mining and shovel from excavate. Both
                        // fill the same fields, so shovel-blocks-only is read for either type.
                        ConfigurationSection mining = ability.getConfigurationSection(
                            toolType.equals("pickaxe") ? "mining" : "excavate");
                        // When this subsection is absent, the ToolAbilityConfig initial values
                        // remain, such as size 3 and empty sets.
                        if (mining != null) {
                            config.size = mining.getInt("size", 3);
                            config.sameBlockOnly = mining.getBoolean("same-block-only", false);
                            config.shovelBlocksOnly = mining.getBoolean("shovel-blocks-only", false);
                            
                            // Names in blacklist or whitelist that match no material are skipped
                            // without notice.
                            config.blacklist = new HashSet<>();
                            for (String mat : mining.getStringList("blacklist")) {
                                Material m = Material.matchMaterial(mat);
                                if (m != null) config.blacklist.add(m);
                            }
                            
                            config.whitelist = new HashSet<>();
                            for (String mat : mining.getStringList("whitelist")) {
                                Material m = Material.matchMaterial(mat);
                                if (m != null) config.whitelist.add(m);
                            }
                        }
                    } else if (toolType.equals("axe")) {
                        ConfigurationSection timber = ability.getConfigurationSection("timber");
                        if (timber != null) {
                            config.maxBlocks = timber.getInt("max-blocks", 128);
                            config.breakLeaves = timber.getBoolean("break-leaves", true);
                            config.autoReplant = timber.getBoolean("auto-replant", true);
                            
                            config.logTypes = new HashSet<>();
                            for (String mat : timber.getStringList("log-types")) {
                                Material m = Material.matchMaterial(mat);
                                if (m != null) config.logTypes.add(m);
                            }
                        }
                    } else if (toolType.equals("hoe")) {
                        ConfigurationSection harvest = ability.getConfigurationSection("harvest");
                        if (harvest != null) {
                            // With a harvest section but no size key the size is 5, while a
                            // missing harvest section leaves the class default of 3.
                            config.size = harvest.getInt("size", 5);
                            config.autoReplant = harvest.getBoolean("auto-replant", true);
                            
                            config.cropTypes = new HashSet<>();
                            for (String mat : harvest.getStringList("crop-types")) {
                                Material m = Material.matchMaterial(mat);
                                if (m != null) config.cropTypes.add(m);
                            }
                        }
                    }
                    
                    // Types other than the four named above get only the common fields, which is
                    // how a totem entry is stored.
                    toolAbilities.put(toolType, config);
                }
            }
        }
        
        // Load messages
        messages.clear();
        ConfigurationSection msgs = plugin.getConfig().getConfigurationSection("messages");
        if (msgs != null) {
            for (String key : msgs.getKeys(false)) {
                // Values are colorized at load, so getMessage returns text that is ready to send.
                messages.put(key, colorize(msgs.getString(key, "")));
            }
        }
    }
    
    /**
     * Translates & color codes, so &c becomes the red code; null becomes an empty string, which
     * callers can concatenate.
     */
    public String colorize(String text) {
        if (text == null) return "";
        return ChatColor.translateAlternateColorCodes('&', text);
    }
    
    // Getters
    public boolean isShowParticles() {
        return showParticles;
    }
    
    public boolean isPlaySounds() {
        return playSounds;
    }
    
    public boolean isDropOnDeath() {
        return dropOnDeath;
    }
    
    public boolean isLoseChargesOnDeath() {
        return loseChargesOnDeath;
    }
    
    public String getPrefix() {
        return prefix;
    }
    
    public ChargeTier getChargeTier(Material material) {
        return chargeTiers.get(material);
    }
    
    /**
     * Returns the HashMap's values view rather than a copy, with no defined order.
     */
    public Collection<ChargeTier> getAllChargeTiers() {
        return chargeTiers.values();
    }
    
    /**
     * Returns null for a type without an abilities section; RechargeCommand treats that as an
     * invalid type or shows Unknown.
     */
    public ToolAbilityConfig getToolAbility(String toolType) {
        return toolAbilities.get(toolType);
    }
    
    public String getMessage(String key) {
        // An absent key yields red Missing message: key text instead of null, so a missing entry
        // shows up in chat rather than failing.
        return messages.getOrDefault(key, colorize("&cMissing message: " + key));
    }
    
    public String getMessage(String key, Map<String, String> placeholders) {
        String msg = getMessage(key);
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Each placeholder key is wrapped in percent signs, so with player=Alex the text Hello
            // %player% becomes Hello Alex. Replacement runs after colorizing, so & codes inside
            // the values stay untranslated.
            msg = msg.replace("%" + entry.getKey() + "%", entry.getValue());
        }
        return msg;
    }
    
    /**
     * Configuration for a specific tool ability
     */
    public static class ToolAbilityConfig {
        /**
         * Public mutable holder filled by loadConfig. The tool-specific fields keep their initial
         * values below when their subsection is missing, and booleans such as breakLeaves then
         * stay false.
         */
        public boolean enabled;
        public String abilityName;
        public Material upgradeMaterial;
        public int upgradeAmount;
        public int chargesPerUse;
        /**
         * maxCharges is also the cap that handleGive applies to custom charge amounts.
         */
        public int maxCharges;
        public int initialCharges;
        public List<String> lore;
        
        // Mining settings (pickaxe/shovel)
        public int size = 3;
        public boolean sameBlockOnly;
        public boolean shovelBlocksOnly;
        public Set<Material> blacklist = new HashSet<>();
        public Set<Material> whitelist = new HashSet<>();
        
        // Timber settings (axe)
        public int maxBlocks = 128;
        public boolean breakLeaves;
        public boolean autoReplant;
        public Set<Material> logTypes = new HashSet<>();
        
        // Harvest settings (hoe)
        public Set<Material> cropTypes = new HashSet<>();
    }
}
