// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {
    Material getMaterial();
}
