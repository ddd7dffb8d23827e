// Stand-in for Minecraft 1.21.1: the two halves of a bed.
package net.minecraft.world.level.block.state.properties;

public enum BedPart {
    HEAD,
    FOOT;

    @Override
    public String toString() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
