// Stand-in for Minecraft 1.21.1: the loaded en_us translations of every loaded mod.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();

    private Language() {
    }

    public static void load(Map<String, String> translations) {
        TRANSLATIONS.putAll(translations);
    }

    public static String getOrDefault(String key) {
        return TRANSLATIONS.getOrDefault(key, key);
    }
}
