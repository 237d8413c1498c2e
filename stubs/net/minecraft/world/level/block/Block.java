// Stand-in for Minecraft's Block: its properties, whether it can be replaced, whether it has a block entity.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    // setBlock's flags: tell the neighbours and the clients
    public static final int UPDATE_ALL = 3;

    private final StateDefinition stateDefinition;
    private final boolean replaceable;
    private final boolean hasBlockEntity;
    private final BlockState defaultState;

    public Block(boolean replaceable, boolean hasBlockEntity, List<Property<?>> properties) {
        this.stateDefinition = new StateDefinition(properties);
        this.replaceable = replaceable;
        this.hasBlockEntity = hasBlockEntity;
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        // The default takes each property's first listed value and is fixed here, while Minecraft
        // blocks can register a different default state.
        properties.forEach(p -> values.put(p, p.getPossibleValues().get(0)));
        this.defaultState = new BlockState(this, values);
    }

    public BlockState defaultBlockState() { return defaultState; }
    public StateDefinition getStateDefinition() { return stateDefinition; }
    public boolean isReplaceable() { return replaceable; }
    public boolean hasBlockEntity() { return hasBlockEntity; }
}
