/*
 * Gives a tag's price and obtainable flag; any price of zero or more counts as purchasable.
 */
package com.evvalia.products.leaftags.platform.bukkit.objects;

public interface TagAcquisition {

    Tag getTag();

    double getPrice();

    boolean isObtainable();

    default boolean isPurchasable() {
        double price = getPrice();
        return price >= 0;
    }

}
