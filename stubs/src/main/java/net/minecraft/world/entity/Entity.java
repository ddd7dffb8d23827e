// Stand-in for Minecraft 1.21.1: something with a level, a position, a rotation and persistent data.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public abstract class Entity {
    protected Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    protected UUID uuid = UUID.randomUUID();
    private CompoundTag persistentData = new CompoundTag();
    private int portalCooldown;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /**
     * Only the three fields change here; Minecraft's setPos also moves the bounding box and the
     * cached block position.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public double distanceToSqr(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** NeoForge's per-entity data, saved with the entity. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public void setPersistentData(CompoundTag persistentData) {
        this.persistentData = persistentData;
    }

    public boolean isOnPortalCooldown() {
        return portalCooldown > 0;
    }

    public void setPortalCooldown() {
        portalCooldown = getDimensionChangingDelay();
    }

    protected int getDimensionChangingDelay() {
        return 300;
    }

    /** The part of an entity's tick this stand-in keeps: the portal cooldown runs down. */
    public void baseTick() {
        if (portalCooldown > 0) {
            portalCooldown--;
        }
    }
}
