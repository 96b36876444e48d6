// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS
}
