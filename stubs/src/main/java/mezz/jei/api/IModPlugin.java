// Stand-in for JEI's API: a plugin JEI creates and knows by its uid.
package mezz.jei.api;

import net.minecraft.resources.ResourceLocation;

public interface IModPlugin {
    ResourceLocation getPluginUid();
}
