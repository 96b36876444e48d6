/*
 * Extends block breaking and hoe right-clicks for upgraded tools into abilities that spend stored
 * charges: area mining, vein mining, tree felling, excavation, flattening, tilling and harvesting.
 * The two event handlers check the tool, permission, config and remaining charges through
 * ChargeManager and ConfigManager, then pick a handler from the tool type and mode, and deduct
 * whatever cost that handler returns. Each handler collects candidate blocks and filters them
 * through canBuild. canBuild uses GriefPrevention and WorldGuard via reflection, and falls back to
 * firing a test BlockBreakEvent. The handler then caps the count at charges divided by
 * chargesPerUse and breaks or changes the blocks, spreading large batches over ticks. The shared
 * processingBlocks set marks locations being worked on, so break events raised during that work
 * are ignored by this listener.
 */
package com.zalsarex.listeners;

import com.zalsarex.ZalsaRex;
import com.zalsarex.charge.ChargeManager;
import com.zalsarex.config.ConfigManager;
import com.zalsarex.util.SchedulerUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Handles block breaking events for advanced tool abilities.
 */
public class BlockBreakListener implements Listener {

    private final ZalsaRex plugin;
    private final ChargeManager chargeManager;
    /**
     * Keys are block locations from Block.getLocation(), with integer coordinates and zero yaw and
     * pitch, so every path that marks the same block builds an equal key. onBlockBreak returns
     * early for any event whose block is already in this set.
     */
    private final Set<Location> processingBlocks = ConcurrentHashMap.newKeySet();
    
    // Lazy-loaded protection plugin instances
    private volatile Plugin griefPreventionPlugin;
    /**
     * Set after the first lookup, so the plugin manager is asked only once. A plugin missing at
     * that moment stays null for this listener's lifetime, while isEnabled is re-tested on every
     * call.
     */
    private volatile boolean griefPreventionChecked = false;
    /**
     * Same one-time lookup pattern as the GriefPrevention fields, kept separately so each hook
     * resolves independently.
     */
    private volatile Plugin worldGuardPlugin;
    private volatile boolean worldGuardChecked = false;

    public BlockBreakListener(ZalsaRex plugin) {
        // The ChargeManager is read from the plugin once here, so a manager replaced on the plugin
        // later is not seen by this listener.
        this.plugin = plugin;
        this.chargeManager = plugin.getChargeManager();
    }
    
    /**
     * Check if a player can build at a location using all available protection hooks.
     * Uses reflection to avoid hard dependencies on protection plugins.
     */
    private boolean canBuild(Player player, Location location) {
        // Check GriefPrevention
        if (!canBuildGriefPrevention(player, location)) {
            // Both hooks must allow the location. A hook whose plugin is absent or disabled counts
            // as allowing, so with neither plugin installed this returns true without firing any
            // test event.
            return false;
        }
        
        // Check WorldGuard
        if (!canBuildWorldGuard(player, location)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Check if GriefPrevention allows building at the location.
     */
    private boolean canBuildGriefPrevention(Player player, Location location) {
        // The lookup is lazy, so it happens on the first protection check and not when the
        // listener is constructed.
        if (!griefPreventionChecked) {
            griefPreventionPlugin = Bukkit.getPluginManager().getPlugin("GriefPrevention");
            griefPreventionChecked = true;
        }
        
        if (griefPreventionPlugin == null || !griefPreventionPlugin.isEnabled()) {
            return true; // Plugin not present, allow
        }
        
        // Every class and method is resolved by name at call time, so this listener loads without
        // GriefPrevention on the classpath. Any lookup or invocation failure lands in the catch
        // and defers to the event-based check.
        try {
            // Get GriefPrevention.instance.dataStore.getClaimAt(location, false, null)
            Class<?> gpClass = Class.forName("me.ryanhamshire.GriefPrevention.GriefPrevention");
            Object gpInstance = gpClass.getMethod("instance").invoke(null);
            Object dataStore = gpClass.getMethod("getDataStore").invoke(gpInstance);
            
            Class<?> dataStoreClass = Class.forName("me.ryanhamshire.GriefPrevention.DataStore");
            // getMethod needs these exact parameter types. If the claim lookup has a different
            // signature, it throws, and the decision falls to canBuildByTestEvent.
            Object claim = dataStoreClass.getMethod("getClaimAt", Location.class, boolean.class, Object.class)
                    .invoke(dataStore, location, false, null);
            
            if (claim == null) {
                return true; // No claim here, allow
            }
            
            // Call claim.allowBuild(player, Material.STONE) which returns a string error message or null if allowed
            Class<?> claimClass = Class.forName("me.ryanhamshire.GriefPrevention.Claim");
            // Material.STONE is passed as the material being placed, so the answer is about
            // building at the spot in general and not about the block actually being broken.
            String errorMessage = (String) claimClass.getMethod("allowBuild", Player.class, Material.class)
                    .invoke(claim, player, Material.STONE);
            
            return errorMessage == null; // null means allowed
        } catch (Exception e) {
            // If the GriefPrevention API changes or fails, ask the server's protection listeners instead
            return canBuildByTestEvent(player, location);
        }
    }
    
    /**
     * Check if WorldGuard allows building at the location.
     */
    private boolean canBuildWorldGuard(Player player, Location location) {
        // The lookup is lazy and one-time, like the GriefPrevention check above.
        if (!worldGuardChecked) {
            worldGuardPlugin = Bukkit.getPluginManager().getPlugin("WorldGuard");
            worldGuardChecked = true;
        }
        
        if (worldGuardPlugin == null || !worldGuardPlugin.isEnabled()) {
            return true; // Plugin not present, allow
        }
        
        try {
            // Get WorldGuard.getInstance().getPlatform().getRegionContainer()
            Class<?> worldGuardClass = Class.forName("com.sk89q.worldguard.WorldGuard");
            // Each step of the chain is reflective. A missing class or method throws and is caught
            // below.
            Object worldGuard = worldGuardClass.getMethod("getInstance").invoke(null);
            Object platform = worldGuardClass.getMethod("getPlatform").invoke(worldGuard);
            Object regionContainer = platform.getClass().getMethod("getRegionContainer").invoke(platform);
            
            // Call regionContainer.createQuery().testState(location, localPlayer, flags...)
            Class<?> bukkitAdapterClass = Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter");
            bukkitAdapterClass.getMethod("adapt", World.class)
                    .invoke(null, location.getWorld());
            // Of the three adapt calls, only the adapted location is kept. It becomes the first
            // argument to testState.
            Object weLocation = bukkitAdapterClass.getMethod("adapt", Location.class)
                    .invoke(null, location);
            bukkitAdapterClass.getMethod("adapt", Player.class)
                    .invoke(null, player);
            
            Object query = regionContainer.getClass().getMethod("createQuery").invoke(regionContainer);
            
            // Get the BUILD flag
            Class<?> flagsClass = Class.forName("com.sk89q.worldguard.protection.flags.Flags");
            Object buildFlag = flagsClass.getField("BUILD").get(null);
            
            // Call testState with varargs - use array reflection
            Class<?> queryClass = query.getClass();
            Method testStateMethod = null;
            for (Method m : queryClass.getMethods()) {
                // Takes the first public method found that is named testState and has three
                // parameters. If none exists, control drops to the event-based check below.
                if (m.getName().equals("testState") && m.getParameterCount() == 3) {
                    testStateMethod = m;
                    break;
                }
            }
            
            if (testStateMethod != null) {
                // Need to wrap player for LocalPlayer
                Class<?> wrapPlayerClass = Class.forName("com.sk89q.worldguard.bukkit.WorldGuardPlugin");
                Object wgPlugin = wrapPlayerClass.getMethod("inst").invoke(null);
                Object lp = wrapPlayerClass.getMethod("wrapPlayer", Player.class).invoke(wgPlugin, player);
                
                // Now call testState - pass a one-element flags array (varargs)
                Object flags = Array.newInstance(testStateMethod.getParameterTypes()[2].getComponentType(), 1);
                Array.set(flags, 0, buildFlag);
                Object result = testStateMethod.invoke(query, weLocation, lp, flags);
                
                // A result that is not a Boolean is not interpreted. It falls through to the
                // event-based check.
                if (result instanceof Boolean allowed) {
                    return allowed;
                }
            }
            
            return canBuildByTestEvent(player, location);
        } catch (Exception e) {
            // Fall back to the simple check
            return canBuildByTestEvent(player, location);
        }
    }
    
    /**
     * Fallback protection check. Fires a block break event and allows only if no listener cancels it.
     */
    private boolean canBuildByTestEvent(Player player, Location location) {
        Block block;
        try {
            // Any exception while resolving the block counts as a denial.
            block = location.getBlock();
        } catch (Exception e) {
            return false;
        }
        // The block's own location is used instead of the one passed in, so the key matches the
        // integer-coordinate Locations that onBlockBreak and the break loops put in
        // processingBlocks.
        Location checkLoc = block.getLocation();
        // Mark the location so our own listener ignores the check event
        boolean added = processingBlocks.add(checkLoc);
        try {
            BlockBreakEvent checkEvent = new BlockBreakEvent(block, player);
            // Every registered listener sees this synthetic event, but it is never applied to the
            // world; only its cancelled flag is read. Because the location is marked, onBlockBreak
            // returns at its re-entrancy check instead of running abilities for it.
            Bukkit.getPluginManager().callEvent(checkEvent);
            return !checkEvent.isCancelled();
        } catch (Exception e) {
            // An exception while firing the test event counts as a denial.
            return false;
        } finally {
            // added is false when the location was already marked, for example for the block whose
            // real break event onBlockBreak is handling. In that case the mark must stay, or the
            // outer handler's re-entrancy guard would be cleared before it finishes.
            if (added) {
                processingBlocks.remove(checkLoc);
            }
        }
    }
    
    // Blocks that can be removed by a shovel (excavate mode)
    private static final Set<Material> SHOVEL_BLOCKS = Set.of(
        Material.DIRT, Material.GRASS_BLOCK, Material.DIRT_PATH,
        Material.COARSE_DIRT, Material.PODZOL, Material.MYCELIUM,
        Material.ROOTED_DIRT, Material.MUD, Material.MUDDY_MANGROVE_ROOTS,
        Material.SAND, Material.RED_SAND, Material.GRAVEL,
        Material.CLAY, Material.SOUL_SAND, Material.SOUL_SOIL,
        Material.SNOW, Material.SNOW_BLOCK, Material.POWDER_SNOW
    );
    
    // Blocks that can be made into farmland (till mode)
    private static final Set<Material> TILLABLE_BLOCKS = Set.of(
        Material.DIRT, Material.GRASS_BLOCK, Material.COARSE_DIRT,
        Material.ROOTED_DIRT, Material.DIRT_PATH
    );
    
    /**
     * List of ore blocks for vein mining detection.
     */
    private static final Set<Material> ORE_TYPES = Set.of(
        Material.COAL_ORE, Material.DEEPSLATE_COAL_ORE,
        Material.IRON_ORE, Material.DEEPSLATE_IRON_ORE,
        Material.COPPER_ORE, Material.DEEPSLATE_COPPER_ORE,
        Material.GOLD_ORE, Material.DEEPSLATE_GOLD_ORE,
        Material.NETHER_GOLD_ORE,
        Material.REDSTONE_ORE, Material.DEEPSLATE_REDSTONE_ORE,
        Material.EMERALD_ORE, Material.DEEPSLATE_EMERALD_ORE,
        Material.LAPIS_ORE, Material.DEEPSLATE_LAPIS_ORE,
        Material.DIAMOND_ORE, Material.DEEPSLATE_DIAMOND_ORE,
        Material.NETHER_QUARTZ_ORE, Material.ANCIENT_DEBRIS
    );
    
    /**
     * List of leaf blocks for timber detection (immutable for thread safety).
     */
    private static final Set<Material> LEAF_TYPES;
    static {
        // Built as a mutable set and then wrapped, so a constant that may be absent on the running
        // server can be added inside a try.
        Set<Material> leaves = new HashSet<>();
        leaves.add(Material.OAK_LEAVES);
        leaves.add(Material.SPRUCE_LEAVES);
        leaves.add(Material.BIRCH_LEAVES);
        leaves.add(Material.JUNGLE_LEAVES);
        leaves.add(Material.ACACIA_LEAVES);
        leaves.add(Material.DARK_OAK_LEAVES);
        leaves.add(Material.MANGROVE_LEAVES);
        leaves.add(Material.CHERRY_LEAVES);
        leaves.add(Material.AZALEA_LEAVES);
        leaves.add(Material.FLOWERING_AZALEA_LEAVES);
        // The two wart blocks are included so nether fungus canopies are collected together with
        // their stems.
        leaves.add(Material.NETHER_WART_BLOCK);
        leaves.add(Material.WARPED_WART_BLOCK);
        // Optional special case if present on this server version.
        try { leaves.add(Material.valueOf("PALE_OAK_LEAVES")); } catch (IllegalArgumentException ignored) { }
        LEAF_TYPES = Collections.unmodifiableSet(leaves);
    }
    
    /**
     * Maps log types to their corresponding sapling types (immutable for thread safety).
     */
    private static final Map<Material, Material> LOG_TO_SAPLING;
    static {
        Map<Material, Material> map = new HashMap<>();
        map.put(Material.OAK_LOG, Material.OAK_SAPLING);
        map.put(Material.SPRUCE_LOG, Material.SPRUCE_SAPLING);
        map.put(Material.BIRCH_LOG, Material.BIRCH_SAPLING);
        map.put(Material.JUNGLE_LOG, Material.JUNGLE_SAPLING);
        map.put(Material.ACACIA_LOG, Material.ACACIA_SAPLING);
        map.put(Material.DARK_OAK_LOG, Material.DARK_OAK_SAPLING);
        map.put(Material.CHERRY_LOG, Material.CHERRY_SAPLING);
        // Mangrove maps to its propagule and the nether stems map to their fungi, because those
        // are the items that grow those trees.
        map.put(Material.MANGROVE_LOG, Material.MANGROVE_PROPAGULE);
        map.put(Material.CRIMSON_STEM, Material.CRIMSON_FUNGUS);
        map.put(Material.WARPED_STEM, Material.WARPED_FUNGUS);
        // Optional special case if present on this server version.
        try {
            // Both constants are resolved before the put. If either is absent, valueOf throws
            // IllegalArgumentException and no partial entry is added.
            Material paleLog = Material.valueOf("PALE_OAK_LOG");
            Material paleSapling = Material.valueOf("PALE_OAK_SAPLING");
            map.put(paleLog, paleSapling);
        } catch (IllegalArgumentException ignored) { }

        LOG_TO_SAPLING = Collections.unmodifiableMap(map);
    }
    
    /**
     * Large tree types that require 2x2 planting (immutable for thread safety).
     */
    private static final Set<Material> LARGE_TREE_LOGS;
    static {
        Set<Material> large = new HashSet<>();
        // Only the types listed here can trigger 2x2 replanting. handleTimber also requires at
        // least four logs on the lowest level.
        large.add(Material.DARK_OAK_LOG);
        // Optional special cases if present on this server version.
        try { large.add(Material.valueOf("PALE_OAK_LOG")); } catch (IllegalArgumentException ignored) { }
        LARGE_TREE_LOGS = Collections.unmodifiableSet(large);
    }

    /**
     * Maps crop types to their corresponding seed/replant item (immutable for thread safety).
     */
    private static final Map<Material, Material> CROP_TO_SEED = Map.of(
        Material.WHEAT, Material.WHEAT_SEEDS,
        Material.CARROTS, Material.CARROT,
        Material.POTATOES, Material.POTATO,
        Material.BEETROOTS, Material.BEETROOT_SEEDS,
        Material.NETHER_WART, Material.NETHER_WART
    );
    
    // Blocks to break per tick for spread-out operations
    private static final int BLOCKS_PER_TICK = 10;
    
    // Threshold for spreading breaking over ticks (above this number)
    private static final int ASYNC_THRESHOLD = 15;

    /**
     * Runs at HIGH priority and skips events that are already cancelled, so listeners at lower
     * priorities get the chance to cancel the break before any ability runs.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        // Only the main-hand item is considered, so a tool held in the off hand never triggers
        // abilities.
        ItemStack tool = player.getInventory().getItemInMainHand();
        
        // Quick checks
        if (!chargeManager.isUpgraded(tool)) return;
        if (!chargeManager.isToolEnabled(tool)) return;
        if (!player.hasPermission("zalsarex.use")) return;
        
        String toolType = chargeManager.getToolType(tool);
        if (toolType == null) return;
        
        ConfigManager.ToolAbilityConfig config = plugin.getConfigManager().getToolAbility(toolType);
        if (config == null || !config.enabled) return;
        
        Block block = event.getBlock();
        Location blockLoc = block.getLocation();
        
        // Prevent re-entrancy
        if (!processingBlocks.add(blockLoc)) return;
        
        // The broken block was marked just above, before any handler runs. The test events fired
        // by canBuildByTestEvent for this location therefore return early instead of
        // triggering abilities a second time.
        try {
            int charges = chargeManager.getCharges(tool);
            // With no charges, the handler only sends a message. The event is left alone, so the
            // block still breaks normally.
            if (charges <= 0) {
                player.sendMessage(plugin.getConfigManager().getPrefix() + 
                    plugin.getConfigManager().getMessage("no-charges"));
                return;
            }
            
            // Handle different ability types
            int chargesUsed = 0;
            // Only pickaxe, shovel and hoe branch on the mode. The axe always fells the tree.
            String mode = chargeManager.getMode(tool);
            
            // A tool type not listed here leaves chargesUsed at 0, so nothing is deducted and the
            // break proceeds unchanged.
            switch (toolType) {
                case "pickaxe":
                    if ("vein".equals(mode)) {
                        chargesUsed = handleVeinMining(player, block, tool, config);
                    } else {
                        chargesUsed = handleMining(player, block, tool, config);
                    }
                    break;
                case "axe":
                    chargesUsed = handleTimber(player, block, tool, config);
                    break;
                case "shovel":
                    if ("flatten".equals(mode)) {
                        chargesUsed = handleFlatten(player, block, tool, config);
                        // Flatten always cancels, even when nothing was changed, so in this mode
                        // the shovel never breaks the clicked block itself.
                        event.setCancelled(true); // Don't break with shovel in flatten mode
                    } else {
                        chargesUsed = handleExcavate(player, block, tool, config);
                    }
                    break;
                case "hoe":
                    // Check special modes
                    if ("till".equals(mode)) {
                        chargesUsed = handleTill(player, block, tool, config);
                        if (chargesUsed > 0) {
                            // The event is cancelled only when something was tilled. Otherwise the
                            // block breaks normally.
                            event.setCancelled(true); // Don't break the block
                        }
                    } else {
                        // Auto-detect crops for harvest
                        if (config.cropTypes.contains(block.getType())) {
                            // The event is cancelled whenever the block is a configured crop,
                            // because handleHarvest breaks the mature crops itself. A clicked crop
                            // that is not yet mature is therefore left standing.
                            chargesUsed = handleHarvest(player, block, tool, config);
                            event.setCancelled(true);
                        }
                    }
                    break;
            }
            
            // Use charges if ability was triggered
            if (chargesUsed > 0) {
                // Charges are deducted now, using the count the handler decided up front, even
                // when the tick-spread breaking is still running.
                chargeManager.useCharges(tool, chargesUsed);
                
                // Show effects
                if (plugin.getConfigManager().isPlaySounds()) {
                    player.playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 0.5f, 1.2f);
                }
                if (plugin.getConfigManager().isShowParticles()) {
                    player.spawnParticle(Particle.HAPPY_VILLAGER, block.getLocation().add(0.5, 0.5, 0.5), 10, 0.5, 0.5, 0.5, 0);
                }
            }
        } finally {
            // The mark is always removed, including after the no-charges return, so this location
            // can trigger abilities again later.
            processingBlocks.remove(blockLoc);
        }
    }
    
    /**
     * Handle area mining with pickaxe.
     * Supports same-block-only mode, whitelist filtering, and tick-spread breaking for large areas.
     */
    private int handleMining(Player player, Block centerBlock, ItemStack tool, ConfigManager.ToolAbilityConfig config) {
        // The centre block's type drives the blacklist, the whitelist and the same-block filter
        // below.
        Material targetType = centerBlock.getType();
        
        // Check blacklist
        if (config.blacklist.contains(targetType)) return 0;
        
        // Check whitelist (if not empty, only whitelisted blocks can be mined)
        if (!config.whitelist.isEmpty() && !config.whitelist.contains(targetType)) return 0;
        
        int size = config.size;
        // Uses integer halving. A size of 3 gives radius 1 and a 3x3 area, while an even size of 4
        // gives radius 2 and a 5x5 area.
        int radius = size / 2;
        
        // The facing picks the plane, always centred on the broken block. Looking up or down scans
        // x and z, facing north or south scans x and y, and east or west scans z and y.
        BlockFace face = getTargetFace(player);
        List<Block> toBreak = new ArrayList<>();
        
        // Get blocks in area with validation
        for (int i = -radius; i <= radius; i++) {
            for (int j = -radius; j <= radius; j++) {
                Block relative;
                switch (face) {
                    case UP, DOWN -> relative = centerBlock.getRelative(i, 0, j);
                    case NORTH, SOUTH -> relative = centerBlock.getRelative(i, j, 0);
                    default -> relative = centerBlock.getRelative(0, j, i);
                }
                
                // Validate block type
                if (relative.getType().isAir()) continue;
                // Each neighbour is filtered by the same rules as the centre. The air check before
                // this keeps empty spots out of the count that charges are taken for.
                if (config.blacklist.contains(relative.getType())) continue;
                if (config.sameBlockOnly && relative.getType() != targetType) continue;
                if (!config.whitelist.isEmpty() && !config.whitelist.contains(relative.getType())) continue;
                
                // Check WorldGuard/Claims (GriefPrevention) with all protection plugins
                if (canBuild(player, relative.getLocation())) {
                    toBreak.add(relative);
                }
            }
        }
        
        // Limit by available charges considering charges per use
        int chargesAvailable = chargeManager.getCharges(tool);
        // Each block costs chargesPerUse. For example, 20 charges at 3 per use allow 6 blocks, so
        // in a 9-block area only the first 6 in scan order (i outer, j inner) are counted.
        int blocksToBreak = Math.min(toBreak.size(), chargesAvailable / config.chargesPerUse);
        
        // Spread breaking over ticks for large areas
        if (blocksToBreak > ASYNC_THRESHOLD) {
            // More than 15 blocks, the ASYNC_THRESHOLD, are broken in batches over several ticks.
            // Smaller counts are broken within this event.
            breakBlocksAsync(player, toBreak, tool, blocksToBreak, centerBlock);
        } else {
            breakBlocksSync(toBreak, tool, blocksToBreak, centerBlock);
        }
        
        // The centre block is part of toBreak and counts toward the cost even though the event
        // itself breaks it. The break helpers skip it but still advance past it.
        return blocksToBreak * config.chargesPerUse;
    }
    
    /**
     * Handle vein mining for connected ore blocks.
     * Uses flood fill algorithm to find all connected ore blocks.
     * Supports whitelist, blacklist, and tick-spread breaking for large veins.
     */
    private int handleVeinMining(Player player, Block startBlock, ItemStack tool, ConfigManager.ToolAbilityConfig config) {
        // The start block's exact type is the only type the flood fill will follow, so deepslate
        // and stone variants of one ore are never mixed.
        Material targetType = startBlock.getType();
        
        // Must be an ore type
        if (!ORE_TYPES.contains(targetType)) return 0;
        
        // Check blacklist
        if (config.blacklist.contains(targetType)) return 0;
        
        // Check whitelist (if not empty, only whitelisted blocks can be mined)
        if (!config.whitelist.isEmpty() && !config.whitelist.contains(targetType)) return 0;
        
        // Flood fill to find connected ore blocks
        Set<Block> vein = new LinkedHashSet<>();
        // Breadth-first search. Insertion order is kept, so when charges truncate the vein, the
        // start block and the nearest ores come first.
        Queue<Block> toCheck = new LinkedList<>();
        toCheck.add(startBlock);
        vein.add(startBlock);
        
        // Limit to maxBlocks, or 64 if not set
        int maxBlocks = config.maxBlocks > 0 ? config.maxBlocks : 64;
        
        // Stops once maxBlocks blocks are collected. For example, a configured value of 0 or less
        // makes the cap 64.
        while (!toCheck.isEmpty() && vein.size() < maxBlocks) {
            Block current = toCheck.poll();
            
            // Check all 26 neighbors (including diagonals)
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) continue;
                        
                        Block adjacent = current.getRelative(dx, dy, dz);
                        // Block equality is by position, so a block reached from several
                        // neighbours is added only once.
                        if (vein.contains(adjacent)) continue;
                        // This leaves only the innermost loop. The outer loops keep iterating, but
                        // every later step stops here again or at the while condition.
                        if (vein.size() >= maxBlocks) break;
                        
                        // Only add if it's the same type and not protected
                        if (canBuild(player, adjacent.getLocation()) && adjacent.getType() == targetType) {
                            // The protection check runs before the type check in the condition
                            // above, so every unvisited neighbour, ore or not, gets a canBuild
                            // probe, which may fire a test event.
                            vein.add(adjacent);
                            toCheck.add(adjacent);
                        }
                    }
                }
            }
        }
        
        // Limit by available charges
        int chargesAvailable = chargeManager.getCharges(tool);
        // The cap works the same way as in handleMining: charges divided by chargesPerUse, limited
        // by how many blocks were found.
        int blocksToBreak = Math.min(vein.size(), chargesAvailable / config.chargesPerUse);
        
        // The vein is copied to a list so the batch breaker can index into it in discovery order.
        List<Block> veinList = new ArrayList<>(vein);
        
        // Spread breaking over ticks for large veins
        if (blocksToBreak > ASYNC_THRESHOLD) {
            breakBlocksAsync(player, veinList, tool, blocksToBreak, startBlock);
        } else {
            breakBlocksSync(veinList, tool, blocksToBreak, startBlock);
        }
        
        return blocksToBreak * config.chargesPerUse;
    }
    
    /**
     * Handle timber with axe.
     * Includes leaf breaking and auto-replanting logic.
     */
    private int handleTimber(Player player, Block logBlock, ItemStack tool, ConfigManager.ToolAbilityConfig config) {
        // The clicked block must be one of the configured log types, or nothing happens and the
        // normal break proceeds.
        Material logType = logBlock.getType();
        
        // Must be a log
        if (!config.logTypes.contains(logType)) return 0;
        
        // Flood fill to find connected tree blocks
        Set<Block> tree = new LinkedHashSet<>();
        Queue<Block> toCheck = new LinkedList<>();
        toCheck.add(logBlock);
        tree.add(logBlock);
        
        // Unlike vein mining, there is no default cap here. A maxBlocks of 0 or less keeps only
        // the broken log.
        while (!toCheck.isEmpty() && tree.size() < config.maxBlocks) {
            Block current = toCheck.poll();
            
            // Check all 26 neighbors
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) continue;
                        
                        Block adjacent = current.getRelative(dx, dy, dz);
                        if (tree.contains(adjacent)) continue;
                        if (tree.size() >= config.maxBlocks) break;
                        
                        // Skip protected areas
                        if (!canBuild(player, adjacent.getLocation())) continue;
                        
                        // Protected blocks are skipped before their type is examined, so a
                        // protected log also stops the search from spreading through it.
                        Material type = adjacent.getType();
                        
                        // Add logs
                        if (config.logTypes.contains(type)) {
                            tree.add(adjacent);
                            toCheck.add(adjacent);
                        }
                        // Add leaves if enabled
                        else if (config.breakLeaves && LEAF_TYPES.contains(type)) {
                            tree.add(adjacent);
                            // Don't continue checking from leaves to avoid including other nearby trees
                        }
                    }
                }
            }
        }
        
        // Limit by available charges
        int chargesAvailable = chargeManager.getCharges(tool);
        // The charge cap counts leaves as well as logs, because every collected block costs
        // chargesPerUse.
        int blocksToBreak = Math.min(tree.size(), chargesAvailable / config.chargesPerUse);
        
        // Find the lowest log for replanting and center for 2x2 detection
        Block lowestLog = logBlock;
        // Only logs are compared. Starting from the broken log means a tree with no lower log is
        // replanted at the broken log's position.
        for (Block block : tree) {
            if (config.logTypes.contains(block.getType())) {
                if (block.getY() < lowestLog.getY()) {
                    lowestLog = block;
                }
            }
        }
        
        // Collect blocks on the same level for large tree detection
        List<Block> treeList = new ArrayList<>(tree);
        // The logs on the lowest level decide whether a 2x2 trunk is replanted and where its
        // corner lies.
        int lowestY = lowestLog.getY();
        List<Block> logsAtLowestLevel = new ArrayList<>();
        for (Block block : tree) {
            if (config.logTypes.contains(block.getType()) && block.getY() == lowestY) {
                logsAtLowestLevel.add(block);
            }
        }
        
        // Check if this is a large tree type
        boolean isLargeTree = LARGE_TREE_LOGS.contains(logType) && logsAtLowestLevel.size() >= 4;
        
        // Spread breaking over ticks for large areas
        if (blocksToBreak > ASYNC_THRESHOLD) {
            // Copied into a final local because lowestLog is reassigned above and so cannot be
            // captured by the lambda.
            final Block replantBlock = lowestLog;
            // Replanting is passed as the completion callback, so it runs only after the last
            // batch has removed the base logs.
            breakBlocksAsyncWithCallback(player, treeList, tool, blocksToBreak, logBlock, () -> {
                // Auto-replant after breaking is complete
                if (config.autoReplant) {
                    replantSaplings(replantBlock, logType, logsAtLowestLevel, isLargeTree);
                }
            });
        } else {
            // Small trees are broken within this event. The clicked log is skipped here and is
            // broken by the event itself.
            breakBlocksSync(treeList, tool, blocksToBreak, logBlock);
            
            // Auto-replant via the scheduler for sync path
            if (config.autoReplant) {
                final Block replantBlock = lowestLog;
                // Deferred through SchedulerUtil because the event's own block is still in place
                // while this handler runs. replantSaplings skips any spot that is not air, so
                // replanting at the broken log only works once the break has completed.
                SchedulerUtil.runAtLocation(plugin, replantBlock.getLocation(), () -> {
                    replantSaplings(replantBlock, logType, logsAtLowestLevel, isLargeTree);
                });
            }
        }
        
        return blocksToBreak * config.chargesPerUse;
    }
    
    /**
     * Handle excavate mode with shovel.
     * Removes dirt/sand in a selected area.
     */
    private int handleExcavate(Player player, Block centerBlock, ItemStack tool, ConfigManager.ToolAbilityConfig config) {
        Material targetType = centerBlock.getType();
        
        // Check if shovel blocks only
        if (config.shovelBlocksOnly && !SHOVEL_BLOCKS.contains(targetType)) {
            // When the broken block itself is not a shovel block, the whole ability is skipped and
            // the block breaks normally.
            return 0;
        }
        
        int size = config.size;
        int radius = size / 2;
        
        // Uses the same plane selection as handleMining, with its blacklist but without the
        // whitelist or same-type filters. With shovelBlocksOnly off, any other non-air block in the
        // plane can be taken.
        BlockFace face = getTargetFace(player);
        List<Block> toBreak = new ArrayList<>();
        
        for (int i = -radius; i <= radius; i++) {
            for (int j = -radius; j <= radius; j++) {
                Block relative;
                switch (face) {
                    case UP, DOWN -> relative = centerBlock.getRelative(i, 0, j);
                    case NORTH, SOUTH -> relative = centerBlock.getRelative(i, j, 0);
                    default -> relative = centerBlock.getRelative(0, j, i);
                }
                
                if (relative.getType().isAir()) continue;
                if (config.blacklist.contains(relative.getType())) continue;
                
                // Check shovel blocks only
                if (config.shovelBlocksOnly && !SHOVEL_BLOCKS.contains(relative.getType())) {
                    continue;
                }
                
                if (canBuild(player, relative.getLocation())) {
                    toBreak.add(relative);
                }
            }
        }
        
        // Limit by available charges
        int chargesAvailable = chargeManager.getCharges(tool);
        // The cap and the batching threshold work exactly as in handleMining.
        int blocksToBreak = Math.min(toBreak.size(), chargesAvailable / config.chargesPerUse);
        
        // Spread breaking over ticks for large areas
        if (blocksToBreak > ASYNC_THRESHOLD) {
            breakBlocksAsync(player, toBreak, tool, blocksToBreak, centerBlock);
        } else {
            breakBlocksSync(toBreak, tool, blocksToBreak, centerBlock);
        }
        
        // As with mining, the centre block is included in the cost.
        return blocksToBreak * config.chargesPerUse;
    }
    
    /**
     * Handle flatten mode with shovel.
     * Levels terrain to one block below the player's feet.
     */
    private int handleFlatten(Player player, Block centerBlock, ItemStack tool, ConfigManager.ToolAbilityConfig config) {
        // Target Y is one below player's feet
        int targetY = player.getLocation().getBlockY() - 1;
        
        // The square is centred on the broken block, not on the player. For example, a player
        // standing at block Y 64 gives a target of Y 63, and every column is scanned from Y 60 to
        // 66.
        int size = config.size;
        int radius = size / 2;
        
        List<Block> toModify = new ArrayList<>();
        int centerX = centerBlock.getX();
        int centerZ = centerBlock.getZ();
        World world = centerBlock.getWorld();
        
        // Scan for blocks that need leveling
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int x = centerX + dx;
                int z = centerZ + dz;
                
                // Check blocks above target Y (need to remove) and air at target Y (need to fill)
                for (int y = targetY - 3; y <= targetY + 3; y++) {
                    // Every scanned block runs a canBuild check, including the ones below the
                    // target level that are never modified.
                    Block block = world.getBlockAt(x, y, z);
                    
                    if (!canBuild(player, block.getLocation())) continue;
                    
                    if (y > targetY) {
                        // Block above target - remove it
                        if (SHOVEL_BLOCKS.contains(block.getType())) {
                            // Only shovel blocks above the target are removed. Stone or other
                            // blocks above the level stay in place.
                            toModify.add(block);
                        }
                    } else if (y == targetY && block.getType().isAir()) {
                        // At target Y and it's air - need to fill
                        // Check if there's something to fill with below
                        Block below = block.getRelative(BlockFace.DOWN);
                        // A fill needs a non-air block underneath, so a hole deeper than one block
                        // is left open.
                        if (!below.getType().isAir()) {
                            toModify.add(block);
                        }
                    }
                }
            }
        }
        
        // Limit by available charges
        int chargesAvailable = chargeManager.getCharges(tool);
        // The cap counts removals and fills together, each costing chargesPerUse.
        int blocksToProcess = Math.min(toModify.size(), chargesAvailable / config.chargesPerUse);
        
        // Returning 0 leaves chargesUsed at 0, but onBlockBreak still cancels the break in flatten
        // mode.
        if (blocksToProcess == 0) return 0;
        
        // Process blocks (remove above target level, fill air at target level)
        int processed = 0;
        for (Block block : toModify) {
            if (processed >= blocksToProcess) break;
            
            if (block.getY() > targetY) {
                // Remove blocks above target level
                processingBlocks.add(block.getLocation());
                // Drops are worked out with the held tool, so its enchantments apply to the
                // removed blocks.
                block.breakNaturally(tool);
                processingBlocks.remove(block.getLocation());
            } else if (block.getY() == targetY && block.getType().isAir()) {
                // Fill in air at target level with dirt (simulates leveling)
                block.setType(Material.DIRT);
            }
            // Each listed entry is counted once it is reached, even if its state changed after the
            // scan and nothing was done to it.
            processed++;
        }
        
        return processed * config.chargesPerUse;
    }
    
    /**
     * Handle till mode with hoe - area tilling.
     * Converts dirt/grass to farmland in a selected area.
     */
    private int handleTill(Player player, Block centerBlock, ItemStack tool, ConfigManager.ToolAbilityConfig config) {
        int size = config.size;
        int radius = size / 2;
        
        List<Block> toTill = new ArrayList<>();
        
        // Only till horizontally with hoes
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Only the layer at the centre block's Y is scanned, so raised or sunken ground
                // inside the square is skipped.
                Block block = centerBlock.getRelative(dx, 0, dz);
                
                // Check if tillable
                if (!TILLABLE_BLOCKS.contains(block.getType())) continue;
                
                // Check if protected
                if (!canBuild(player, block.getLocation())) continue;
                
                // Check if block above is air (can't till under other blocks)
                Block above = block.getRelative(BlockFace.UP);
                // Tilling is allowed when the block above is air, or when its material name
                // contains CROP. Any other cover blocks it.
                if (above.getType().isAir() || above.getType().name().contains("CROP")) {
                    toTill.add(block);
                }
            }
        }
        
        // Limit by available charges
        int chargesAvailable = chargeManager.getCharges(tool);
        // The cap uses charges divided by chargesPerUse, so when even one block is unaffordable,
        // the result is 0 and nothing is tilled.
        int blocksToTill = Math.min(toTill.size(), chargesAvailable / config.chargesPerUse);
        
        if (blocksToTill == 0) return 0;
        
        // Till the blocks
        int tilled = 0;
        for (Block block : toTill) {
            if (tilled >= blocksToTill) break;
            // A plain setType replaces the block directly instead of going through the vanilla hoe
            // action.
            block.setType(Material.FARMLAND);
            tilled++;
        }
        
        return tilled * config.chargesPerUse;
    }
    
    /**
     * Handle harvest mode with hoe - auto-harvest crops in area.
     * Also handles auto-replanting.
     */
    private int handleHarvest(Player player, Block centerBlock, ItemStack tool, ConfigManager.ToolAbilityConfig config) {
        int size = config.size;
        int radius = size / 2;
        
        List<Block> toHarvest = new ArrayList<>();
        
        // Check area around clicked block for crops
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                Block block = centerBlock.getRelative(dx, 0, dz);
                Material type = block.getType();
                
                // Check if it's a crop
                if (!config.cropTypes.contains(type)) continue;
                
                // Check if protected
                if (!canBuild(player, block.getLocation())) continue;
                
                // Check if mature (for ageable crops)
                BlockData data = block.getBlockData();
                // Ageable crops are taken only at their maximum age. For example, age 3 with a
                // maximum of 3 is harvested, while age 2 is skipped.
                if (data instanceof Ageable ageable) {
                    if (ageable.getAge() >= ageable.getMaximumAge()) {
                        toHarvest.add(block);
                    }
                } else {
                    // Non-ageable crops
                    toHarvest.add(block);
                }
            }
        }
        
        // Limit by available charges
        int chargesAvailable = chargeManager.getCharges(tool);
        int blocksToHarvest = Math.min(toHarvest.size(), chargesAvailable / config.chargesPerUse);
        
        int harvested = 0;
        // Takes the first blocksToHarvest entries in scan order.
        for (int i = 0; i < blocksToHarvest && i < toHarvest.size(); i++) {
            Block block = toHarvest.get(i);
            // The type is read before breaking, because the block is air afterwards.
            Material cropType = block.getType();
            
            // Break the crop naturally (drops items)
            processingBlocks.add(block.getLocation());
            // Marked during the break so any break event for this spot does not re-enter
            // onBlockBreak's abilities.
            block.breakNaturally(tool);
            processingBlocks.remove(block.getLocation());
            harvested++;
            
            // Auto-replant if enabled
            if (config.autoReplant) {
                // CROP_TO_SEED only gates replanting. The crop block itself is restored, and no
                // seed item is taken from the player.
                Material seed = CROP_TO_SEED.get(cropType);
                if (seed != null) {
                    Location blockLoc = block.getLocation();
                    
                    // Deferred, and the lambda re-checks for air, so a spot that was filled in the
                    // meantime is not overwritten.
                    SchedulerUtil.runAtLocation(plugin, blockLoc, () -> {
                        // Set back to crop at age 0
                        if (block.getType().isAir()) {
                            block.setType(cropType);
                            // setType gives the block its default data, and the age is then set to
                            // 0 explicitly.
                            BlockData newData = block.getBlockData();
                            if (newData instanceof Ageable ageable) {
                                ageable.setAge(0);
                                block.setBlockData(newData);
                            }
                        }
                    });
                }
            }
        }
        
        return harvested * config.chargesPerUse;
    }
    
    /**
     * Break blocks synchronously (for smaller areas).
     */
    private void breakBlocksSync(List<Block> blocks, ItemStack tool, int count, Block centerBlock) {
        // Every visited entry is counted, including the skipped centre block, so count stays
        // aligned with the entries that were charged.
        int processed = 0;
        for (Block block : blocks) {
            if (processed >= count) break;
            if (!block.equals(centerBlock)) { // Don't re-break original
                // Marked around breakNaturally so any BlockBreakEvent raised for this location
                // during the break is ignored by onBlockBreak instead of chaining further
                // abilities.
                processingBlocks.add(block.getLocation());
                block.breakNaturally(tool);
                processingBlocks.remove(block.getLocation());
            }
            processed++;
        }
    }
    
    /**
     * Break blocks spread over several ticks using the scheduler (for large areas).
     */
    private void breakBlocksAsync(Player player, List<Block> blocks, ItemStack tool, int count, Block centerBlock) {
        breakBlocksAsyncWithCallback(player, blocks, tool, count, centerBlock, null);
    }
    
    /**
     * Break blocks spread over several ticks with callback on completion.
     */
    private void breakBlocksAsyncWithCallback(Player player, List<Block> blocks, ItemStack tool, int count, Block centerBlock, Runnable onComplete) {
        // Breaks in later ticks use this clone, so they work from the tool as it was at the moment
        // of the event, even if the held item changes or is used up.
        ItemStack toolCopy = tool.clone();
        
        // For Folia, process immediately due to region limitations
        if (SchedulerUtil.isFolia()) {
            // On this scheduler, everything is broken in the current call and the callback runs
            // inline.
            int processed = 0;
            for (Block block : blocks) {
                if (processed >= count) break;
                // Air is skipped because blocks may have been changed by something else since they
                // were collected.
                if (!block.equals(centerBlock) && !block.getType().isAir()) {
                    processingBlocks.add(block.getLocation());
                    block.breakNaturally(toolCopy);
                    processingBlocks.remove(block.getLocation());
                }
                processed++;
            }
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }
        
        // For regular Bukkit, break a batch every tick with a repeating task
        AtomicInteger index = new AtomicInteger(0);
        
        // Starts at once and repeats every tick, each run breaking up to BLOCKS_PER_TICK entries.
        // For example, a count of 40 over 45 blocks runs four times, over 0-10, 10-20, 20-30 and
        // 30-40, and then cancels.
        Bukkit.getScheduler().runTaskTimer(plugin, task -> {
            int start = index.get();
            // The end is bounded by both the charged count and the list size, so a short list
            // cannot be indexed past its end.
            int end = Math.min(start + BLOCKS_PER_TICK, Math.min(blocks.size(), count));
            
            for (int i = start; i < end; i++) {
                Block block = blocks.get(i);
                if (!block.equals(centerBlock) && !block.getType().isAir()) {
                    processingBlocks.add(block.getLocation());
                    block.breakNaturally(toolCopy);
                    processingBlocks.remove(block.getLocation());
                }
            }
            
            // The shared index carries progress between runs, because the lambda cannot reassign a
            // local variable.
            index.set(end);
            
            if (index.get() >= count || index.get() >= blocks.size()) {
                task.cancel();
                if (onComplete != null) {
                    // Run callback on main thread
                    Bukkit.getScheduler().runTask(plugin, onComplete);
                }
            }
        }, 0L, 1L);
    }
    
    /**
     * Replant saplings after timber chopping.
     * @param referenceLog The log block at the base (for positioning)
     * @param logType The type of log that was broken
     * @param logsAtLowestLevel List of log blocks at the lowest Y level
     * @param isLargeTree Whether to replant as a 2x2 large tree
     */
    private void replantSaplings(Block referenceLog, Material logType, List<Block> logsAtLowestLevel, boolean isLargeTree) {
        // Log types without a sapling entry get no replanting.
        Material sapling = LOG_TO_SAPLING.get(logType);
        if (sapling == null) return;
        
        // Valid ground blocks for saplings
        Set<Material> validGround = Set.of(
            Material.DIRT, Material.GRASS_BLOCK, Material.PODZOL, 
            Material.COARSE_DIRT, Material.ROOTED_DIRT, Material.MUD,
            Material.MUDDY_MANGROVE_ROOTS, Material.MOSS_BLOCK,
            Material.CRIMSON_NYLIUM, Material.WARPED_NYLIUM,
            Material.NETHERRACK, Material.SOUL_SOIL
        );
        
        // The 2x2 is anchored at the smallest X and Z among the lowest logs. For example, logs at
        // x 10-11 and z 20-21 give saplings at those same four columns.
        if (isLargeTree && logsAtLowestLevel.size() >= 4) {
            // Large tree type - plant 2x2 pattern
            // Find the minimum X and Z to form the base
            int minX = Integer.MAX_VALUE;
            int minZ = Integer.MAX_VALUE;
            for (Block log : logsAtLowestLevel) {
                if (log.getX() < minX) minX = log.getX();
                if (log.getZ() < minZ) minZ = log.getZ();
            }
            
            World world = referenceLog.getWorld();
            // The Y comes from the lowest log, so the saplings sit where the bottom of the trunk
            // was.
            int y = referenceLog.getY();
            
            // Place 2x2 saplings
            for (int dx = 0; dx <= 1; dx++) {
                for (int dz = 0; dz <= 1; dz++) {
                    Block plantBlock = world.getBlockAt(minX + dx, y, minZ + dz);
                    Block below = plantBlock.getRelative(BlockFace.DOWN);
                    
                    // Each of the four spots is checked on its own, so occupied spots or
                    // unsuitable ground can leave a partial 2x2.
                    if (!plantBlock.getType().isAir()) continue;
                    if (!validGround.contains(below.getType())) continue;
                    
                    plantBlock.setType(sapling);
                }
            }
        } else {
            // Non-large tree - just plant one sapling
            Block below = referenceLog.getRelative(BlockFace.DOWN);
            
            // If the spot has already been refilled, or the log is still there, nothing is
            // planted.
            if (!referenceLog.getType().isAir()) return;
            if (!validGround.contains(below.getType())) return;
            
            referenceLog.setType(sapling);
        }
    }

    /**
     * Get the face used to orient the mining area from the player's view direction.
     */
    private BlockFace getTargetFace(Player player) {
        float pitch = player.getLocation().getPitch();
        float yaw = player.getLocation().getYaw();
        
        // Negative pitch means looking up. More than 45 degrees up gives DOWN and more than 45
        // degrees down gives UP, and both select the horizontal plane.
        if (pitch < -45) return BlockFace.DOWN;
        if (pitch > 45) return BlockFace.UP;
        
        // Normalises yaw into the range 0 to 360. For example, -90 becomes 270 and maps to EAST,
        // while 90 maps to WEST.
        yaw = (yaw % 360 + 360) % 360;
        if (yaw >= 315 || yaw < 45) return BlockFace.SOUTH;
        if (yaw >= 45 && yaw < 135) return BlockFace.WEST;
        if (yaw >= 135 && yaw < 225) return BlockFace.NORTH;
        return BlockFace.EAST;
    }

    /**
     * Handle right-click interactions (hoe tilling mode).
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Only right-clicks on a block are handled. Clicks in the air and left clicks pass
        // through.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        
        Player player = event.getPlayer();
        ItemStack tool = player.getInventory().getItemInMainHand();
        
        // Quick checks
        if (!chargeManager.isUpgraded(tool)) return;
        
        String toolType = chargeManager.getToolType(tool);
        if (!"hoe".equals(toolType)) return;
        if (!chargeManager.isToolEnabled(tool)) return;
        
        String mode = chargeManager.getMode(tool);
        // Only till mode is handled here. Other hoe modes act through onBlockBreak.
        if (!"till".equals(mode)) return;
        
        if (!player.hasPermission("zalsarex.use")) return;
        
        Block block = event.getClickedBlock();
        // A right-click on a block normally has a clicked block, but it is checked anyway before
        // its type is read.
        if (block == null) return;
        
        // Must be tillable
        if (!TILLABLE_BLOCKS.contains(block.getType())) return;
        
        ConfigManager.ToolAbilityConfig config = plugin.getConfigManager().getToolAbility(toolType);
        if (config == null || !config.enabled) return;
        
        int charges = chargeManager.getCharges(tool);
        // Without charges, a message is sent and the event is not cancelled, so vanilla tilling of
        // the clicked block still happens.
        if (charges <= 0) {
            player.sendMessage(plugin.getConfigManager().getPrefix() + 
                plugin.getConfigManager().getMessage("no-charges"));
            return;
        }
        
        // Handle tilling
        event.setCancelled(true); // Prevent default hoe behavior
        
        // The event is cancelled before tilling, so even when handleTill returns 0, for example
        // because one block costs more than the remaining charges, the vanilla till does not
        // happen either.
        int chargesUsed = handleTill(player, block, tool, config);
        
        if (chargesUsed > 0) {
            // Charges are deducted only when at least one block was tilled, and the till sound
            // replaces the chime used for break abilities.
            chargeManager.useCharges(tool, chargesUsed);
            
            if (plugin.getConfigManager().isPlaySounds()) {
                player.playSound(player.getLocation(), Sound.ITEM_HOE_TILL, 1.0f, 1.0f);
            }
            if (plugin.getConfigManager().isShowParticles()) {
                player.spawnParticle(Particle.HAPPY_VILLAGER, block.getLocation().add(0.5, 0.5, 0.5), 10, 0.5, 0.5, 0.5, 0);
            }
        }
    }
}
