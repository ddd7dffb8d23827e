// Stand-in for Minecraft 1.21.1: a stack of an item with its damage.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);
    private final Item item;
    private int count;
    private int damage;

    public ItemStack(Item item) {
        this.item = item;
        this.count = item == null ? 0 : 1;
    }

    public Item getItem() {
        return item;
    }

    public boolean isEmpty() {
        return count <= 0;
    }

    public int getDamageValue() {
        return damage;
    }

    /** Wears the stack by amount; it breaks, leaving an empty stack, at its maximum damage. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (isEmpty() || item.getMaxDamage() <= 0) {
            return;
        }
        damage += amount;
        if (damage >= item.getMaxDamage()) {
            count--;
            damage = 0;
        }
    }
}
