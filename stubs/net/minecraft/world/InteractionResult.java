// Stand-in for Minecraft's InteractionResult: whether a use was handled, and on the client whether the server hears of it (not after FAIL).
package net.minecraft.world;

/**
 * Only three results; Minecraft's also has others such as CONSUME.
 */
public enum InteractionResult { PASS, SUCCESS, FAIL }
