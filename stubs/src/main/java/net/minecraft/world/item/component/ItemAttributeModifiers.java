// Stand-in for Minecraft 1.21.1: the attack damage and speed an item gives.
package net.minecraft.world.item.component;

public record ItemAttributeModifiers(double attackDamage, double attackSpeed) {
}
