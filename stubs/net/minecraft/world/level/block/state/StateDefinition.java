// Stand-in for Minecraft's StateDefinition: a block's properties by name.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition {
    private final Map<String, Property<?>> properties = new LinkedHashMap<>();

    /**
     * Unlike Minecraft, no list of possible states is built.
     */
    public StateDefinition(List<Property<?>> properties) {
        properties.forEach(p -> this.properties.put(p.getName(), p));
    }

    public Property<?> getProperty(String name) {
        return properties.get(name);
    }
}
