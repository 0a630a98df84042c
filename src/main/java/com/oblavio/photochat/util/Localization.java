/*
 * Translates keys into text. It first calls the client's I18n class by reflection. If that fails
 * for any reason, it uses the JSON lang files bundled under assets/photochat/lang, choosing one
 * from the JVM's user.language. Parsed files are kept per language in the shared CACHE, and
 * translate calls loadLangFile on a cache miss.
 */
package com.oblavio.photochat.util;

import com.oblavio.photochat.PhotoChat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Localization {

    private static final Map<String, Map<String, String>> CACHE = new HashMap<>();
    // "key" : "value" pairs; escaped characters inside the quotes are allowed
    private static final Pattern ENTRY = Pattern.compile("\"((?:\\\\.|[^\"\\\\])*)\"\\s*:\\s*\"((?:\\\\.|[^\"\\\\])*)\"", Pattern.DOTALL);

    public static String translate(String key, Object... args) {
        try {
            // This lookup fails when the client class is absent, sending the call to the file
            // fallback; a failing String.format below also ends up in the catch.
            Class.forName("net.minecraft.client.MinecraftClient");

            Class<?> i18nClass = Class.forName("net.minecraft.client.resource.language.I18n");
            String translated = (String) i18nClass.getMethod("translate", String.class).invoke(null, key);

            return (args != null && args.length > 0) ? String.format(translated, args) : translated;

        } catch (Throwable t) {
            // No client available: fall back to the bundled lang files
            String lang = switch (System.getProperty("user.language", "en")) {
                case "tr" -> "tr_tr";
                case "de" -> "de_de";
                case "fr" -> "fr_fr";
                case "ru" -> "ru_ru";
                case "ja" -> "ja_jp";
                case "ko" -> "ko_kr";
                default   -> "en_us";
            };

            Map<String, String> map = CACHE.get(lang);
            // A missing or unreadable file is cached as an empty map, so each language is loaded
            // at most once.
            if (map == null) {
                map = loadLangFile(lang);
                CACHE.put(lang, map);
            }

            String value = map.get(key);
            if (value == null) {
                // Lookup order is the chosen language, then en_us, then the key itself.
                if (!lang.equals("en_us")) {
                    map = CACHE.computeIfAbsent("en_us", Localization::loadLangFile);
                    value = map.getOrDefault(key, key);
                } else {
                    value = key;
                }
            }

            if (args != null && args.length > 0) {
                // If the placeholders don't fit the arguments, the unformatted text is returned
                // instead of throwing.
                try {
                    return String.format(value, args);
                } catch (Exception ignored) {
                    return value;
                }
            }
            return value;
        }
    }

    private static Map<String, String> loadLangFile(String fileKey) {
        Map<String, String> out = new HashMap<>();
        String path = "/assets/photochat/lang/" + fileKey + ".json";
        try (InputStream is = Localization.class.getResourceAsStream(path)) {
            if (is == null) return out;

            StringBuilder sb = new StringBuilder();
            try (BufferedReader r = new BufferedReader(
                    new InputStreamReader(is, StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) sb.append(line).append('\n');
            }
            String content = sb.toString();

            Matcher m = ENTRY.matcher(content);
            while (m.find()) {
                String k = m.group(1);
                String v = m.group(2);
                // Only \n and \" are unescaped; any other escape sequence stays as written.
                v = v.replaceAll("\\\\n", "\n").replaceAll("\\\\\"", "\"");
                out.put(k, v);
            }
        } catch (Exception e) {
            PhotoChat.LOGGER.warn("Failed to load .lang file: {}", fileKey);
        }
        return out;
    }
}
