/*
 * Lists the supported languages, each with a display name and a short id, and turns a configured
 * value into one of them. An empty value falls back to UNDEFINED, and an unknown one to ENGLISH.
 */
package com.evvalia.plugins;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum Language {
    UNDEFINED("Undefined", "pt"),
    PORTUGUESE("Português", "pt"),
    SPANISH("Español", "es"),
    ENGLISH("English", "en");

    public static Language language;

    private final String name;
    private final String id;

    Language(String name, String id) {
        this.name = name;
        this.id = id;
    }

    /**
     * arg must not be null. An empty value gives UNDEFINED with a warning; any unmatched value,
     * including "Undefined", gives ENGLISH with a warning.
     */
    public static Language getLanguage(String arg) {
        if (arg.isEmpty()) {
            PluginPlatform.getLoggingProvider().warning("Language not defined, configure it in: EvvaLia/config.yml");
            return UNDEFINED;
        }

        // Matches either the id or the display name, ignoring case, and takes the first valid
        // language in declaration order, so "pt" finds PORTUGUESE.
        Language foundLanguage = validLanguages().stream()
                .filter(language -> language.getId().equalsIgnoreCase(arg) || language.getName().equalsIgnoreCase(arg))
                .findFirst().orElse(null);

        if (foundLanguage == null) {
            PluginPlatform.getLoggingProvider().warning("Language \"" + arg + "\" not found, setting English...");
        }

        return (foundLanguage != null) ? foundLanguage : ENGLISH;
    }

    /**
     * Builds a new list on each call, in declaration order and without UNDEFINED.
     */
    public static List<Language> validLanguages() {
        return Arrays.stream(values()).filter(language -> language != Language.UNDEFINED).collect(Collectors.toList());
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
