// Stand-in for Minecraft 1.21.1: a player named on the command line; an unknown name is an error.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument implements ArgumentType<String> {
    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getServer().getPlayerList().getPlayerByName(context.getArgument(name, String.class));
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }

    @Override
    public String parse(String token) throws CommandSyntaxException {
        // Only plain names of 1 to 16 word characters parse here; the game's argument also takes
        // selectors such as @p.
        if (!token.matches("\\w{1,16}")) {
            throw new CommandSyntaxException("Invalid player name '" + token + "'");
        }
        return token;
    }
}
