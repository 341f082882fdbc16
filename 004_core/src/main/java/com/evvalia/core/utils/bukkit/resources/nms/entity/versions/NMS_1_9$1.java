/*
 * Builds a static table, filled once when the class loads, that turns a Version constant's ordinal
 * into a case number from 1 to 12, running from v1_9_R1 through v1_16_R3 in order. Versions not
 * listed keep the default 0.
 */
package com.evvalia.core.utils.bukkit.resources.nms.entity.versions;

import com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.reflect.Version;

public class NMS_1_9$1 {
    // Maps each supported server version to its case index in NMS_1_9's version switch.
    static final int[] $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version;

    static {
        // The array is sized from the Version enum present at runtime, so every ordinal it reports
        // fits, and every slot starts at 0.
        $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version = new int[Version.values().length];
        // Each assignment has its own try, so a constant missing from the Version enum loaded at
        // runtime throws NoSuchFieldError, which is swallowed; that slot stays 0 and the later
        // entries are still filled.
        try {
            // For example, if v1_9_R1 had ordinal 3, slot 3 would hold 1.
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_9_R1.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_9_R2.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_10_R1.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_11_R1.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_12_R1.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_13_R1.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_13_R2.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_14_R1.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_15_R1.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_16_R1.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_16_R2.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            // The last listed version gets 12; any Version constant not listed here keeps 0 until
            // a line for it is added.
            $SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[Version.v1_16_R3.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
    }
}
