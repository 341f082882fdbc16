/*
 * Lists the reasons the mito can change; each reason carries a flag that
 * MitoUpdateEvent.setCancelled checks before it allows cancellation. Only INATIVIDADE is flagged
 * as non-cancellable.
 */
package com.evvalia.products.leafmito.platform.bukkit.objects;

public enum ChangeReason {

    /**
     * Mito morreu
     */
    MORTO(true),
    /**
     * Mito setado
     */
    SETADO(true),
    /**
     * Mito ficou inativo
     */
    INATIVIDADE(false);


    private final boolean cancellable;

    ChangeReason(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public boolean isCancellable() {
        return cancellable;
    }

}
