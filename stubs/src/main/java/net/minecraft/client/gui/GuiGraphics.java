// Stand-in for Minecraft 1.21.1: draws the HUD into an image of the GUI-scaled screen size,
// reading textures from assets/<namespace>/<path> of the loaded mods.
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final BufferedImage image;

    public GuiGraphics(int width, int height) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Draws the region (u, v, uWidth, vHeight) of a texture taken as textureWidth by textureHeight,
     * scaled into width by height at x, y.
     */
    public void blit(ResourceLocation atlasLocation, int x, int y, int width, int height, float uOffset, float vOffset,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        BufferedImage texture = load(atlasLocation);
        for (int dy = 0; dy < height; dy++) {
            for (int dx = 0; dx < width; dx++) {
                double u = (uOffset + (dx + 0.5) * uWidth / width) / textureWidth;
                double v = (vOffset + (dy + 0.5) * vHeight / height) / textureHeight;
                int tx = Math.floorMod((int) Math.floor(u * texture.getWidth()), texture.getWidth());
                int ty = Math.floorMod((int) Math.floor(v * texture.getHeight()), texture.getHeight());
                if (x + dx >= 0 && x + dx < image.getWidth() && y + dy >= 0 && y + dy < image.getHeight()) {
                    image.setRGB(x + dx, y + dy, texture.getRGB(tx, ty));
                }
            }
        }
    }

    private static BufferedImage load(ResourceLocation location) {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        try (InputStream in = GuiGraphics.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Missing texture " + location);
            }
            return ImageIO.read(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writePng(Path file) throws IOException {
        ImageIO.write(image, "png", file.toFile());
    }
}
