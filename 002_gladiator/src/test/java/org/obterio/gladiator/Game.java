package org.obterio.gladiator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.server.Console;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModLoader;

/**
 * Loads the mods and starts the stand-in server in a world folder, as the example does, and feeds
 * its console lines. The galrebex tests use it too.
 */
public final class Game {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    public final MinecraftServer server;
    private final Console console;

    /** Loads the mods, if no test did yet, and returns what the loading logged. */
    public static String load() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            ModLoader.load();
        } finally {
            System.setErr(err);
        }
        return log.toString();
    }

    public Game(Path world) throws Exception {
        ModLoader.load();
        server = MinecraftServer.start(world, new PrintStream(out, true, StandardCharsets.UTF_8));
        console = new Console(server);
    }

    /** Runs the lines and returns what they printed. */
    public String run(String... lines) {
        out.reset();
        for (String line : lines) {
            console.execute(line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    public ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    public void stop() throws IOException {
        server.stop();
    }
}
