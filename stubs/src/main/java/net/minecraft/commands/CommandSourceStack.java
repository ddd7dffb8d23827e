// Stand-in for Minecraft 1.21.1: who runs a command, where, and with what permission level.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String name;

    /**
     * The game's constructor also takes an output target, a position, a rotation and a display
     * name; this stub keeps none of them, so a source here has no position in the world.
     */
    public CommandSourceStack(MinecraftServer server, Entity entity, ServerLevel level, int permissionLevel, String name) {
        this.server = server;
        this.entity = entity;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.name = name;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** The feedback goes to the source; this stand-in does not echo it to other operators. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        server.sendMessage(name, message.get(), false);
    }

    public void sendFailure(Component message) {
        server.sendMessage(name, message, true);
    }
}
