/*
 * Holds a block selection in two independent forms: an area between two corners, and an ordered
 * set of single blocks toggled in and out. The bound helper turns either form into per-axis
 * minimum and maximum corners. Callers must check hasAreaSelection or hasSingleSelection first,
 * since the bounds of an incomplete selection throw.
 */
package net.calvador.selection;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;

public class Selection {
    private BlockPos corner1;
    private BlockPos corner2;
    private final Set<BlockPos> singleBlocks = new LinkedHashSet<>();

    public BlockPos getCorner1() { return corner1; }
    public BlockPos getCorner2() { return corner2; }
    public void setCorner1(BlockPos pos) { this.corner1 = pos; }
    public void setCorner2(BlockPos pos) { this.corner2 = pos; }

    public boolean hasAreaSelection() {
        return corner1 != null && corner2 != null;
    }

    public void clearArea() {
        corner1 = null;
        corner2 = null;
    }

    /**
     * List.of throws NullPointerException on a null corner, so both corners must be set before
     * this is called.
     */
    public BlockPos getMin() { return bound(List.of(corner1, corner2), Math::min); }
    public BlockPos getMax() { return bound(List.of(corner1, corner2), Math::max); }

    public BlockPos getAreaSize() {
        // Both corners are inclusive, hence the +1: corners (2,5,3) and (0,7,3) give min (0,5,3),
        // max (2,7,3) and size (3,3,1).
        return getMax().subtract(getMin()).offset(1, 1, 1);
    }

    // Adds the block and returns true, or removes it if it was selected and returns false
    public boolean toggleSingleBlock(BlockPos pos) {
        if (singleBlocks.remove(pos)) return false;
        singleBlocks.add(pos);
        return true;
    }

    public boolean hasSingleSelection() {
        return !singleBlocks.isEmpty();
    }

    /**
     * Returns the live set itself, so changes made by the caller alter this selection.
     */
    public Set<BlockPos> getSingleBlocks() { return singleBlocks; }
    /**
     * An empty set makes orElseThrow throw NoSuchElementException.
     */
    public BlockPos getMinFromSingles() { return bound(singleBlocks, Math::min); }
    public BlockPos getMaxFromSingles() { return bound(singleBlocks, Math::max); }

    public boolean isComplete() {
        return hasAreaSelection() || hasSingleSelection();
    }

    /**
     * Each axis is reduced separately, so corners (0,0,5) and (3,2,1) give the min (0,0,1), a
     * position that neither input holds.
     */
    private static BlockPos bound(Collection<BlockPos> positions, IntBinaryOperator pick) {
        return new BlockPos(
                positions.stream().mapToInt(BlockPos::getX).reduce(pick).orElseThrow(),
                positions.stream().mapToInt(BlockPos::getY).reduce(pick).orElseThrow(),
                positions.stream().mapToInt(BlockPos::getZ).reduce(pick).orElseThrow()
        );
    }
}
