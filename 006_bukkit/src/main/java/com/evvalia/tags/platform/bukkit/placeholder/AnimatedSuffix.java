/*
 * Extends TagTab with an animated flag fixed at construction; the isAnimated override reports that
 * flag in place of the parent's result.
 */
package com.evvalia.tags.platform.bukkit.placeholder;

import com.evvalia.tags.platform.bukkit.visual.TagTab;

public class AnimatedSuffix extends TagTab {

    private final boolean animated;

    public AnimatedSuffix(String suffixName, String suffixText, boolean animated) {
        super(suffixName, suffixText);

        this.animated = animated;
    }

    @Override
    public boolean isAnimated() {
        return animated;
    }
}
