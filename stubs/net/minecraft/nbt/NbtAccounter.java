// Stand-in for Minecraft's NbtAccounter: the read size limit, here only the unlimited one.
package net.minecraft.nbt;

public final class NbtAccounter {
    private static final NbtAccounter UNLIMITED = new NbtAccounter();

    private NbtAccounter() {}

    public static NbtAccounter unlimitedHeap() { return UNLIMITED; }
}
