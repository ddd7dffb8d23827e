/*
 * Draws a PvP status icon in the bottom-right corner of the client HUD after each GUI render. It
 * reads the flag from PvpClientState on every frame and picks the on or off texture to match.
 * Nothing is drawn while there is no player or while the GUI is hidden.
 */
package org.galrebex.galrebex;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = Galrebex.MODID, value = Dist.CLIENT)
public final class ClientPvpHudOverlay {
    private static final ResourceLocation PVP_ON_ICON = ResourceLocation.fromNamespaceAndPath(
            Galrebex.MODID, "textures/gui/pvp_on.png");
    private static final ResourceLocation PVP_OFF_ICON = ResourceLocation.fromNamespaceAndPath(
            Galrebex.MODID, "textures/gui/pvp_off.png");
    /**
     * Drawn edge length in GUI-scaled pixels; both textures are squeezed into this square whatever
     * their own size.
     */
    private static final int ICON_SIZE = 24;
    /**
     * Real pixel sizes of the two PNGs; blit uses them both as the sampled region and as the full
     * texture size, so they must match the files.
     */
    private static final int PVP_ON_WIDTH = 373;
    private static final int PVP_ON_HEIGHT = 362;
    private static final int PVP_OFF_WIDTH = 357;
    private static final int PVP_OFF_HEIGHT = 358;

    private ClientPvpHudOverlay() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui) {
            return;
        }

        boolean enabled = PvpClientState.isPvpEnabled();
        ResourceLocation icon = enabled ? PVP_ON_ICON : PVP_OFF_ICON;
        int textureWidth = enabled ? PVP_ON_WIDTH : PVP_OFF_WIDTH;
        int textureHeight = enabled ? PVP_ON_HEIGHT : PVP_OFF_HEIGHT;

        // Bottom-right corner with an 8px margin
        int x = minecraft.getWindow().getGuiScaledWidth() - ICON_SIZE - 8;
        // Example: a scaled window of 480x270 gives x = 480-24-8 = 448 and y = 270-24-8 = 238, so
        // the icon covers 448..471 by 238..261.
        int y = minecraft.getWindow().getGuiScaledHeight() - ICON_SIZE - 8;

        // UV 0,0 with a region equal to the texture size samples the whole image and stretches it
        // into 24x24, so the 373x362 on-texture is scaled slightly unevenly.
        event.getGuiGraphics().blit(
                icon,
                x,
                y,
                ICON_SIZE,
                ICON_SIZE,
                0.0F,
                0.0F,
                textureWidth,
                textureHeight,
                textureWidth,
                textureHeight
        );
    }
}
