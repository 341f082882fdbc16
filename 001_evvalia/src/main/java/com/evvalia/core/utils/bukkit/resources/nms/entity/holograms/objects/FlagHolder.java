package com.evvalia.core.utils.bukkit.resources.nms.entity.holograms.objects;

import com.evvalia.core.utils.bukkit.resources.nms.entity.holograms.enums.EnumFlag;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lombok.Generated;
import lombok.NonNull;

public abstract class FlagHolder {

    protected final Set<EnumFlag> flags = Collections.synchronizedSet(new HashSet<>());

    public void addFlags(EnumFlag @NonNull ... flags) {
        this.flags.addAll(Arrays.asList(flags));
    }

    public void removeFlags(EnumFlag @NonNull ... flags) {
        for (EnumFlag flag : flags)
            this.flags.remove(flag);
    }

    public boolean hasFlag(@NonNull EnumFlag flag) {
        return flags.contains(flag);
    }

    public @Generated Set<EnumFlag> getFlags() {
        return flags;
    }
}
