// Stand-in for Minecraft's Property: a named block state property and its allowed values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    public Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() { return name; }

    public List<T> getPossibleValues() { return values; }

    public Optional<T> getValue(String value) {
        // Matches by toString, while Minecraft matches each property's own value name.
        return values.stream().filter(v -> v.toString().equals(value)).findFirst();
    }

    public record Value<T extends Comparable<T>>(Property<T> property, T value) {}
}
