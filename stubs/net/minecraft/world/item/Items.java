// Stand-in for Minecraft's Items: the items the host's player can hold.
package net.minecraft.world.item;

public class Items {
    public static final Item AIR = new Item();
    public static final Item WOODEN_HOE = new Item();
}
