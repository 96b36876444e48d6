// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import standin.StandInMeta;

/** A stack of one material; its meta is handed out and taken back as a copy. */
public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private StandInMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /**
     * True even for an empty meta, which Bukkit counts as none.
     */
    public boolean hasItemMeta() {
        return meta != null && !type.isAir();
    }

    public ItemMeta getItemMeta() {
        return type.isAir() ? null : meta == null ? new StandInMeta() : meta.clone();
    }

    /**
     * Always true here; Bukkit gives false when the meta does not suit the material.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : ((StandInMeta) itemMeta).clone();
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(other.meta, meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && s.amount == amount && isSimilar(s);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    @Override
    public String toString() {
        return amount + "x " + type + (meta == null ? "" : " " + meta.toString().trim());
    }
}
