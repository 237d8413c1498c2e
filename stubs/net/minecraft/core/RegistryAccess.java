// Stand-in for Minecraft's RegistryAccess: hands out the block registry's getter.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;

public class RegistryAccess {
    public static final RegistryAccess INSTANCE = new RegistryAccess();

    @SuppressWarnings("unchecked")
    public <T> HolderGetter<T> lookupOrThrow(ResourceKey<T> key) {
        // Only blocks resolve in this stub; Minecraft's serves every registry.
        if (!key.equals(Registries.BLOCK)) throw new IllegalStateException("Missing registry: " + key.registry());
        return (HolderGetter<T>) BuiltInRegistries.BLOCK;
    }
}
