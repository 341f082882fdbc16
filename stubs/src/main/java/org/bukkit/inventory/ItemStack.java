// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.inventory;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

// Serializable so that BukkitObjectOutputStream can write it; the meta is not kept.
public class ItemStack implements java.io.Serializable {
    private Material type;
    private int amount;
    private short durability;
    private transient ItemMeta meta;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public ItemStack(Material type, int amount, short durability) {
        this(type, amount);
        this.durability = durability;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.durability = durability;
        copy.meta = meta;
        copy.enchantments.putAll(enchantments);
        return copy;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    public short getDurability() {
        return durability;
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    public void addUnsafeEnchantments(Map<Enchantment, Integer> enchantments) {
        this.enchantments.putAll(enchantments);
    }

    // A meta that keeps what is set on it, read back by the getter of the same name (a skull's
    // meta for every type, as only skulls need more than the plain one).
    public ItemMeta getItemMeta() {
        if (meta == null) {
            Map<String, Object> values = new HashMap<>();
            meta = (ItemMeta) Proxy.newProxyInstance(ItemMeta.class.getClassLoader(), new Class<?>[]{SkullMeta.class}, (proxy, method, args) -> {
                String name = method.getName();
                if (name.startsWith("set") || name.startsWith("add")) {
                    values.put(name.substring(3), args[0]);
                    return method.getReturnType() == boolean.class ? true : null;
                }
                if (name.equals("equals")) return proxy == args[0];
                if (name.equals("hashCode")) return System.identityHashCode(proxy);
                if (name.equals("toString")) return values.toString();
                Object value = values.get(name.replaceFirst("^(get|has)", ""));
                return method.getReturnType() == boolean.class ? value != null : value;
            });
        }
        return meta;
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }
}
