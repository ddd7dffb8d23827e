// Stand-in for Minecraft 1.21.1: an armor stand placed in a level.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public ArmorStand(Level level, double x, double y, double z) {
        super(level);
        setPos(x, y, z);
    }
}
