// Stand-in for Minecraft's Registries: the key of the block registry.
package net.minecraft.core.registries;

import net.minecraft.core.ResourceKey;
import net.minecraft.world.level.block.Block;

public class Registries {
    public static final ResourceKey<Block> BLOCK = new ResourceKey<>("block");
}
