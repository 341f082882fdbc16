package com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.objects;

/**
 * Two values kept together; neither can be changed after construction.
 */
public class Pair<K, V> {
    private final K key;
    private final V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
