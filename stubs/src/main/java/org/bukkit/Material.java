// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit;

import java.util.Locale;

/** The materials that the plugin, its config.yml and the stand-in console name. */
public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, COBBLESTONE, DEEPSLATE, ANDESITE, GRANITE, DIORITE, BEDROCK, OBSIDIAN,
    GLASS, BRICKS, OAK_PLANKS, WATER, BARRIER, GRAY_STAINED_GLASS_PANE, LIME_CONCRETE, RED_CONCRETE,
    PLAYER_HEAD, DIAMOND_BLOCK, EMERALD_BLOCK, GOLD_BLOCK, IRON_BLOCK, NETHERITE_BLOCK,
    DIRT, GRASS_BLOCK, DIRT_PATH, COARSE_DIRT, PODZOL, MYCELIUM, ROOTED_DIRT, MUD, MUDDY_MANGROVE_ROOTS,
    SAND, RED_SAND, GRAVEL, CLAY, SOUL_SAND, SOUL_SOIL, SNOW, SNOW_BLOCK, POWDER_SNOW, FARMLAND,
    MOSS_BLOCK, CRIMSON_NYLIUM, WARPED_NYLIUM, NETHERRACK,
    COAL_ORE, DEEPSLATE_COAL_ORE, IRON_ORE, DEEPSLATE_IRON_ORE, COPPER_ORE, DEEPSLATE_COPPER_ORE,
    GOLD_ORE, DEEPSLATE_GOLD_ORE, NETHER_GOLD_ORE, REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE, EMERALD_ORE,
    DEEPSLATE_EMERALD_ORE, LAPIS_ORE, DEEPSLATE_LAPIS_ORE, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE,
    NETHER_QUARTZ_ORE, ANCIENT_DEBRIS,
    OAK_LOG, SPRUCE_LOG, BIRCH_LOG, JUNGLE_LOG, ACACIA_LOG, DARK_OAK_LOG, MANGROVE_LOG, CHERRY_LOG,
    PALE_OAK_LOG, CRIMSON_STEM, WARPED_STEM,
    OAK_LEAVES, SPRUCE_LEAVES, BIRCH_LEAVES, JUNGLE_LEAVES, ACACIA_LEAVES, DARK_OAK_LEAVES,
    MANGROVE_LEAVES, CHERRY_LEAVES, PALE_OAK_LEAVES, AZALEA_LEAVES, FLOWERING_AZALEA_LEAVES,
    NETHER_WART_BLOCK, WARPED_WART_BLOCK,
    OAK_SAPLING, SPRUCE_SAPLING, BIRCH_SAPLING, JUNGLE_SAPLING, ACACIA_SAPLING, DARK_OAK_SAPLING,
    CHERRY_SAPLING, PALE_OAK_SAPLING, MANGROVE_PROPAGULE, CRIMSON_FUNGUS, WARPED_FUNGUS,
    WHEAT, CARROTS, POTATOES, BEETROOTS, NETHER_WART, CHEST,
    // Items, which are not blocks.
    WHEAT_SEEDS(false), CARROT(false), POTATO(false), BEETROOT_SEEDS(false), LIME_DYE(false),
    GRAY_DYE(false), BOOK(false), COMPASS(false), TOTEM_OF_UNDYING(false), DIAMOND(false),
    EMERALD(false), REDSTONE(false), NETHER_STAR(false), NETHERITE_INGOT(false), IRON_INGOT(false),
    GOLD_INGOT(false), DIAMOND_PICKAXE(false), DIAMOND_AXE(false), DIAMOND_SHOVEL(false),
    DIAMOND_HOE(false), NETHERITE_PICKAXE(false), NETHERITE_AXE(false), NETHERITE_SHOVEL(false),
    NETHERITE_HOE(false), IRON_PICKAXE(false), IRON_AXE(false), IRON_SHOVEL(false), IRON_HOE(false),
    DIAMOND_SWORD(false);

    private final boolean block;

    Material() {
        this(true);
    }

    Material(boolean block) {
        this.block = block;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    public boolean isBlock() {
        return block;
    }

    /** Whether the material has an item form; water, crop blocks and the air kinds have none. */
    public boolean isItem() {
        return !(this == WATER || this == CARROTS || this == POTATOES || this == BEETROOTS || this == CAVE_AIR
            || this == VOID_AIR);
    }

    /** Only the sign is kept: -1 for the blocks no player can break, 1 for the rest. */
    public float getHardness() {
        return this == BEDROCK || this == BARRIER ? -1 : 1;
    }

    public int getMaxStackSize() {
        return name().matches(".*_(PICKAXE|AXE|SHOVEL|HOE|SWORD)|TOTEM_OF_UNDYING") ? 1 : 64;
    }

    /** Case-insensitive; an optional "minecraft:" prefix is allowed; an unknown name gives null. */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_');
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
