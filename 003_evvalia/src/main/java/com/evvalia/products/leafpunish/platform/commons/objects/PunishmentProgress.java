/*
 * Read-only view of one progression step: a reason, the required count, a duration and a type.
 */
package com.evvalia.products.leafpunish.platform.commons.objects;

public interface PunishmentProgress {

    Reason getReason();

    int getTimesRequired();

    String getDuration();

    PunishmentType getPunishmentType();
}
