// Stand-in for Minecraft 1.21.1: a block type with its states.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour {
    /** setBlock flags: send the change to clients; skip the neighbours' shape updates. */
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    protected final StateDefinition stateDefinition;
    private BlockState defaultBlockState;

    /**
     * Takes its state properties here, where Minecraft collects them by overriding
     * createBlockStateDefinition.
     */
    public Block(BlockBehaviour.Properties properties, Property<?>... stateProperties) {
        super(properties);
        this.stateDefinition = new StateDefinition(this, List.of(stateProperties));
        this.defaultBlockState = stateDefinition.any();
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }
}
