// Stand-in for NeoForge 21.1: a deferred item.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike NeoForge's, does not implement ItemLike here.
 */
public class DeferredItem<I extends Item> extends DeferredHolder<Item, I> {
    DeferredItem(ResourceLocation id) {
        super(id);
    }

    public ItemStack toStack() {
        return new ItemStack(get());
    }
}
