package com.evvalia.tags.platform.bukkit.visual;

import com.evvalia.products.leaftags.platform.bukkit.objects.Tag;
import com.evvalia.products.leaftags.platform.bukkit.objects.TagAcquisition;

/**
 * How a tag is had: its price (negative when not for sale) and whether it can be obtained.
 */
public class TagAcquisitionEntry implements TagAcquisition {

    private final double price;
    private final boolean obtainable;
    private Tag tag;

    public TagAcquisitionEntry(double price, boolean obtainable) {
        this.price = price;
        this.obtainable = obtainable;
    }

    public void setAcquiredTag(Tag tag) {
        this.tag = tag;
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public double getPrice() {
        return price;
    }

    @Override
    public boolean isObtainable() {
        return obtainable;
    }
}
