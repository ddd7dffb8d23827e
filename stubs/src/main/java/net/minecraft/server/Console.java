// Stand-in for the game's own input: one line at a time, a player or the server console acts on
// the stand-in server (join, commands, moves, hits, block edits, ticks, key presses, the HUD).
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class Console {
    private final MinecraftServer server;

    public Console(MinecraftServer server) {
        this.server = server;
    }

    /** Reads lines until "stop" or the end of input, then stops the server. */
    public void run(BufferedReader in) throws IOException {
        for (String line = in.readLine(); line != null && execute(line); line = in.readLine()) {
        }
        server.stop();
    }

    /** Runs one line; false for "stop". A line it can't read gets a one-line error. */
    public boolean execute(String line) {
        String[] a = line.trim().split(" +");
        try {
            if (a[0].isEmpty()) {
                return true;
            }
            if (a[0].startsWith("/")) {
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.trim());
                return true;
            }
            switch (a[0]) {
                case "join" -> server.getPlayerList().placeNewPlayer(a[1]);
                case "leave" -> server.getPlayerList().remove(player(a[1]));
                case "op" -> server.op(a[1]);
                case "tp" -> player(a[1]).teleportTo(level(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5]),
                        player(a[1]).getYRot(), player(a[1]).getXRot());
                // Only the event is posted, so a hit deals no damage, unlike a hit in the game.
                case "hit" -> server.print("hit " + a[1] + " -> " + a[2] + ": " + outcome(NeoForge.EVENT_BUS.post(
                        new LivingIncomingDamageEvent(player(a[2]), new DamageSource(player(a[1]))))));
                case "break" -> breakBlock(player(a[1]), pos(a, 2));
                case "place" -> place(player(a[1]), pos(a, 2), block(a[5]).defaultBlockState());
                case "fill" -> fill(level(a[1]), pos(a, 2), pos(a, 5), block(a[8]).defaultBlockState());
                case "use" -> use(player(a[1]), a[2], pos(a, 3), Direction.valueOf(a[6].toUpperCase(Locale.ROOT)));
                case "block" -> server.print("block " + a[1] + " " + pos(a, 2) + ": " + level(a[1]).getBlockState(pos(a, 2)));
                case "where" -> {
                    ServerPlayer p = player(a[1]);
                    server.print(String.format(Locale.ROOT, "%s is in %s at %.2f %.2f %.2f, day time %d", p.getScoreboardName(),
                            p.level().dimension().location(), p.getX(), p.getY(), p.getZ(), p.level().getDayTime()));
                }
                case "tick" -> {
                    for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) {
                        server.tick();
                    }
                }
                case "tab" -> server.getPlayerList().getPlayers().forEach(p -> server.print("tab: "
                        + (p.getTabListDisplayName() != null ? p.getTabListDisplayName() : p.getName()).getString()));
                case "creative" -> {
                    CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.parse(a[1]));
                    server.print("creative " + a[1] + ": " + tab.getDisplayItems().stream()
                            .map(i -> String.valueOf(BuiltInRegistries.ITEM.getKey(i))).collect(Collectors.joining(", ")));
                }
                case "press" -> Minecraft.getInstance().options.keyMappings.stream()
                        .filter(k -> k.getKeyCode() == a[1].toUpperCase(Locale.ROOT).charAt(0)).forEach(KeyMapping::click);
                case "hud" -> {
                    Minecraft minecraft = Minecraft.getInstance();
                    GuiGraphics graphics = new GuiGraphics(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
                    NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
                    graphics.writePng(Path.of(a[1]));
                    server.print("hud written to " + a[1]);
                }
                case "stop" -> {
                    return false;
                }
                default -> {
                    if (a.length < 2 || !a[1].startsWith("/")) {
                        throw new IllegalArgumentException("unknown line");
                    }
                    ServerPlayer player = player(a[0]);
                    server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.trim().substring(a[0].length()).trim());
                }
            }
        } catch (Exception e) {
            server.print("error: " + (e instanceof ArrayIndexOutOfBoundsException ? "missing argument" : e.getMessage()) + " in '" + line.trim() + "'");
        }
        return true;
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    private ServerLevel level(String id) {
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id)));
        if (level == null) {
            throw new IllegalArgumentException("no level " + id);
        }
        return level;
    }

    private static Block block(String id) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
        if (block == Blocks.AIR && !id.endsWith("air")) {
            throw new IllegalArgumentException("no block " + id);
        }
        return block;
    }

    private static BlockPos pos(String[] a, int from) {
        return BlockPos.containing(Double.parseDouble(a[from]), Double.parseDouble(a[from + 1]), Double.parseDouble(a[from + 2]));
    }

    private static String outcome(ICancellableEvent event) {
        return event.isCanceled() ? "cancelled" : "allowed";
    }

    private void breakBlock(ServerPlayer player, BlockPos pos) {
        BlockEvent.BreakEvent event = NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(pos, player));
        if (!event.isCanceled()) {
            // Removes the block without drops or tool wear, which a player's break in the game
            // would cause.
            player.level().removeBlock(pos, false);
        }
        server.print("break " + pos + ": " + outcome(event));
    }

    /** The block is placed, then the event is posted; a cancelled placement is undone. */
    private void place(ServerPlayer player, BlockPos pos, BlockState state) {
        BlockState previous = player.level().getBlockState(pos);
        player.level().setBlockAndUpdate(pos, state);
        BlockEvent.EntityPlaceEvent event = NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(pos, player));
        if (event.isCanceled()) {
            player.level().setBlockAndUpdate(pos, previous);
        }
        server.print("place " + pos + ": " + outcome(event));
    }

    private static void fill(ServerLevel level, BlockPos from, BlockPos to, BlockState state) {
        for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++) {
            for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++) {
                for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++) {
                    level.setBlock(new BlockPos(x, y, z), state, 3);
                }
            }
        }
    }

    /** The player keeps a stack of the item in hand between uses, so its damage adds up. */
    private void use(ServerPlayer player, String itemId, BlockPos pos, Direction face) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        if (item == null) {
            throw new IllegalArgumentException("no item " + itemId);
        }
        if (player.getItemInHand(InteractionHand.MAIN_HAND).getItem() != item) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        }
        // Calls useOn directly, where the game first posts NeoForge's interaction events and
        // checks the block's own use.
        InteractionResult result = item.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, pos, face));
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        server.print("use " + itemId + " on " + pos + " " + face + ": " + result + ", damage " + stack.getDamageValue()
                + (stack.isEmpty() ? " (broken)" : ""));
    }
}
