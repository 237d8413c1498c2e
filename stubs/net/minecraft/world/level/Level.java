// Stand-in for Minecraft's Level: the world's block states (absent is air) and block entities.
package net.minecraft.world.level;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    private final Map<BlockPos, BlockState> states;
    private final Map<BlockPos, BlockEntity> blockEntities;
    private final boolean clientSide;

    /** A new empty world. */
    public Level() {
        this(new TreeMap<>(Comparator.comparingInt(BlockPos::getY).thenComparingInt(BlockPos::getX).thenComparingInt(BlockPos::getZ)),
                new HashMap<>(), false);
    }

    /** Another view of the same world, as the client and the server of one game see it. */
    protected Level(Level world, boolean clientSide) {
        this(world.states, world.blockEntities, clientSide);
    }

    private Level(Map<BlockPos, BlockState> states, Map<BlockPos, BlockEntity> blockEntities, boolean clientSide) {
        this.states = states;
        this.blockEntities = blockEntities;
        this.clientSide = clientSide;
    }

    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored and no neighbours are updated; Minecraft also returns false when the
        // state is already there, while this returns true.
        if (!isInWorldBounds(pos)) return false;
        if (state.isAir()) states.remove(pos);
        else states.put(pos, state);
        BlockEntity existing = blockEntities.get(pos);
        if (!state.getBlock().hasBlockEntity()) blockEntities.remove(pos);
        else if (existing == null || existing.getBlockState().getBlock() != state.getBlock()) blockEntities.put(pos, new BlockEntity(state));
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** The blocks that are not air, in order of position. */
    public Map<BlockPos, BlockState> blocks() {
        return states;
    }

    public boolean isClientSide() { return clientSide; }
    /**
     * Fixed to overworld heights; Minecraft takes them from the dimension type.
     */
    public int getMinY() { return -64; }
    public int getMaxY() { return 319; }

    public boolean isInWorldBounds(BlockPos pos) {
        return pos.getY() >= getMinY() && pos.getY() <= getMaxY()
                && Math.abs(pos.getX()) < 30000000 && Math.abs(pos.getZ()) < 30000000;
    }

    public RegistryAccess registryAccess() { return RegistryAccess.INSTANCE; }
}
