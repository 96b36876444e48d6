// Stand-in for the Paper server, written for the ZalsaRex plugin; not Paper.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;

/** An online player, with the acts a player's client and the server carry out for it. */
public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final boolean op;
    private final UUID uuid;
    private final StandInInventory inventory = new StandInInventory(StandInInventory.OFF_HAND + 1, "Inventory");
    private final List<String> messages = new ArrayList<>();
    private final List<String> actionBars = new ArrayList<>();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private Location location;
    private StandInView openView;

    StandInPlayer(StandInServer server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
        // Every player gets the offline-mode UUID built from the name, as Paper does only with
        // online mode off; an online-mode Paper server uses the account's own UUID.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = new Location(server.getWorld(), 0.5, 64, 0.5);
    }

    public boolean isOp() {
        return op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    public void teleport(Location to) {
        location = to.clone();
    }

    @Override
    public StandInWorld getWorld() {
        return server.getWorld();
    }

    /** A permission given or taken from this player, as a permissions plugin would. */
    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.getOrDefault(permission, server.hasPermission(this, permission));
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.print("[chat -> " + name + "] " + message);
    }

    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void sendActionBar(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        actionBars.add(text);
        server.print("[action bar -> " + name + "] " + text);
    }

    public List<String> getActionBars() {
        return actionBars;
    }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        // The sound is only logged, and the location and volume are unused; Paper sends the sound
        // to this player's client at that location.
        server.print("[sound -> " + name + "] " + sound + " pitch " + pitch);
    }

    /**
     * Empty body: particles are neither shown nor recorded, unlike Paper, which sends them to this
     * player's client.
     */
    @Override
    public void spawnParticle(Particle particle, Location at, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
    }

    /** Steps along the look direction from the eyes to the first solid block and the face it entered. */
    @Override
    public RayTraceResult rayTraceBlocks(double maxDistance, FluidCollisionMode fluidCollisionMode) {
        double yaw = Math.toRadians(location.getYaw());
        double pitch = Math.toRadians(location.getPitch());
        double dx = -Math.sin(yaw) * Math.cos(pitch);
        double dy = -Math.sin(pitch);
        double dz = Math.cos(yaw) * Math.cos(pitch);
        Block previous = getLocation().add(0, 1.62, 0).getBlock();
        for (double d = 0; d <= maxDistance; d += 0.01) {
            Block block = getLocation().add(dx * d, 1.62 + dy * d, dz * d).getBlock();
            if (block.equals(previous)) {
                continue;
            }
            Material type = block.getType();
            // Only water is treated as a fluid here. Lava counts as a hit even with NEVER, and
            // SOURCE_ONLY also hits flowing water, where Paper would pass through both.
            if (!type.isAir() && !(type == Material.WATER && fluidCollisionMode == FluidCollisionMode.NEVER)) {
                int fx = previous.getX() - block.getX();
                int fy = fx != 0 ? 0 : previous.getY() - block.getY();
                int fz = fx != 0 || fy != 0 ? 0 : previous.getZ() - block.getZ();
                for (BlockFace face : BlockFace.values()) {
                    if (face.getModX() == fx && face.getModY() == fy && face.getModZ() == fz) {
                        return new RayTraceResult(block, face);
                    }
                }
            }
            previous = block;
        }
        return null;
    }

    @Override
    public StandInInventory getInventory() {
        return inventory;
    }

    /** The inventory open on top, or the player's own crafting view when none is. Opening one closes the last. */
    @Override
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new StandInView(new StandInInventory(5, "Crafting"), this);
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        openView = new StandInView((StandInInventory) top, this);
        server.print("[" + name + " sees inventory \"" + openView.getTitle() + "\"]");
        return openView;
    }

    @Override
    public void closeInventory() {
        if (openView != null) {
            InventoryView view = openView;
            openView = null;
            server.getPluginManager().callEvent(new InventoryCloseEvent(view));
            server.print("[" + name + " closed \"" + view.getTitle() + "\"]");
        }
    }

    /** Clicks a raw slot of the open view; returns whether a plugin cancelled the click. */
    public boolean clickSlot(int rawSlot) {
        InventoryClickEvent event = new InventoryClickEvent(getOpenInventory(), rawSlot);
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    /** Breaks a block: it breaks and drops unless a listener cancelled the break; returns whether it did. */
    public boolean breakBlock(Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, this);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            block.breakNaturally(inventory.getItemInMainHand());
        }
        return !event.isCancelled();
    }

    /** Right-clicks a block, or the air when the block is null. */
    public PlayerInteractEvent rightClick(Block block) {
        PlayerInteractEvent event = new PlayerInteractEvent(this,
            block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK, block);
        server.getPluginManager().callEvent(event);
        return event;
    }

    /**
     * Lethal damage: a totem of undying in a hand saves the player unless a listener cancels that;
     * otherwise the player dies and, without keepInventory, the inventory drops where the player stood.
     */
    public boolean damageLethal() {
        int totemSlot = inventory.getItemInMainHand().getType() == Material.TOTEM_OF_UNDYING ? 0
            : inventory.getItemInOffHand().getType() == Material.TOTEM_OF_UNDYING ? StandInInventory.OFF_HAND : -1;
        EntityResurrectEvent resurrect = new EntityResurrectEvent(this);
        resurrect.setCancelled(totemSlot < 0);
        server.getPluginManager().callEvent(resurrect);
        if (!resurrect.isCancelled()) {
            if (totemSlot >= 0) {
                ItemStack totem = inventory.getItem(totemSlot);
                totem.setAmount(totem.getAmount() - 1);
            }
            server.print(name + " was saved by a totem of undying");
            return false;
        }
        boolean keep = getWorld().isKeepInventory();
        List<ItemStack> drops = new ArrayList<>();
        if (!keep) {
            for (ItemStack item : inventory.getContents()) {
                if (item != null) {
                    drops.add(item);
                }
            }
        }
        PlayerDeathEvent death = new PlayerDeathEvent(this, drops, keep);
        server.getPluginManager().callEvent(death);
        if (!death.getKeepInventory()) {
            for (int i = 0; i < inventory.getSize(); i++) {
                inventory.setItem(i, null);
            }
        }
        death.getDrops().forEach(item -> getWorld().dropItemNaturally(location, item));
        server.print(name + " died");
        return true;
    }
}

