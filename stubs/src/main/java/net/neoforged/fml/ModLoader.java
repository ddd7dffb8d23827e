// Stand-in for NeoForge 21.1's loader, doing the host's part: finds each mod by its
// META-INF/neoforge.mods.toml on the class path, loads the language files, constructs each @Mod
// class with the mod bus, registers each @EventBusSubscriber class on the game bus for this side,
// creates each @JeiPlugin class (as JEI would), then posts the registration, creative tab, payload
// and key mapping events on the mod bus. It loads once per process, as the game does.
package net.neoforged.fml;

import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;

public final class ModLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final IEventBus MOD_BUS = BusBuilder.builder().build();
    private static final List<Path> MOD_ROOTS = new ArrayList<>();

    private ModLoader() {
    }

    /** The folders or jar roots of the loaded mods, where their assets and data are. */
    public static List<Path> getModRoots() {
        return MOD_ROOTS;
    }

    public static synchronized void load() throws Exception {
        if (!MOD_ROOTS.isEmpty()) {
            return;
        }
        // The vanilla blocks and creative tabs are registered before any mod.
        Blocks.AIR.defaultBlockState();
        CreativeModeTabs.COMBAT.location();
        ClassLoader loader = ModLoader.class.getClassLoader();
        List<Class<?>> classes = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            Path root = url.getProtocol().equals("jar")
                    ? FileSystems.newFileSystem(Path.of(URI.create(url.getPath().substring(0, url.getPath().indexOf('!'))))).getPath("/")
                    : Path.of(url.toURI()).getParent().getParent();
            MOD_ROOTS.add(root);
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class") && !f.endsWith("module-info.class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace(".class", "").replace(file.getFileSystem().getSeparator(), ".");
                    classes.add(Class.forName(name, false, loader));
                }
            }
            Path lang = root.resolve("assets");
            if (Files.isDirectory(lang)) {
                try (Stream<Path> files = Files.walk(lang)) {
                    for (Path file : files.filter(f -> f.endsWith("lang/en_us.json")).toList()) {
                        try (Reader reader = Files.newBufferedReader(file)) {
                            Language.load(new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType()));
                        }
                    }
                }
            }
        }
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(Mod.class)) {
                ModList.get().loaded.add(c.getAnnotation(Mod.class).value());
            }
        }
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(Mod.class)) {
                c.getConstructor(IEventBus.class).newInstance(MOD_BUS);
            }
            EventBusSubscriber subscriber = c.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && List.of(subscriber.value()).contains(FMLEnvironment.dist)) {
                NeoForge.EVENT_BUS.register(c);
            }
            if (c.isAnnotationPresent(JeiPlugin.class)) {
                IModPlugin plugin = (IModPlugin) c.getConstructor().newInstance();
                LOGGER.info("JEI plugin loaded: {}", plugin.getPluginUid());
            }
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRIES) {
            MOD_BUS.post(new RegisterEvent(registry));
        }
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB.values()) {
            tab.buildContents(ResourceKey.create(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab)), MOD_BUS);
        }
        MOD_BUS.post(new RegisterPayloadHandlersEvent());
        MOD_BUS.post(new RegisterKeyMappingsEvent(Minecraft.getInstance().options));
    }
}
