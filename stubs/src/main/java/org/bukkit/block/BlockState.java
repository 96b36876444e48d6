// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.block;

public interface BlockState {
}
