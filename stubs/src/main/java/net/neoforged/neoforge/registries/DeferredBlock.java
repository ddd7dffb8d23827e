// Stand-in for NeoForge 21.1: a deferred block.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Lacks NeoForge's asItem and toStack.
 */
public class DeferredBlock<B extends Block> extends DeferredHolder<Block, B> {
    DeferredBlock(ResourceLocation id) {
        super(id);
    }
}
