/*
 * Read-only record of one warning, with id, target, author, reason and dates.
 */
package com.evvalia.products.leafpunish.platform.commons.objects;

import java.util.UUID;

public interface Warn {

    String getId();

    UUID getPlayer();

    UUID getAuthor();

    String getReason();

    String getCreateDate();

    String getEndDate();
}
