// Stand-in for the ItemsAdder API (not served here): only the members this project uses.
package dev.lone.itemsadder.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.inventory.ItemStack;

public class CustomStack {
    private static final Map<String, CustomStack> REGISTRY = new ConcurrentHashMap<>();

    private final String namespacedId;
    private final ItemStack itemStack;

    /** Creating a custom item puts it in the registry under its namespaced id, as ItemsAdder's loading does. */
    public CustomStack(String namespacedId, ItemStack itemStack) {
        this.namespacedId = namespacedId;
        this.itemStack = itemStack;
        REGISTRY.put(namespacedId, this);
    }

    public static boolean isInRegistry(String namespacedId) {
        return REGISTRY.containsKey(namespacedId);
    }

    public static CustomStack getInstance(String namespacedId) {
        return REGISTRY.get(namespacedId);
    }

    public ItemStack getItemStack() {
        return itemStack;
    }
}
