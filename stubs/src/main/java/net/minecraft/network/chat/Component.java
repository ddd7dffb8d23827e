// Stand-in for Minecraft 1.21.1: text made of literal and translated parts; getString() fills in
// the translation (with its %s and %1$s arguments) from the loaded language files.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

public class Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?s");
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null, new Object[0]);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args);
    }

    public static Component empty() {
        return literal("");
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public Component withStyle(UnaryOperator<Style> updater) {
        style = updater.apply(style);
        return this;
    }

    public Component copy() {
        Component copy = new Component(text, key, args);
        copy.style = style;
        siblings.forEach(s -> copy.append(s.copy()));
        return copy;
    }

    public String getString() {
        StringBuilder out = new StringBuilder();
        if (key == null) {
            out.append(text);
        } else {
            Matcher m = FORMAT.matcher(Language.getOrDefault(key));
            int next = 0;
            while (m.find()) {
                // A "%%" stays as two characters here, where the game prints one "%".
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // A missing argument becomes empty text here, where the game treats it as a format
                // error.
                Object arg = index < args.length ? args[index] : "";
                m.appendReplacement(out, Matcher.quoteReplacement(arg instanceof Component c ? c.getString() : String.valueOf(arg)));
            }
            m.appendTail(out);
        }
        siblings.forEach(s -> out.append(s.getString()));
        return out.toString();
    }
}
