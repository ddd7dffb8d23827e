// Stand-in for Minecraft 1.21.1: a player on the server. Their UUID comes from their name, so it
// stays the same across restarts; every message they receive is printed with their name.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private boolean spectator;
    private Component tabListDisplayName;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }

    @Override
    public boolean isSpectator() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    public boolean hasPermissions(int level) {
        return server.getProfilePermissions(this) >= level;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        serverLevel().players.remove(this);
        this.level = level;
        level.players.add(this);
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    /** Overlay messages show above the hotbar, the others in chat: both are printed the same here. */
    public void displayClientMessage(Component message, boolean overlay) {
        server.sendMessage(getScoreboardName(), message, false);
    }

    public void refreshTabListName() {
        tabListDisplayName = NeoForge.EVENT_BUS.post(new PlayerEvent.TabListNameFormat(this)).getDisplayName();
    }

    /** The name the tab list shows; null shows the plain name. */
    public Component getTabListDisplayName() {
        return tabListDisplayName;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, serverLevel(), server.getProfilePermissions(this), getScoreboardName());
    }
}
