// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.block;

/** The state of a block that keeps contents or data of its own, such as a chest. */
public interface TileState extends BlockState {
}
