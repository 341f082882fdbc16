package com.evvalia.tags.platform.bukkit.visual;

import com.evvalia.products.leaftags.platform.bukkit.objects.Tag;
import com.evvalia.products.leaftags.platform.bukkit.objects.TagVisual;

/**
 * The look of a tag, bound to its tag once the tag is built.
 */
public interface TagVisualBase extends TagVisual {

    void setTag(Tag tag);
}
