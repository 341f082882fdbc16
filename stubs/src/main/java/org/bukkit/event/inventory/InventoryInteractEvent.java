// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryInteractEvent extends InventoryEvent implements Cancellable {
    private Event.Result result;

    protected InventoryInteractEvent(InventoryView transaction) {
        super(transaction);
    }

    public HumanEntity getWhoClicked() {
        return getView().getPlayer();
    }

    public void setResult(Event.Result result) {
        this.result = result;
    }

    @Override
    public boolean isCancelled() {
        return result == Event.Result.DENY;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.result = cancel ? Event.Result.DENY : null;
    }
}
