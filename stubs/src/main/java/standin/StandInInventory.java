// Stand-in for the Paper server, written for the ZalsaRex plugin; not Paper.
package standin;

import java.util.HashMap;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A chest-style inventory, or a player's: 36 storage slots, the main hand being slot 0, and the off
 * hand as slot 36. A stack whose amount has fallen to 0 counts as an empty slot.
 */
public class StandInInventory implements PlayerInventory {
    static final int OFF_HAND = 36;

    private final ItemStack[] slots;
    private final String title;

    public StandInInventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    private int storageSize() {
        return slots.length == OFF_HAND + 1 ? OFF_HAND : slots.length;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return getContents()[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null ? null : item.clone();
    }

    @Override
    public ItemStack[] getContents() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && (slots[i].getType().isAir() || slots[i].getAmount() <= 0)) {
                slots[i] = null;
            }
        }
        return slots.clone();
    }

    /** Counts the storage slots only: for a player, the off hand is left out, as on Paper. */
    @Override
    public boolean contains(Material material, int amount) {
        int count = 0;
        ItemStack[] contents = getContents();
        for (int i = 0; i < storageSize(); i++) {
            ItemStack item = contents[i];
            if (item != null && item.getType() == material) {
                count += item.getAmount();
            }
        }
        return count >= amount;
    }

    /** Tops up matching stacks, then fills empty storage slots; returns what did not fit. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            int remaining = items[n].getAmount();
            ItemStack[] contents = getContents();
            for (int pass = 0; pass < 2 && remaining > 0; pass++) {
                for (int i = 0; i < storageSize() && remaining > 0; i++) {
                    ItemStack slot = contents[i];
                    if (pass == 0 ? slot == null || !slot.isSimilar(items[n]) : slot != null) {
                        continue;
                    }
                    if (slot == null) {
                        slot = items[n].clone();
                        slot.setAmount(0);
                        slots[i] = slot;
                    }
                    int moved = Math.min(remaining, slot.getMaxStackSize() - slot.getAmount());
                    slot.setAmount(slot.getAmount() + moved);
                    remaining -= moved;
                }
            }
            if (remaining > 0) {
                ItemStack rest = items[n].clone();
                rest.setAmount(remaining);
                leftover.put(n, rest);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack getItemInMainHand() {
        return hand(0);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        return hand(OFF_HAND);
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }

    private ItemStack hand(int slot) {
        ItemStack item = getItem(slot);
        return item == null ? new ItemStack(Material.AIR) : item;
    }
}
