// Stand-in for Minecraft 1.21.1: this game client, playing on its own server. Its player is the
// first to join; the window has a fixed size.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer player;
    public final Options options = new Options();
    private final Window window = new Window(854, 480, 2);

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    public void setPlayer(ServerPlayer serverPlayer) {
        player = new LocalPlayer(new ClientPacketListener(serverPlayer));
    }

    /** Leaves the world when this client's own player logs out. */
    public void disconnect(ServerPlayer serverPlayer) {
        if (player != null && player.connection.getServerPlayer() == serverPlayer) {
            player = null;
        }
    }
}
