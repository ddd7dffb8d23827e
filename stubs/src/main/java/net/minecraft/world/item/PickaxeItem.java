// Stand-in for Minecraft 1.21.1: a pickaxe.
package net.minecraft.world.item;

public class PickaxeItem extends TieredItem {
    public PickaxeItem(Tier tier, Item.Properties properties) {
        super(tier, properties);
    }
}
