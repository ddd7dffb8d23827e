// Stand-in for Minecraft 1.21.1: the game's server in a world folder, with the overworld and a
// level for each data/<modid>/dimension/<name>.json the loaded mods ship, all flat; one game time.
// Every message the console or a player receives is printed as one line naming who got it.
package net.minecraft.server;

import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class MinecraftServer {
    /** The overworld's flat layers, bottom up from y -64: its top block is at y 63. */
    private static final String OVERWORLD_LAYERS =
            "[{block:'minecraft:bedrock',height:1},{block:'minecraft:stone',height:124},{block:'minecraft:dirt',height:2},{block:'minecraft:grass_block',height:1}]";
    private final Path worldPath;
    private final PrintStream out;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Set<String> operators = new HashSet<>();
    private long gameTime;

    private MinecraftServer(Path worldPath, PrintStream out) {
        this.worldPath = worldPath;
        this.out = out;
    }

    /** Starts the server on the world folder: loads its levels, then posts the command and started events. */
    public static MinecraftServer start(Path worldPath, PrintStream out) throws IOException {
        MinecraftServer server = new MinecraftServer(worldPath, out);
        server.addLevel(ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"), JsonParser.parseString(OVERWORLD_LAYERS));
        for (Path root : ModLoader.getModRoots()) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(data)) {
                // Only a flat generator's settings.layers is read here, so a dimension file with
                // another generator stops start with an exception, while Minecraft loads any
                // generator.
                for (Path file : files.map(data::relativize).filter(f -> f.getNameCount() == 3 && f.getName(1).toString().equals("dimension")).toList()) {
                    String namespace = file.getName(0).toString();
                    String name = file.getFileName().toString().replace(".json", "");
                    try (Reader reader = Files.newBufferedReader(data.resolve(file))) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        server.addLevel(ResourceLocation.fromNamespaceAndPath(namespace, name),
                                json.getAsJsonObject("generator").getAsJsonObject("settings").get("layers"));
                    }
                }
            }
        }
        Path levelFile = worldPath.resolve("level.dat");
        if (Files.exists(levelFile)) {
            // Time sits at the top of the tag here, whereas Minecraft's level.dat keeps it inside
            // a Data compound.
            server.gameTime = CompoundTag.read(levelFile).getLong("Time");
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    private void addLevel(ResourceLocation id, JsonElement layers) {
        List<BlockState> ground = new ArrayList<>();
        for (JsonElement layer : layers.getAsJsonArray()) {
            BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(layer.getAsJsonObject().get("block").getAsString())).defaultBlockState();
            for (int i = layer.getAsJsonObject().get("height").getAsInt(); i > 0; i--) {
                ground.add(state);
            }
        }
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
        Path dataFolder = levels.isEmpty() ? worldPath.resolve("data")
                : worldPath.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath()).resolve("data");
        levels.put(key, new ServerLevel(this, key, ground, dataFolder));
    }

    public Path getWorldPath() {
        return worldPath;
    }

    public ServerLevel overworld() {
        return levels.values().iterator().next();
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void op(String name) {
        operators.add(name.toLowerCase());
    }

    /**
     * Every operator gets level 4 in this stub; Minecraft takes each operator's level from the ops
     * list.
     */
    public int getProfilePermissions(ServerPlayer player) {
        return operators.contains(player.getScoreboardName().toLowerCase()) ? 4 : 0;
    }

    /** The console's own source: permission level 4, in the overworld. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, overworld(), 4, "Server");
    }

    public void sendMessage(String recipient, Component message, boolean failure) {
        out.println("[" + recipient + "] " + (failure ? "ERROR: " : "") + message.getString());
    }

    public void print(String line) {
        out.println(line);
    }

    /**
     * One game tick: the game time and each level's day time advance, then the level ticks, the
     * player ticks, each player's portal cooldown and the block they stand in, and the client tick.
     */
    public void tick() {
        gameTime++;
        for (ServerLevel level : levels.values()) {
            // Day time always advances here; Minecraft advances it only while the doDaylightCycle
            // rule is on.
            level.setDayTime(level.getDayTime() + 1);
        }
        for (ServerLevel level : levels.values()) {
            // Only the Post tick events are posted; NeoForge also posts a Pre event before each.
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            player.baseTick();
            BlockPos pos = player.blockPosition();
            player.level().getBlockState(pos).entityInside(player.level(), pos, player);
        }
        // The client tick is posted from the server tick here, whereas Minecraft posts it from the
        // client's own loop.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Logs every player out, then saves every dirty saved data and the game time. */
    public void stop() throws IOException {
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            playerList.remove(player);
        }
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
        }
        CompoundTag tag = new CompoundTag();
        tag.putLong("Time", gameTime);
        CompoundTag.write(tag, worldPath.resolve("level.dat"));
    }
}
