// Stand-in for Minecraft 1.21.1: the vanilla sounds the mods name.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final Holder<SoundEvent> ARMOR_EQUIP_NETHERITE = Holder.direct(
            new SoundEvent(ResourceLocation.fromNamespaceAndPath("minecraft", "item.armor.equip_netherite")));

    private SoundEvents() {
    }
}
