// Stand-in for Minecraft's BlockEntity: keeps the block's extra data in a CompoundTag.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/**
 * Writes the block's registry key as id, not Minecraft's block entity type key.
 */
public class BlockEntity {
    private final BlockState blockState;
    private CompoundTag data = new CompoundTag();

    public BlockEntity(BlockState blockState) {
        this.blockState = blockState;
    }

    public BlockState getBlockState() { return blockState; }

    public void saveWithId(TagValueOutput output) {
        CompoundTag tag = output.buildResult();
        tag.put("id", StringTag.valueOf(BuiltInRegistries.BLOCK.getKey(blockState.getBlock()).toString()));
        for (String key : data.keySet()) tag.put(key, data.get(key).copy());
    }

    public void loadWithComponents(TagValueInput input) {
        CompoundTag loaded = new CompoundTag();
        for (String key : input.tag().keySet()) {
            if (!key.equals("id")) loaded.put(key, input.tag().get(key).copy());
        }
        data = loaded;
    }

    /**
     * Empty, unlike Minecraft, which marks the chunk for saving.
     */
    public void setChanged() {
    }
}
