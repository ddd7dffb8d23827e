// Stand-in for Minecraft 1.21.1: the client's connection; a command sent on it runs on the server
// as this client's player.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    public void sendCommand(String command) {
        serverPlayer.server.getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), command);
    }
}
