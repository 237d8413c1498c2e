// Stand-in for Minecraft's Blocks: the few blocks the host's world knows, registered by id.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Registers seven blocks; stairs get only facing and half and the chest only facing, without
 * Minecraft's shape, type and waterlogged properties.
 */
public class Blocks {
    private static final Property<String> FACING = new Property<>("facing", List.of("north", "south", "west", "east"));
    private static final Property<String> HALF = new Property<>("half", List.of("bottom", "top"));

    public static final Block AIR = register("air", new Block(true, false, List.of()));
    public static final Block STONE = register("stone", new Block(false, false, List.of()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(false, false, List.of()));
    public static final Block GLASS = register("glass", new Block(false, false, List.of()));
    public static final Block SHORT_GRASS = register("short_grass", new Block(true, false, List.of()));
    public static final Block OAK_STAIRS = register("oak_stairs", new Block(false, false, List.of(FACING, HALF)));
    public static final Block CHEST = register("chest", new Block(false, true, List.of(FACING)));

    private static Block register(String path, Block block) {
        BuiltInRegistries.BLOCK.register(Identifier.parse(path), block);
        return block;
    }
}
