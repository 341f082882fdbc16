package com.evvalia.plugins.cache;

/**
 * Interface que define os métodos necessários para carregar e descarregar uma cache.
 */
public interface ICacheConstructor {

    /**
     * Método para carregar a cache.
     * Este método deve ser implementado para definir como os dados serão carregados na cache.
     */
    void load();

    /**
     * Método para descarregar a cache.
     * Este método deve ser implementado para definir como os dados serão salvos ou descarregados da cache.
     */
    void unload();

}
