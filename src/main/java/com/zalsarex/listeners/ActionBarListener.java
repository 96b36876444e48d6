package com.zalsarex.listeners;

import com.zalsarex.ZalsaRex;
import com.zalsarex.charge.ChargeManager;
import com.zalsarex.util.SchedulerUtil;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Listener that displays charge information on the action bar for upgraded tools.
 */
public class ActionBarListener {

    private final ZalsaRex plugin;
    private final ChargeManager chargeManager;
    private BukkitTask updateTask;
    /** Bumped by start() and stop(); a Folia loop started under an older value ends. */
    private volatile int foliaLoop;
    
    private static final int UPDATE_INTERVAL = 10; // Ticks (0.5 seconds)

    public ActionBarListener(ZalsaRex plugin) {
        this.plugin = plugin;
        this.chargeManager = plugin.getChargeManager();
    }

    /**
     * Starts the action bar update task.
     */
    public void start() {
        // Cancelling any earlier task keeps start() from stacking two timers when it is called
        // twice.
        if (updateTask != null) {
            updateTask.cancel();
        }

        if (SchedulerUtil.isFolia()) {
            // Use Folia's global region scheduler
            startFoliaTask();
        } else {
            // Paper/Spigot path: fires immediately, then every UPDATE_INTERVAL ticks on the main
            // thread until stop() cancels it.
            updateTask = Bukkit.getScheduler().runTaskTimer(plugin, this::updateAllPlayers, 0L, UPDATE_INTERVAL);
        }
    }

    private void startFoliaTask() {
        scheduleNextFoliaUpdate(++foliaLoop);
    }

    /**
     * Folia has no repeating Bukkit scheduler, so each run schedules the next one. The scheduler
     * is reached by reflection so the class still loads on servers without the Folia API.
     */
    private void scheduleNextFoliaUpdate(int loop) {
        try {
            Object globalScheduler = Bukkit.getServer().getClass()
                    .getMethod("getGlobalRegionScheduler")
                    .invoke(Bukkit.getServer());
            
            Method runDelayed = globalScheduler.getClass()
                    .getMethod("runDelayed", Plugin.class, Consumer.class, long.class);
            
            runDelayed.invoke(globalScheduler, plugin, 
                (Consumer<Object>) task -> {
                    if (loop != foliaLoop) return;
                    updateAllPlayersFolia();
                    // Rescheduling happens only after the update runs, so the loop goes on until
                    // stop() or a later start() changes foliaLoop.
                    scheduleNextFoliaUpdate(loop);
                }, (long) UPDATE_INTERVAL);
        } catch (Exception e) {
            // Any reflection failure ends the Folia loop for good; no retry is scheduled.
            plugin.getLogger().warning("Failed to schedule Folia action bar task: " + e.getMessage());
        }
    }

    private void updateAllPlayersFolia() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // On Folia a player's inventory may only be read on the region thread that owns the
            // entity, so each player gets its own scheduled task.
            SchedulerUtil.runForEntity(plugin, player, () -> updatePlayer(player));
        }
    }

    /**
     * Stops the action bar update task.
     */
    public void stop() {
        foliaLoop++;
        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }
    }

    /**
     * Updates action bar for all online players.
     */
    private void updateAllPlayers() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            updatePlayer(player);
        }
    }

    /**
     * Updates action bar for a single player.
     */
    private void updatePlayer(Player player) {
        // Check main hand first, then off hand
        ItemStack heldItem = player.getInventory().getItemInMainHand();
        // The main hand wins when both hands hold upgraded tools; the off hand is shown only as a
        // fallback.
        if (!chargeManager.isUpgraded(heldItem)) {
            heldItem = player.getInventory().getItemInOffHand();
            if (!chargeManager.isUpgraded(heldItem)) {
                return;
            }
        }
        
        // Check if tool is enabled
        if (!chargeManager.isToolEnabled(heldItem)) {
            return;
        }
        
        // An item can be marked upgraded without a tool type; in that case nothing is shown.
        String toolType = chargeManager.getToolType(heldItem);
        if (toolType == null) {
            return;
        }

        int charges = chargeManager.getCharges(heldItem);
        int maxCharges = chargeManager.getMaxCharges(heldItem);
        String mode = chargeManager.getMode(heldItem);
        String modeDisplay = chargeManager.getModeDisplayName(mode);

        // Calculate charge percentage
        double percent = maxCharges > 0 ? (double) charges / maxCharges : 0;
        
        // Pick a color for the charge level
        TextColor chargeColor = getChargeColor(percent);
        
        // Build the message
        Component message = Component.text()
                .append(Component.text("⚡ ", NamedTextColor.GOLD))
                .append(Component.text(formatModeIcon(mode) + " ", NamedTextColor.AQUA))
                .append(Component.text(modeDisplay, NamedTextColor.YELLOW, TextDecoration.BOLD))
                .append(Component.text(" | ", NamedTextColor.DARK_GRAY))
                .append(Component.text("Charges: ", NamedTextColor.GRAY))
                .append(Component.text(formatNumber(charges), chargeColor, TextDecoration.BOLD))
                .append(Component.text("/", NamedTextColor.DARK_GRAY))
                .append(Component.text(formatNumber(maxCharges), NamedTextColor.GRAY))
                .append(Component.text(" (" + (int)(percent * 100) + "%)", chargeColor))
                .build();

        player.sendActionBar(message);
    }

    /**
     * Gets the color based on charge percentage.
     */
    private TextColor getChargeColor(double percent) {
        // Bounds are strict: exactly 50% is yellow, exactly 25% is gold, and 10% or less is red.
        if (percent > 0.5) {
            return NamedTextColor.GREEN;
        } else if (percent > 0.25) {
            return NamedTextColor.YELLOW;
        } else if (percent > 0.1) {
            return NamedTextColor.GOLD;
        } else {
            return NamedTextColor.RED;
        }
    }

    /**
     * Gets the emoji/symbol for a mode.
     */
    private String formatModeIcon(String mode) {
        // switch on a String throws NullPointerException if mode is null, so getMode must not
        // return null for an upgraded item.
        return switch (mode) {
            case "3x3" -> "▦";
            case "vein" -> "♦";
            case "timber" -> "♣";
            case "harvest" -> "⚘";
            case "till" -> "☷";
            case "flatten" -> "▬";
            case "reach" -> "→";
            case "replace" -> "⇄";
            default -> "•";
        };
    }

    /**
     * Formats a number according to locale.
     */
    private String formatNumber(int number) {
        // %,d uses the default locale's grouping, e.g. 12345 becomes "12,345" in an English
        // locale.
        return String.format("%,d", number);
    }
}
