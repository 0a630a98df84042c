// Stand-in for Minecraft's MutableText (class_5250). Translatable text resolves its key from the
// assets/<mod id>/lang/en_us.json files on the class path, with %s arguments.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private static Map<String, String> language;

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.EMPTY;

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        return method_10862(style.withFormatting(formatting));
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        return method_10862(styleUpdater.apply(style));
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        visit(class_2583.EMPTY, (partStyle, part) -> out.append(part));
        return out.toString();
    }

    @Override
    public void visit(class_2583 parent, BiConsumer<class_2583, String> visitor) {
        class_2583 merged = style.withParent(parent);
        visitor.accept(merged, literal != null ? literal : translate());
        for (class_2561 sibling : siblings) {
            sibling.visit(merged, visitor);
        }
    }

    private String translate() {
        String format = language().getOrDefault(key, key);
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // Text arguments are flattened to plain strings, so their styles, click events
            // included, are lost; Minecraft keeps each as a styled part.
            resolved[i] = args[i] instanceof class_2561 text ? text.getString() : args[i];
        }
        try {
            // Any Java format specifier works here; Minecraft's translatable text accepts only %s,
            // %n$s and %%.
            return String.format(format, resolved);
        } catch (RuntimeException e) {
            return key;
        }
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            try {
                ClassLoader loader = class_5250.class.getClassLoader();
                // Vanilla keys and the chosen language are absent; Minecraft merges en_us with the
                // selected language from all resource packs.
                Enumeration<URL> mods = loader.getResources("fabric.mod.json");
                while (mods.hasMoreElements()) {
                    String modId = read(mods.nextElement()).get("id").getAsString();
                    URL lang = loader.getResource("assets/" + modId + "/lang/en_us.json");
                    if (lang != null) {
                        read(lang).entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Could not load the language files", e);
            }
        }
        return language;
    }

    private static JsonObject read(URL url) throws Exception {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, JsonObject.class);
        }
    }
}
