// Stand-in for Minecraft's NbtUtils: a block state as {Name, Properties} and back.
package net.minecraft.nbt;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class NbtUtils {

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.put("Name", StringTag.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString()));
        CompoundTag properties = new CompoundTag();
        state.getValues().forEach(v -> properties.put(v.property().getName(), StringTag.valueOf(v.value().toString())));
        if (!properties.isEmpty()) tag.put("Properties", properties);
        return tag;
    }

    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        Block block = tag.getString("Name").flatMap(name -> blocks.get(Identifier.parse(name))).orElse(Blocks.AIR);
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompound("Properties").orElse(new CompoundTag());
        for (String name : properties.keySet()) {
            Property<?> property = block.getStateDefinition().getProperty(name);
            String value = properties.getString(name).orElse("");
            if (property != null) state = withValue(state, property, value);
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        // A value the property cannot read leaves the state unchanged with no message here;
        // Minecraft also logs a warning.
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }
}
