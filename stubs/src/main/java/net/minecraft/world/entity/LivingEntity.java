// Stand-in for Minecraft 1.21.1: an entity with a body and a head that turn.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float yBodyRot;
    private float yHeadRot;

    protected LivingEntity(Level level) {
        super(level);
    }

    /**
     * Both turns can be set but not read back here, unlike in Minecraft.
     */
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }
}
