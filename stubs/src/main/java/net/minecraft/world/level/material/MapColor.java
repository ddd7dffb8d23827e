// Stand-in for Minecraft 1.21.1: the colour a block shows on maps.
package net.minecraft.world.level.material;

public enum MapColor {
    NONE,
    STONE,
    METAL,
    COLOR_MAGENTA
}
