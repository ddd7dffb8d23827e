// Stand-in for Minecraft 1.21.1: what came of using an item.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    PASS
}
