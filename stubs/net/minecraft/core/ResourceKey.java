// Stand-in for Minecraft's ResourceKey: names a registry.
package net.minecraft.core;

public record ResourceKey<T>(String registry) {}
