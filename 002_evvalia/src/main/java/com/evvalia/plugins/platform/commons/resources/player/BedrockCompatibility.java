/*
 * Talks to Geyser, when present, purely through reflection, so the plugin runs without it on the
 * classpath. Class presence is probed once at class load into static flags. Each call then fetches
 * the API object, trying the legacy entry point before the modern one, and invokes
 * isBedrockPlayer, connectionByUuid or a matching sendForm by name. Reflective failures are
 * swallowed and reported as false or null. toLegacyText separately converts MiniMessage markup to
 * section-sign legacy text.
 */
package com.evvalia.plugins.platform.commons.resources.player;

import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.commons.resources.kyori.text.Component;
import com.evvalia.plugins.platform.commons.resources.kyori.text.minimessage.MiniMessage;
import com.evvalia.plugins.platform.commons.resources.kyori.text.serializer.legacy.LegacyComponentSerializer;

import java.lang.reflect.Method;
import java.util.UUID;

public final class BedrockCompatibility {
    private static final String LEGACY_GEYSER_CLASS = "org.geysermc.api.Geyser";
    private static final String MODERN_GEYSER_CLASS = "org.geysermc.geyser.api.GeyserApi";
    private static final LegacyComponentSerializer LEGACY_SECTION = LegacyComponentSerializer.builder()
            .character('§')
            .hexColors()
            .build();

    private static final boolean HAS_LEGACY_GEYSER = PluginLoader.hasClass(LEGACY_GEYSER_CLASS);
    private static final boolean HAS_MODERN_GEYSER = PluginLoader.hasClass(MODERN_GEYSER_CLASS);
    /**
     * Forms require both Cumulus form classes; having Geyser alone is not enough for canSendForms.
     */
    private static final boolean HAS_CUMULUS_FORMS =
            PluginLoader.hasClass("org.geysermc.cumulus.form.CustomForm")
                    && PluginLoader.hasClass("org.geysermc.cumulus.form.SimpleForm");

    private BedrockCompatibility() {
    }

    public static boolean isAvailable() {
        return HAS_LEGACY_GEYSER || HAS_MODERN_GEYSER;
    }

    public static boolean canSendForms() {
        return isAvailable() && HAS_CUMULUS_FORMS;
    }

    public static boolean isBedrockPlayer(UUID uuid) {
        if (uuid == null || !isAvailable()) {
            return false;
        }

        Object api = geyserApi();
        if (api == null) {
            return false;
        }

        try {
            Method method = api.getClass().getMethod("isBedrockPlayer", UUID.class);
            Object result = method.invoke(api, uuid);
            // A null or non-Boolean result counts as not Bedrock.
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean sendForm(UUID uuid, Object formOrBuilder) {
        if (uuid == null || formOrBuilder == null || !canSendForms()) {
            return false;
        }

        Object api = geyserApi();
        if (api == null) {
            return false;
        }

        // The API object is tried first. The player's connection is looked up and tried the same
        // way only if no sendForm there fits the arguments, or if it returns false or throws.
        if (invokeSendForm(api, uuid, formOrBuilder)) {
            return true;
        }

        try {
            Method connectionByUuid = api.getClass().getMethod("connectionByUuid", UUID.class);
            Object connection = connectionByUuid.invoke(api, uuid);
            return connection != null && invokeSendForm(connection, uuid, formOrBuilder);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static String toLegacyText(String message) {
        if (message == null) {
            return "";
        }

        try {
            Component component = MiniMessage.miniMessage().deserialize(message);
            // For example, "<red>Hi" comes out as a section-sign color code followed by Hi.
            return LEGACY_SECTION.serialize(component);
        } catch (Exception e) {
            String stripped = StringUtils.stripColor(message);
            // Fallback when parsing fails: strip color codes, then drop anything inside angle
            // brackets, so "<b>Hi</b>" ends as "Hi".
            return stripped == null ? "" : stripped.replaceAll("<[^>]+>", "");
        }
    }

    private static Object geyserApi() {
        Object api = invokeStaticApi(LEGACY_GEYSER_CLASS);
        // The legacy class is tried first, so when both are present its API wins.
        return api != null ? api : invokeStaticApi(MODERN_GEYSER_CLASS);
    }

    private static Object invokeStaticApi(String className) {
        if (!PluginLoader.hasClass(className)) {
            return null;
        }

        try {
            Class<?> geyserClass = Class.forName(className);
            Method apiMethod = geyserClass.getMethod("api");
            // api is static, so it is invoked with a null receiver.
            return apiMethod.invoke(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean invokeSendForm(Object target, UUID uuid, Object formOrBuilder) {
        // Scans the public methods named sendForm, including inherited ones. The first one whose
        // parameters fit decides the outcome, and a throw there returns false without trying other
        // overloads.
        for (Method method : target.getClass().getMethods()) {
            if (!"sendForm".equals(method.getName())) {
                continue;
            }

            Class<?>[] parameters = method.getParameterTypes();
            // Two-argument shape: a UUID, then a parameter type the form's runtime class can be
            // assigned to, such as an interface the form implements.
            if (parameters.length == 2 && UUID.class.isAssignableFrom(parameters[0])
                    && parameters[1].isAssignableFrom(formOrBuilder.getClass())) {
                try {
                    Object result = method.invoke(target, uuid, formOrBuilder);
                    // A void method yields null, which counts as sent; only an explicit false
                    // means failure.
                    return !(result instanceof Boolean) || (Boolean) result;
                } catch (Throwable ignored) {
                    return false;
                }
            }

            // Single-argument shape: the form alone, passed without the UUID.
            if (parameters.length == 1 && parameters[0].isAssignableFrom(formOrBuilder.getClass())) {
                try {
                    Object result = method.invoke(target, formOrBuilder);
                    return !(result instanceof Boolean) || (Boolean) result;
                } catch (Throwable ignored) {
                    return false;
                }
            }
        }

        return false;
    }
}
