package com.evvalia.plugins.cache;

/**
 * Interface para manipulação de uma cache associada a um jogador específico.
 *
 * @param <T> O tipo de dado que a cache contém.
 */
public interface ICachePlayerConstructor<T> extends ICacheConstructor {

    /**
     * Retorna o jogador associado à cache.
     *
     * @return O jogador associado.
     */
    T getPlayer();

    /**
     * Retorna o usuário associado à cache, encapsulando os dados e operações relacionados a este usuário.
     *
     * @return O usuário associado à cache.
     */
    CacheConstructor getCacheUser();
}
