// Stand-in for Minecraft's BlockState: a block and a value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        return (T) values.get(property);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property.getName() + " on " + this);
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        // Unlike Minecraft, the value is not checked against the property's allowed values.
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    public Collection<Property<?>> getProperties() { return values.keySet(); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Stream<Property.Value<?>> getValues() {
        return values.entrySet().stream().map(e -> new Property.Value((Property) e.getKey(), (Comparable) e.getValue()));
    }

    /** The state turned: a horizontal "facing" turns with it, as the game's directional blocks do. */
    public BlockState rotate(Rotation rotation) { return turned(rotation::rotate); }

    public BlockState mirror(Mirror mirror) { return turned(mirror::mirror); }

    @SuppressWarnings("unchecked")
    private BlockState turned(UnaryOperator<Direction> turn) {
        // Any block with a property named facing is turned here, while in Minecraft a state turns
        // only as its block's own rotate or mirror method says.
        Property<String> facing = (Property<String>) block.getStateDefinition().getProperty("facing");
        if (facing == null) return this;
        Direction direction = Direction.valueOf(getValue(facing).toUpperCase(Locale.ROOT));
        return setValue(facing, turn.apply(direction).name().toLowerCase(Locale.ROOT));
    }

    public boolean isAir() { return block == Blocks.AIR; }

    public boolean canBeReplaced() { return block.isReplaceable(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState other && block == other.block && values.equals(other.values);
    }

    @Override
    public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }

    @Override
    public String toString() {
        String id = BuiltInRegistries.BLOCK.getKey(block).toString();
        if (values.isEmpty()) return id;
        return id + values.entrySet().stream().map(e -> e.getKey().getName() + "=" + e.getValue())
                .collect(Collectors.joining(",", "[", "]"));
    }
}
