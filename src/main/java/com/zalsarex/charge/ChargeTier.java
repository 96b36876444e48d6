package com.zalsarex.charge;

import org.bukkit.Material;

/**
 * A recharge tier from config: the item a recharge costs and the charges it adds.
 */
public class ChargeTier {

    private final String name;
    private final Material material;
    private final int charges;
    private final String displayName;

    public ChargeTier(String name, Material material, int charges, String displayName) {
        this.name = name;
        this.material = material;
        this.charges = charges;
        this.displayName = displayName;
    }

    public Material getMaterial() {
        return material;
    }

    public int getCharges() {
        return charges;
    }

    public String getDisplayName() {
        return displayName;
    }
}
