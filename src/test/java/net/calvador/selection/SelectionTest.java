/*
 * Checks Selection by itself: corner-order-independent bounds and inclusive size, toggling single
 * blocks with their bounds, and when a selection counts as complete.
 */
package net.calvador.selection;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class SelectionTest {
    @Test
    void areaBoundsAndSizeDoNotDependOnCornerOrder() {
        Selection s = new Selection();
        // The corners are given out of order, so min and max are taken per axis.
        s.setCorner1(new BlockPos(5, 70, -2));
        s.setCorner2(new BlockPos(1, 64, 3));
        assertEquals(new BlockPos(1, 64, -2), s.getMin());
        assertEquals(new BlockPos(5, 70, 3), s.getMax());
        // The size counts both ends: 5-1+1, 70-64+1 and 3-(-2)+1.
        assertEquals(new BlockPos(5, 7, 6), s.getAreaSize());
    }

    @Test
    void toggleAddsThenRemovesAndSinglesGiveBounds() {
        Selection s = new Selection();
        // Toggle returns true when it adds a block. The bounds below take per-axis extremes over
        // all three blocks.
        assertTrue(s.toggleSingleBlock(new BlockPos(4, 60, 9)));
        assertTrue(s.toggleSingleBlock(new BlockPos(-1, 66, 2)));
        assertTrue(s.toggleSingleBlock(new BlockPos(7, 63, 5)));
        assertEquals(new BlockPos(-1, 60, 2), s.getMinFromSingles());
        assertEquals(new BlockPos(7, 66, 9), s.getMaxFromSingles());
        // Toggling a selected block removes it and returns false. Once all three are gone, no
        // single selection is left.
        assertFalse(s.toggleSingleBlock(new BlockPos(7, 63, 5)));
        assertFalse(s.toggleSingleBlock(new BlockPos(4, 60, 9)));
        assertFalse(s.toggleSingleBlock(new BlockPos(-1, 66, 2)));
        assertFalse(s.hasSingleSelection());
    }

    @Test
    void completeNeedsBothCornersOrASingleBlock() {
        Selection s = new Selection();
        s.setCorner1(new BlockPos(0, 0, 0));
        assertFalse(s.isComplete());
        s.setCorner2(new BlockPos(1, 1, 1));
        assertTrue(s.isComplete());
        // Clearing the area drops both corners, so completeness below comes from the one single
        // block.
        s.clearArea();
        s.toggleSingleBlock(new BlockPos(2, 2, 2));
        assertTrue(s.isComplete());
    }
}
