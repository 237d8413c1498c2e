// Stand-in for Minecraft's Mirror: FRONT_BACK flips along X (east and west), LEFT_RIGHT along Z (north and south).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    /**
     * Lacks Minecraft's NONE.
     */
    LEFT_RIGHT, FRONT_BACK;

    public Direction mirror(Direction direction) {
        boolean flipped = this == FRONT_BACK ? direction == Direction.EAST || direction == Direction.WEST
                : direction == Direction.NORTH || direction == Direction.SOUTH;
        return flipped ? Rotation.CLOCKWISE_180.rotate(direction) : direction;
    }
}
