/*
 * Declares a rebindable toggle key and turns its presses into "pvp toggle" commands sent to the
 * server. register must be given the mod event bus during setup so the mapping reaches the
 * controls list. The nested RuntimeEvents class is subscribed on the client and drains presses
 * every tick. The toggle result is left to the server; no local state changes here.
 */
package org.galrebex.galrebex;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import org.lwjgl.glfw.GLFW;

public final class PvpKeybinds {
    /**
     * Translation keys for the key's name and its controls category; the default key is P.
     */
    private static final KeyMapping TOGGLE_PVP_KEY =
            new KeyMapping(
                    "key.galrebex.toggle_pvp",
                    InputConstants.Type.KEYSYM,
                    GLFW.GLFW_KEY_P,
                    "key.categories.galrebex");

    private PvpKeybinds() {
    }

    public static void register(IEventBus modEventBus) {
        // The outer class carries no EventBusSubscriber annotation, so this listener is what hooks
        // registerKeyMappings up.
        modEventBus.addListener(PvpKeybinds::registerKeyMappings);
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_PVP_KEY);
    }

    @EventBusSubscriber(modid = Galrebex.MODID, value = Dist.CLIENT)
    public static class RuntimeEvents {

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player == null || minecraft.player.connection == null) {
                return;
            }

            // The loop drains every press counted since the last tick, so two quick presses send
            // two separate commands.
            while (TOGGLE_PVP_KEY.consumeClick()) {
                // sendCommand takes the command text without a leading slash.
                minecraft.player.connection.sendCommand("pvp toggle");
            }
        }
    }
}
