// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.util;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class RayTraceResult {
    private final Block hitBlock;
    private final BlockFace hitBlockFace;

    public RayTraceResult(Block hitBlock, BlockFace hitBlockFace) {
        this.hitBlock = hitBlock;
        this.hitBlockFace = hitBlockFace;
    }

    public Block getHitBlock() {
        return hitBlock;
    }

    public BlockFace getHitBlockFace() {
        return hitBlockFace;
    }
}
