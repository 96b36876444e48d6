/*
 * Implements the upgraded "totem" tool. Holding one in either hand cancels resurrection. On
 * right-click it places the other hand's block at range in "reach" mode, or swaps matching nearby
 * blocks for it in "replace" mode. onPlayerInteract picks the totem hand, then applies the
 * enabled, permission, repeat-guard, charge and config checks. It then dispatches to the mode
 * handler and spends whatever charge count that handler returns. Every placement position passes
 * canBuild, which asks GriefPrevention through reflection when that plugin is enabled.
 */
package com.zalsarex.listeners;

import com.zalsarex.ZalsaRex;
import com.zalsarex.charge.ChargeManager;
import com.zalsarex.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.TileState;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.RayTraceResult;

/**
 * Handles all Architect Totem functionality:
 * - Stops upgraded totems held in hand from resurrecting the player
 * - Extended reach block placement
 * - Block replacement
 */
public class TotemListener implements Listener {

    private final ZalsaRex plugin;
    private final ChargeManager chargeManager;
    
    private static final int REACH_DISTANCE = 12;
    private static final int REPLACE_RADIUS = 3;
    
    /**
     * Resolved on the first canBuild call and kept afterwards. A null result is cached too, so the
     * lookup is not retried once the flag below is set.
     */
    private Plugin griefPreventionPlugin;
    private boolean griefPreventionChecked = false;
    
    // Prevent double-triggering on off-hand
    private final Map<UUID, Long> lastUse = new ConcurrentHashMap<>();
    /**
     * A right-click can fire the interact event once for each hand. A second event from the same
     * player within this many milliseconds is ignored.
     */
    private static final long USE_COOLDOWN_MS = 100;

    public TotemListener(ZalsaRex plugin) {
        this.plugin = plugin;
        this.chargeManager = plugin.getChargeManager();
    }

    /**
     * Upgraded Totems of Undying in either hand do not resurrect the player.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityResurrect(EntityResurrectEvent event) {
        // Only players are handled; other entities resurrect as usual.
        if (!(event.getEntity() instanceof Player player)) return;
        
        // Check both hands for upgraded totem
        ItemStack mainHand = player.getInventory().getItemInMainHand();
        ItemStack offHand = player.getInventory().getItemInOffHand();
        
        // Either hand is enough. Cancelling the event means no resurrection happens while an
        // upgraded totem is held.
        boolean mainHandUpgraded = isArchitectTotem(mainHand);
        boolean offHandUpgraded = isArchitectTotem(offHand);
        
        if (mainHandUpgraded || offHandUpgraded) {
            // Cancel the normal resurrection
            event.setCancelled(true);
        }
    }

    /**
     * Handle right-click activation for both Extended Reach and Replace modes.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Left clicks and physical actions are ignored, so only right-clicks on air or on a block
        // activate the totem.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        Player player = event.getPlayer();
        ItemStack mainHand = player.getInventory().getItemInMainHand();
        ItemStack offHand = player.getInventory().getItemInOffHand();
        
        // Find which hand has the architect totem
        ItemStack totem = null;
        ItemStack blockSource = null;
        
        // If both hands hold an upgraded totem, the main hand wins and the off-hand one becomes
        // the block source.
        if (isArchitectTotem(mainHand)) {
            totem = mainHand;
            blockSource = offHand;
        } else if (isArchitectTotem(offHand)) {
            totem = offHand;
            blockSource = mainHand;
        }
        
        if (totem == null) return;
        
        // Cancelled before the enabled, permission and cooldown checks, so the click's normal
        // effect is suppressed even when nothing else happens.
        event.setCancelled(true);
        
        if (!chargeManager.isToolEnabled(totem)) return;
        if (!player.hasPermission("zalsarex.use")) return;
        
        // Double-trigger prevention
        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        Long last = lastUse.get(uuid);
        // For example, a last use at 1000 ms and a click at 1050 ms gives a gap of 50, which is
        // under 100, so the click is dropped. A dropped click does not refresh the stored time.
        if (last != null && (now - last) < USE_COOLDOWN_MS) {
            return;
        }
        // Recorded before the charge and config checks, so a click that fails those checks still
        // opens the 100 ms window.
        lastUse.put(uuid, now);
        
        String mode = chargeManager.getMode(totem);
        int charges = chargeManager.getCharges(totem);
        
        if (charges <= 0) {
            player.sendMessage(plugin.getConfigManager().getPrefix() + 
                    plugin.getConfigManager().getMessage("no-charges"));
            return;
        }
        
        // The ability settings live under the "totem" key. If they are missing or disabled, the
        // click ends silently.
        ConfigManager.ToolAbilityConfig config = plugin.getConfigManager().getToolAbility("totem");
        if (config == null || !config.enabled) return;
        
        int chargesUsed = 0;
        
        // Any other mode leaves chargesUsed at 0, so nothing is spent.
        if ("reach".equals(mode)) {
            chargesUsed = handleExtendedReach(player, totem, blockSource, config);
        } else if ("replace".equals(mode)) {
            chargesUsed = handleBlockReplace(player, totem, blockSource, config, event.getClickedBlock());
        }
        
        // Charges are spent only on success. Reach reports chargesPerUse, and replace reports the
        // number of replaced blocks times chargesPerUse.
        if (chargesUsed > 0) {
            chargeManager.useCharges(totem, chargesUsed);
            
            if (plugin.getConfigManager().isPlaySounds()) {
                player.playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 0.5f, 1.2f);
            }
        }
    }

    /**
     * Extended Reach: Place blocks from the other hand at distance.
     */
    private int handleExtendedReach(Player player, ItemStack totem, ItemStack blockSource, ConfigManager.ToolAbilityConfig config) {
        // Check if holding a block
        if (blockSource.getType().isAir() || !blockSource.getType().isBlock()) {
            player.sendMessage(plugin.getConfigManager().getPrefix() + ChatColor.GRAY + "Hold a block in your other hand to place at range.");
            return 0;
        }
        
        // Ray trace from player's eye
        RayTraceResult result = player.rayTraceBlocks(REACH_DISTANCE, FluidCollisionMode.NEVER);
        
        // The ray trace runs from the eye up to REACH_DISTANCE (12) blocks and ignores fluids. A
        // null result or a null hit block means nothing solid is in range.
        if (result == null || result.getHitBlock() == null) {
            player.sendMessage(plugin.getConfigManager().getPrefix() + ChatColor.GRAY + "No block in range.");
            return 0;
        }
        
        Block hitBlock = result.getHitBlock();
        BlockFace hitFace = result.getHitBlockFace();
        
        if (hitFace == null) return 0;
        
        // The target is the neighbour on the face that was hit, which is the cell a block placed
        // against that face would fill.
        Block targetBlock = hitBlock.getRelative(hitFace);
        
        // Check if target is air
        if (!targetBlock.getType().isAir()) {
            player.sendMessage(plugin.getConfigManager().getPrefix() + ChatColor.GRAY + "Can't place there - block in the way.");
            return 0;
        }
        
        // Check permissions
        if (!canBuild(player, targetBlock.getLocation())) {
            player.sendMessage(plugin.getConfigManager().getPrefix() + ChatColor.RED + "You can't build here.");
            return 0;
        }
        
        // Place block
        Material blockType = blockSource.getType();
        targetBlock.setType(blockType);
        
        // Consume from the other hand
        blockSource.setAmount(blockSource.getAmount() - 1);
        
        // Effects
        player.playSound(targetBlock.getLocation(), Sound.BLOCK_STONE_PLACE, 1.0f, 1.0f);
        player.spawnParticle(Particle.HAPPY_VILLAGER, targetBlock.getLocation().add(0.5, 0.5, 0.5), 5, 0.3, 0.3, 0.3, 0);
        
        // A flat chargesPerUse for the single block placed.
        return config.chargesPerUse;
    }

    /**
     * Replace: Replace nearby same blocks with held block.
     */
    private int handleBlockReplace(Player player, ItemStack totem, ItemStack blockSource, ConfigManager.ToolAbilityConfig config, Block clickedBlock) {
        // Null when the click was on air, since replace works from a clicked block.
        if (clickedBlock == null) {
            player.sendMessage(plugin.getConfigManager().getPrefix() + ChatColor.GRAY + "Right-click a block to replace.");
            return 0;
        }

        // Check if holding a block
        if (blockSource.getType().isAir() || !blockSource.getType().isBlock()) {
            player.sendMessage(plugin.getConfigManager().getPrefix() + ChatColor.GRAY + "Hold the replacement block in your other hand.");
            return 0;
        }
        
        Material targetType = clickedBlock.getType();
        Material replacementType = blockSource.getType();
        
        if (targetType == replacementType) {
            player.sendMessage(plugin.getConfigManager().getPrefix() + ChatColor.GRAY + "Target and replacement are the same block.");
            return 0;
        }

        // Unbreakable blocks, blocks with no item form and blocks holding contents or data of their
        // own (chests, spawners) are left alone, so no such item is handed out and nothing is lost.
        if (targetType.getHardness() < 0 || !targetType.isItem() || clickedBlock.getState() instanceof TileState) {
            player.sendMessage(plugin.getConfigManager().getPrefix() + ChatColor.RED + "This block can't be replaced.");
            return 0;
        }
        
        // Find blocks to replace
        List<Block> toReplace = new ArrayList<>();
        // The radius of 3 gives a 7×7×7 cube, which is 343 positions including the clicked block.
        // Blocks are collected in x, then y, then z loop order.
        Location center = clickedBlock.getLocation();
        World world = center.getWorld();
        
        for (int x = -REPLACE_RADIUS; x <= REPLACE_RADIUS; x++) {
            for (int y = -REPLACE_RADIUS; y <= REPLACE_RADIUS; y++) {
                for (int z = -REPLACE_RADIUS; z <= REPLACE_RADIUS; z++) {
                    Block block = world.getBlockAt(
                        center.getBlockX() + x,
                        center.getBlockY() + y,
                        center.getBlockZ() + z
                    );
                    
                    // canBuild runs for every matching block, so each position is checked against
                    // claims on its own.
                    if (block.getType() == targetType && canBuild(player, block.getLocation())) {
                        toReplace.add(block);
                    }
                }
            }
        }
        
        if (toReplace.isEmpty()) {
            return 0;
        }
        
        // Count how many blocks player has
        int availableBlocks = countMaterial(player, replacementType);
        // Integer division caps the count by charges. For example, 10 charges at 3 per use gives 3
        // blocks.
        int availableCharges = chargeManager.getCharges(totem);
        int maxByCharges = availableCharges / config.chargesPerUse;
        
        // Limit by materials and charges
        int blocksToReplace = Math.min(toReplace.size(), Math.min(availableBlocks, maxByCharges));
        
        // The match list is not empty here, so a zero comes from missing material or too few
        // charges. The message tells the two apart.
        if (blocksToReplace == 0) {
            if (availableBlocks == 0) {
                player.sendMessage(plugin.getConfigManager().getPrefix() + ChatColor.RED + "You don't have any " + formatMaterial(replacementType) + "!");
            } else {
                player.sendMessage(plugin.getConfigManager().getPrefix() + ChatColor.RED + "Not enough charges!");
            }
            return 0;
        }
        
        // Remove up to blocksToReplace blocks from inventory and count actual removed
        int actuallyRemoved = removeMaterialAndCount(player, replacementType, blocksToReplace);
        
        // Safety: make sure we don't replace more blocks than we have
        if (actuallyRemoved == 0) {
            player.sendMessage(plugin.getConfigManager().getPrefix() + ChatColor.RED + "Materials unavailable - try again.");
            return 0;
        }
        
        // Replace blocks (limited by actually removed)
        int replaced = 0;
        
        // The first actuallyRemoved entries in collection order are replaced, so fewer held blocks
        // means only part of the cube changes.
        for (Block block : toReplace) {
            if (replaced >= actuallyRemoved) break;
            
            block.setType(replacementType);
            replaced++;
        }
        
        // If we removed more than we placed, refund the difference
        if (actuallyRemoved > replaced) {
            ItemStack refund = new ItemStack(replacementType, actuallyRemoved - replaced);
            player.getInventory().addItem(refund);
        }
        
        // Give back the original blocks (only as many as we replaced)
        ItemStack returned = new ItemStack(targetType, replaced);
        // The displaced blocks come back as items of the original type. addItem returns whatever
        // did not fit, and that is dropped at the player's feet.
        HashMap<Integer, ItemStack> overflow = player.getInventory().addItem(returned);
        for (ItemStack drop : overflow.values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), drop);
        }
        
        // Effects
        player.playSound(player.getLocation(), Sound.BLOCK_STONE_PLACE, 1.0f, 1.2f);
        player.sendMessage(plugin.getConfigManager().getPrefix() + ChatColor.GREEN + "Replaced " + replaced + " blocks!");
        
        // Charges scale with blocks actually replaced. For example, 3 blocks at 3 per use costs 9.
        return replaced * config.chargesPerUse;
    }

    /**
     * Count materials in player's inventory.
     */
    private int countMaterial(Player player, Material material) {
        int count = 0;
        // Adds stack sizes over every slot getContents returns, so stacks outside the hotbar count
        // too.
        for (ItemStack slot : player.getInventory().getContents()) {
            if (slot != null && slot.getType() == material) {
                count += slot.getAmount();
            }
        }
        return count;
    }
    
    /**
     * Remove materials from player's inventory.
     */
    private void removeMaterial(Player player, Material material, int amount) {
        int remaining = amount;
        ItemStack[] contents = player.getInventory().getContents();
        
        for (int i = 0; i < contents.length && remaining > 0; i++) {
            ItemStack slot = contents[i];
            if (slot != null && slot.getType() == material) {
                int take = Math.min(remaining, slot.getAmount());
                slot.setAmount(slot.getAmount() - take);
                remaining -= take;
            }
        }
    }
    
    /**
     * Remove materials from player's inventory and return how many were actually removed.
     */
    private int removeMaterialAndCount(Player player, Material material, int maxAmount) {
        // Walks slots in order and takes from each matching stack until maxAmount is reached. For
        // example, stacks of 2 and 5 with a max of 4 take 2, then 2, and return 4.
        int removed = 0;
        ItemStack[] contents = player.getInventory().getContents();
        
        for (int i = 0; i < contents.length && removed < maxAmount; i++) {
            ItemStack slot = contents[i];
            if (slot != null && slot.getType() == material) {
                int take = Math.min(maxAmount - removed, slot.getAmount());
                slot.setAmount(slot.getAmount() - take);
                removed += take;
            }
        }
        return removed;
    }

    /**
     * Format material name for display.
     */
    private String formatMaterial(Material mat) {
        // For example, OAK_PLANKS becomes "oak planks".
        return mat.name().toLowerCase().replace("_", " ");
    }

    /**
     * Check if item is an upgraded architect totem.
     */
    private boolean isArchitectTotem(ItemStack item) {
        // Null or air items return false before ChargeManager is consulted.
        if (item == null || item.getType().isAir()) return false;
        if (!chargeManager.isUpgraded(item)) return false;
        String toolType = chargeManager.getToolType(item);
        return "totem".equals(toolType);
    }

    /**
     * Check if player can build at location.
     */
    private boolean canBuild(Player player, Location location) {
        if (!griefPreventionChecked) {
            griefPreventionPlugin = Bukkit.getPluginManager().getPlugin("GriefPrevention");
            griefPreventionChecked = true;
        }

        // Without GriefPrevention present and enabled, every location is buildable.
        if (griefPreventionPlugin == null || !griefPreventionPlugin.isEnabled()) {
            return true;
        }

        try {
            // GriefPrevention classes are looked up by name at runtime, so this class has no
            // compile-time link to that plugin.
            Class<?> gpClass = Class.forName("me.ryanhamshire.GriefPrevention.GriefPrevention");
            Object gpInstance = gpClass.getMethod("instance").invoke(null);
            Object dataStore = gpClass.getMethod("getDataStore").invoke(gpInstance);
            
            Class<?> dataStoreClass = Class.forName("me.ryanhamshire.GriefPrevention.DataStore");
            Object claim = dataStoreClass.getMethod("getClaimAt", Location.class, boolean.class, Object.class)
                .invoke(dataStore, location, false, null);
            
            // No claim at the location means building is allowed.
            if (claim == null) {
                return true;
            }
            
            Class<?> claimClass = Class.forName("me.ryanhamshire.GriefPrevention.Claim");
            // allowBuild returns an error message or null, and null means building is allowed.
            // STONE is passed whatever block is actually being placed.
            String errorMessage = (String) claimClass.getMethod("allowBuild", Player.class, Material.class)
                .invoke(claim, player, Material.STONE);
            
            return errorMessage == null;
        } catch (Exception e) {
            // Any reflective failure, such as a missing class or method, denies building at that
            // location.
            plugin.getLogger().warning("GriefPrevention claim check failed: " + e);
            return false;
        }
    }
}
