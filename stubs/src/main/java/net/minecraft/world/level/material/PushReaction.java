// Stand-in for Minecraft 1.21.1: how a block answers a piston.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL,
    BLOCK
}
