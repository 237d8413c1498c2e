// Stand-in for Minecraft's BuiltInRegistries: the block registry, air for an unknown id.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderGetter;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BuiltInRegistries {
    public static final BlockRegistry BLOCK = new BlockRegistry();

    public static class BlockRegistry implements HolderGetter<Block> {
        private final Map<Identifier, Block> byId = new HashMap<>();
        private final Map<Block, Identifier> byBlock = new HashMap<>();

        public void register(Identifier id, Block block) {
            byId.put(id, block);
            byBlock.put(block, id);
        }

        public Block getValue(Identifier id) {
            return byId.getOrDefault(id, Blocks.AIR);
        }

        public Identifier getKey(Block block) {
            // An unregistered block gives null here; Minecraft's defaulted block registry gives
            // the air id.
            return byBlock.get(block);
        }

        @Override
        public Optional<Block> get(Identifier id) {
            return Optional.of(getValue(id)).filter(block -> byId.containsKey(id));
        }
    }
}
