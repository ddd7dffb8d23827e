/*
 * Registers a JEI plugin, found through the @JeiPlugin annotation, that supplies only its unique
 * id and overrides no other plugin hooks.
 */
package org.obterio.gladiator.integration.jei;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;

import net.minecraft.resources.ResourceLocation;

import org.obterio.gladiator.Gladiator;

@JeiPlugin
public final class GladiatorJeiPlugin implements IModPlugin {
    /**
     * Built once from the mod id, so each getPluginUid call returns this same instance.
     */
    private static final ResourceLocation PLUGIN_UID = ResourceLocation.fromNamespaceAndPath(Gladiator.MODID, "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_UID;
    }
}
