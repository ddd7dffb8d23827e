// Stand-in for Minecraft 1.21.1: a portal block standing on the x or z axis.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class NetherPortalBlock extends Block {
    public NetherPortalBlock(BlockBehaviour.Properties properties) {
        super(properties, BlockStateProperties.HORIZONTAL_AXIS);
    }
}
