/*
 * Velocity event whose allowed or denied result is stored as one cancelled flag. callEvent fires
 * it through the event manager of the proxy held by EvvaLiaHolder.
 */
package com.evvalia.plugins.platform.velocity.resources;

import com.evvalia.core.platform.velocity.EvvaLiaHolder;
import com.velocitypowered.api.event.ResultedEvent;
import com.velocitypowered.api.event.ResultedEvent.GenericResult;

public class VelocityCancellableEvent implements ResultedEvent<GenericResult> {
    /**
     * Set once from System.nanoTime at construction; it is useful only as a difference against a
     * later nanoTime reading.
     */
    public final long start;
    protected boolean cancelled;

    public VelocityCancellableEvent() {
        start = System.nanoTime();
        cancelled = false;
    }

    @Override
    public GenericResult getResult() {
        return cancelled ? GenericResult.denied() : GenericResult.allowed();
    }

    @Override
    public void setResult(GenericResult result) {
        // Any result that is not allowed counts as cancelled. getResult then returns a plain
        // denied result, so a reason carried by the given result is not kept.
        cancelled = !result.isAllowed();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void callEvent() {
        // The future returned by fire is not awaited, so handlers may still be running when this
        // method returns.
        EvvaLiaHolder.getProxy().getEventManager().fire(this);
    }
}
