/*
 * Holds a synchronized set of EnumFlag values for subclasses, with methods to test, add and remove
 * flags; adding a flag already present leaves one entry.
 */
package com.evvalia.core.utils.bukkit.resources.nms.entity.holograms.objects;

import com.evvalia.core.utils.bukkit.resources.nms.entity.holograms.enums.EnumFlag;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.NonNull;

public abstract class FlagHolder {
    @Getter
    protected final Set<EnumFlag> flags = Collections.synchronizedSet(new HashSet<>());

    public boolean hasFlag(@NonNull EnumFlag flag) {
        return flags.contains(flag);
    }

    public void removeFlags(@NonNull EnumFlag... flags) {
        // Flags that are absent are skipped silently, and each removal takes the set's lock
        // separately.
        for (EnumFlag ef : flags) {
            this.flags.remove(ef);
        }
    }

    public void addFlags(@NonNull EnumFlag... flags) {
        this.flags.addAll(Arrays.asList(flags));
    }
}
