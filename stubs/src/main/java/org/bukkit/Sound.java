// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit;

public enum Sound {
    BLOCK_AMETHYST_BLOCK_CHIME, BLOCK_ANVIL_USE, BLOCK_BEACON_POWER_SELECT, BLOCK_STONE_PLACE,
    ITEM_HOE_TILL, UI_BUTTON_CLICK
}
