/*
 * Stores one captured block: its offset from a structure origin, its registry id as text, its
 * state properties as name/value strings and an optional block entity tag. from() builds it from a
 * live block. toBlockState() rebuilds a BlockState from the stored strings, skipping property
 * names the block lacks and values it cannot parse. StructureIO writes these fields to JSON and
 * .nbt files and reads them back.
 */
package net.calvador.structure;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.TagValueOutput;

public class StructureBlockData {
    private final int x;
    private final int y;
    private final int z;
    private final String blockId;
    private final Map<String, String> state;
    /**
     * transient keeps the tag out of Java serialization and Gson's default field mapping;
     * StructureIO writes it itself.
     */
    private final transient CompoundTag blockEntityData;

    public StructureBlockData(int x, int y, int z, String blockId, Map<String, String> state, CompoundTag blockEntityData) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.blockId = blockId;
        this.state = state;
        this.blockEntityData = blockEntityData;
    }

    public static StructureBlockData from(BlockPos origin, BlockPos worldPos, BlockState blockState, BlockEntity blockEntity) {
        // Offset from the origin: with the origin at (10, 64, -5) and the block at (12, 65, -3),
        // the offset is (2, 1, 2).
        BlockPos relative = worldPos.subtract(origin);
        Identifier id = BuiltInRegistries.BLOCK.getKey(blockState.getBlock());

        Map<String, String> stateMap = new HashMap<>();
        for (Property<?> prop : blockState.getProperties()) {
            // Values are kept as their toString text and parsed back with Property.getValue in
            // setProperty.
            stateMap.put(prop.getName(), blockState.getValue(prop).toString());
        }

        CompoundTag nbt = null;
        if (blockEntity != null) {
            // saveWithId includes the block entity's type id; the DISCARDING reporter drops any
            // problems reported during the save.
            TagValueOutput output = TagValueOutput.createWithoutContext(ProblemReporter.DISCARDING);
            blockEntity.saveWithId(output);
            nbt = output.buildResult();
        }

        return new StructureBlockData(relative.getX(), relative.getY(), relative.getZ(), id.toString(), stateMap, nbt);
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public String getBlockId() { return blockId; }
    public Map<String, String> getState() { return state; }
    public CompoundTag getBlockEntityData() { return blockEntityData; }

    public boolean hasBlockEntity() {
        return blockEntityData != null;
    }

    public BlockPos getRelativePos() {
        return new BlockPos(x, y, z);
    }

    public BlockState toBlockState() {
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(blockId));
        // Null means no block was found for the id; exportNbt writes air in that case.
        if (block == null) return null;

        BlockState blockState = block.defaultBlockState();
        if (state != null) {
            for (Map.Entry<String, String> entry : state.entrySet()) {
                Property<?> prop = block.getStateDefinition().getProperty(entry.getKey());
                if (prop != null) {
                    blockState = setProperty(blockState, prop, entry.getValue());
                }
            }
        }
        return blockState;
    }

    private <T extends Comparable<T>> BlockState setProperty(BlockState state, Property<T> prop, String value) {
        // The type parameter ties the parsed value to the property so setValue compiles; a value
        // that does not parse leaves the state unchanged.
        return prop.getValue(value).map(v -> state.setValue(prop, v)).orElse(state);
    }
}
