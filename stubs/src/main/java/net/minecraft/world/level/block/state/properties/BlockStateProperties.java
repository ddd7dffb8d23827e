// Stand-in for Minecraft 1.21.1: the shared block state properties.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final Property<Direction.Axis> HORIZONTAL_AXIS = new Property<>("axis", Direction.Axis.class, List.of(Direction.Axis.X, Direction.Axis.Z));
    public static final Property<Direction> HORIZONTAL_FACING = new Property<>("facing", Direction.class,
            List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));
    public static final Property<ChestType> CHEST_TYPE = new Property<>("type", ChestType.class, List.of(ChestType.values()));
    /**
     * Lists FOOT first, so any() starts beds at the foot; Minecraft's property lists HEAD first.
     */
    public static final Property<BedPart> BED_PART = new Property<>("part", BedPart.class, List.of(BedPart.FOOT, BedPart.HEAD));
    public static final Property<Boolean> OCCUPIED = new Property<>("occupied", Boolean.class, List.of(false, true));

    private BlockStateProperties() {
    }
}
