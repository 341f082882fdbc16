package com.evvalia.plugins.cache;

import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Classe base para a construção de caches específicos, permitindo carregar,
 * descarregar e gerenciar elementos na cache.
 */
public abstract class CacheConstructor {

    /**
     * Holds at most one cache per concrete class, keyed by the class of the inserted object.
     */
    private final Cache<Class<?>, Object> caches;

    public CacheConstructor() {
        this.caches = Caffeine.newBuilder().build();
    }

    /**
     * Este método deve ser sobrescrito para definir como a cache será carregada.
     * Pode incluir inserção de elementos a partir de um banco de dados, arquivos, etc.
     */
    public abstract void load();

    /**
     * Este método deve ser sobrescrito para definir como a cache será descarregada.
     * Pode incluir persistência de dados ou limpeza de recursos.
     */
    public abstract void unload();

    /**
     * Retorna o tamanho estimado da cache.
     *
     * @return O tamanho estimado da cache.
     */
    public int cachesEstimatedSize() {
        return (int) caches.estimatedSize();
    }

    /**
     * Retorna a instância da cache associada a uma classe específica.
     *
     * @param key A classe associada à cache.
     * @param <T> O tipo da classe associada à cache.
     * @return A instância da cache, se presente.
     */
    @SuppressWarnings("unchecked")
    public <T> T getCache(Class<T> key) {
        // Returns null when no cache is stored under the key. The unchecked cast fails only at the
        // caller.
        return (T) caches.getIfPresent(key);
    }

    /**
     * Verifica se existe uma cache associada a uma classe específica.
     *
     * @param key A classe associada à cache.
     * @return true se a cache existir, false caso contrário.
     */
    public boolean hasCache(Class<?> key) {
        return caches.asMap().containsKey(key);
    }

    /**
     * Retorna todas as caches gerenciadas por esta instância.
     *
     * @return Um mapa contendo todas as caches.
     */
    public Cache<Class<?>, Object> getCaches() {
        return caches;
    }

    /**
     * Insere uma nova cache para ser gerenciada e chama seu método de carregamento.
     *
     * @param cache A cache a ser inserida.
     */
    public void insertCache(ICacheConstructor cache) {
        // The key is the runtime class, so a second instance of the same class replaces the first
        // without unloading it. load() runs after the cache is stored.
        caches.put(cache.getClass(), cache);
        cache.load();
    }

    /**
     * Remove uma cache gerenciada, chamando seu método de descarregamento.
     *
     * @param key A classe associada à cache a ser removida.
     */
    @SuppressWarnings("unchecked")
    public void removeCache(Class<?> key) {
        // Throws NullPointerException if nothing is stored under the key. unload() runs before the
        // entry is removed.
        ICacheConstructor cache = (ICacheConstructor) getCache(key);
        cache.unload();
        caches.invalidate(key);
    }

    /**
     * Descarrega todas as caches gerenciadas por esta instância.
     */
    public void unloadCaches() {
        List<Class<?>> cacheKeys = new ArrayList<>(caches.asMap().keySet());
        // Each call starts a new pool sized to the processor count, and unloads run in parallel.
        // Implementations must tolerate concurrent unload() calls.
        ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

        for (Class<?> cacheKey : cacheKeys) {
            executor.submit(() -> {
                @SuppressWarnings("unchecked")
                ICacheConstructor cache = getCache((Class<ICacheConstructor>) cacheKey);
                if (cache != null) {
                    try {
                        cache.unload();
                    } catch (RuntimeException e) {
                        System.err.println("Erro ao descarregar o cache " + cacheKey.getName() + ": " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }

        executor.shutdown();
        try {
            // Waits up to one minute. Tasks still running after that are left running, and this
            // method returns anyway.
            executor.awaitTermination(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            System.err.println("Erro ao aguardar a conclusão das tarefas de descarregamento do cache: " + e.getMessage());
        }

        // Entries are not invalidated here. The caches stay registered after they have been
        // unloaded.
        caches.cleanUp();
    }

}
