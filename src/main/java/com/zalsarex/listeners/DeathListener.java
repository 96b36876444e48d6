/*
 * Takes away part of the stored charges on upgraded items when a player dies, but only if the
 * config enables it. On each death event it walks the dropped items and, when keepInventory is
 * set, the player's inventory contents. For each upgraded item with charges, it removes a quarter
 * of the charges, rounded up, through ChargeManager. The losses are summed so the player gets a
 * single chat message covering all items.
 */
package com.zalsarex.listeners;

import com.zalsarex.ZalsaRex;
import com.zalsarex.charge.ChargeManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Listener that handles charge loss on player death.
 */
public class DeathListener implements Listener {

    private final ZalsaRex plugin;
    private final ChargeManager chargeManager;
    
    /**
     * Fraction of each item's charges removed. The chat message also shows it as a whole percent,
     * (int)(0.25 * 100) = 25.
     */
    private static final double CHARGE_LOSS_PERCENT = 0.25; // 25%

    public DeathListener(ZalsaRex plugin) {
        this.plugin = plugin;
        this.chargeManager = plugin.getChargeManager();
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();

        // Check if charge loss is enabled
        if (!plugin.getConfigManager().isLoseChargesOnDeath()) {
            return;
        }

        // Apply charge loss to dropped items
        boolean chargesLost = false;
        // Summed across every affected item so only one message is sent, however many items lost
        // charges.
        int totalChargesLost = 0;

        for (ItemStack item : event.getDrops()) {
            if (item != null && chargeManager.isUpgraded(item)) {
                int loss = applyChargeLoss(item);
                if (loss > 0) {
                    chargesLost = true;
                    totalChargesLost += loss;
                }
            }
        }

        // Also check kept inventory items (if keepInventory is enabled)
        if (event.getKeepInventory()) {
            // With keepInventory set, items stay in the inventory instead of the drop list, so
            // they are reached here.
            for (ItemStack item : player.getInventory().getContents()) {
                if (item != null && chargeManager.isUpgraded(item)) {
                    int loss = applyChargeLoss(item);
                    if (loss > 0) {
                        chargesLost = true;
                        totalChargesLost += loss;
                    }
                }
            }
        }

        // Notify player if charges were lost
        if (chargesLost) {
            // %amount% is the comma-grouped total, for example 1,234. %percent% is the integer
            // percent derived from CHARGE_LOSS_PERCENT.
            player.sendMessage(plugin.getConfigManager().getPrefix() + 
                plugin.getConfigManager().getMessage("death-charge-loss")
                    .replace("%amount%", String.format("%,d", totalChargesLost))
                    .replace("%percent%", String.valueOf((int)(CHARGE_LOSS_PERCENT * 100))));
        }
    }

    /**
     * Applies charge loss to an item.
     */
    private int applyChargeLoss(ItemStack item) {
        int currentCharges = chargeManager.getCharges(item);
        if (currentCharges <= 0) return 0;

        // Rounding up means any positive count loses at least one. For example, 10 charges loses
        // ceil(2.5) = 3 and keeps 7, while 1 charge loses ceil(0.25) = 1 and keeps 0.
        int chargesToLose = (int) Math.ceil(currentCharges * CHARGE_LOSS_PERCENT);
        int newCharges = currentCharges - chargesToLose;

        chargeManager.setCharges(item, Math.max(0, newCharges));

        // The amount taken, not the new total. The caller uses it both to decide whether to notify
        // and to build the summed figure.
        return chargesToLose;
    }
}
