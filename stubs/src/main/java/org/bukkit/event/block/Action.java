// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK, RIGHT_CLICK_AIR
}
