// Stand-in for Minecraft's HolderGetter: looks registry entries up by id.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public interface HolderGetter<T> {
    /**
     * Takes an id and gives the value; the game's takes a ResourceKey and gives a Holder.
     */
    Optional<T> get(Identifier id);
}
