/*
 * Exposes a static accessor that hands back the single shared NBT-based legacy hover event
 * serializer held in NBTLegacyHoverEventSerializerImpl.INSTANCE, so callers never construct one.
 */
package com.evvalia.plugins.platform.commons.resources.kyori.text.serializer.json.legacyimpl;

import com.evvalia.plugins.platform.commons.resources.kyori.text.serializer.json.LegacyHoverEventSerializer;

import org.jetbrains.annotations.NotNull;

public interface NBTLegacyHoverEventSerializer extends LegacyHoverEventSerializer {
    /**
     * Gets the NBT serializer instance.
     *
     * @return the NBT serializer
     */
    static @NotNull LegacyHoverEventSerializer get() {
        return NBTLegacyHoverEventSerializerImpl.INSTANCE;
    }
}
