// Stand-in for Minecraft 1.21.1: an item type and the properties it is made with.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;

public class Item {
    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public int getMaxDamage() {
        return properties.maxDamage;
    }

    /** Using the item on a block; most items do nothing with it. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /**
     * Item reads back only maxDamage from these properties; in Minecraft, stack size, fire
     * resistance and attributes also shape the item.
     */
    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        boolean fireResistant;
        ItemAttributeModifiers attributes;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties fireResistant() {
            this.fireResistant = true;
            return this;
        }

        public Properties attributes(ItemAttributeModifiers attributes) {
            this.attributes = attributes;
            return this;
        }
    }
}
