package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;

import net.minecraft.server.Console;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModLoader;

/**
 * Does the host's part: loads both mods, starts the stand-in server in the world folder given as
 * argument (default "world") and hands standard input to its console.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        ModLoader.load();
        MinecraftServer server = MinecraftServer.start(Path.of(args.length > 0 ? args[0] : "world"), System.out);
        new Console(server).run(new BufferedReader(new InputStreamReader(System.in)));
    }
}
