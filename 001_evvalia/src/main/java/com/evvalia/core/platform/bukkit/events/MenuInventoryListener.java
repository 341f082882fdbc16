/*
 * Routes Bukkit inventory click, close and interact events to the menu that a player's cache marks
 * as open, matching it by the view's title. The title is read directly on server versions up to
 * 1.16; on later versions it comes from a reflective call whose method name is produced at runtime
 * by the AES decryption routine below. That routine derives one AES key via PBKDF2, then decrypts
 * Base64 text and keeps each result in static caches shared across calls. A menu stays matched
 * only until its inventory closes, when the player's current menu is cleared.
 */
package com.evvalia.core.platform.bukkit.events;

import com.evvalia.core.platform.bukkit.cache.CacheUser;
import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;
import com.evvalia.plugins.platform.bukkit.resources.menu.Menu;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.inventory.InventoryView;

public class MenuInventoryListener implements Listener {

    /**
     * Returns null when the view or its title is missing on old versions, or when the reflective
     * lookup or invoke fails on newer ones, so callers must treat null as "no menu".
     */
    public static String getViewTitle(InventoryEvent event) {
        if (BukkitVersion.getCurrentVersion().isLowerOrEqual(BukkitVersion.v1_16)) {
            if ((event.getView() != null) && (event.getView().getTitle() != null)) return event.getView().getTitle();
        } else {
            try {
                InventoryView view = event.getView();
                // The method is looked up on the view's runtime class by a name decrypted from
                // slot 0 of the text cache, and the name is decrypted only on first use.
                Method method = view.getClass().getMethod((String) decrypt(new Object[]{keyPartCache, 0, "1XZK92hH0nzsjnoUoE+fbS90biWMUgA2h/IynDktjcE="}));
                method.setAccessible(true);
                return (String) method.invoke(view);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * HIGHEST priority makes this handler run after handlers of lower priority, so the menu sees
     * the click after their changes.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        CacheUser cache = CacheUser.getCache((Player) event.getWhoClicked());
        if (cache == null) return;
        Menu menu = findActiveMenu(cache, event);
        if (menu != null) menu.click(event);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        Player player = (Player) event.getPlayer();
        // Closes for players who are no longer online are skipped, so no menu callback runs for
        // them.
        if (!player.isOnline()) return;
        CacheUser cache = CacheUser.getCache(player);
        Menu menu = findActiveMenu(cache, event);
        if (menu != null) {
            menu.onClose();
            // Clearing the current menu makes later events for this player match no menu until
            // another is opened.
            cache.openMenu(null);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryInteract(InventoryInteractEvent event) {
        Menu menu = findActiveMenu(CacheUser.getCache((Player) event.getWhoClicked()), event);
        // Both the result and the cancel flag are set, so the interaction is blocked whichever of
        // the two later code checks.
        if ((menu != null) && menu.cancelInteract) {
            event.setResult(Event.Result.DENY);
            event.setCancelled(true);
        }
    }

    private Menu findActiveMenu(CacheUser user, InventoryEvent event) {
        String title = getViewTitle(event);
        if (title == null) return null;
        // A substring match is used, so a view titled "Shop (1/2)" still matches a menu titled
        // "Shop".
        if (user != null && user.getCurrentMenu() != null)
            if (title.contains(user.getCurrentMenu().getTitle())) return user.getCurrentMenu();
        return null;
    }

    /**
     * Lazily built state shared by every decrypt call: the derived AES key, decrypted texts by
     * index, and the first key part.
     */
    private static Object secretKey;
    private static Object[] textCache;
    private static Object[] keyPartCache;

    // Decrypts an AES/CBC encrypted Base64 string (IV in the first 16 bytes) and caches it by index.
    public static Object decrypt(Object[] args) {
        try {
            int index = (Integer) args[1];
            java.lang.String input = (String) args[2];
            Object[] cache = (Object[]) args[0];
            Object[] texts = textCache;
            if (texts == null) {
                texts = new Object[1];
                textCache = texts;
            }
            Object text = texts[index];
            if (text == null) {
                // With a null key-part array, a new one is created and stored so later calls can
                // pass it.
                Object[] keyParts = (Object[]) cache;
                if (keyParts == null) {
                    keyParts = new Object[1];
                    keyPartCache = keyParts;
                    keyParts[0] = "PLACEHOLDER_KEY1".getBytes(StandardCharsets.UTF_8);
                }
                byte[] keyStart = (byte[]) keyParts[0];
                // The key is derived only once; every later decryption reuses it.
                if (secretKey == null) {
                    byte[] keyEnd = "PLACEHOLDER_KEY_PART_TWO_32BYTES".getBytes(StandardCharsets.UTF_8);
                    // Since ~n equals -n-1, the length works out to keyStart.length +
                    // keyEnd.length; for 16 and 32 bytes it is 16 - (-33) - 1 = 48.
                    byte[] password = new byte[keyStart.length - ~keyEnd.length - 1];
                    System.arraycopy(keyStart, 0, password, 0, keyStart.length);
                    System.arraycopy(keyEnd, 0, password, keyStart.length, keyEnd.length);
                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    byte[] salt = "PLACEHOLDER_SALT".getBytes(StandardCharsets.UTF_8);
                    KeySpec spec = new PBEKeySpec(new String(password, StandardCharsets.UTF_8).toCharArray(), salt, 4, 256);
                    secretKey = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
                }
                byte[] data = Base64.getDecoder().decode(input);
                // The first 16 bytes are the IV and the rest is ciphertext, so input must decode
                // to at least 16 bytes.
                byte[] iv = Arrays.copyOfRange(data, 0, 16);
                byte[] cipherText = Arrays.copyOfRange(data, 16, data.length);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Mode 2 is Cipher.DECRYPT_MODE.
                cipher.init(2, (SecretKey) secretKey, new IvParameterSpec(iv));
                text = new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
                textCache[index] = text;
                return text;
            }
            return text;
        } catch (Throwable t) {
            // Any checked or unchecked failure leaves through rethrow unchanged, without being
            // wrapped.
            throw rethrow(t);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates; the
        // RuntimeException return type lets callers write throw rethrow(t).
        throw (T) t;
    }
}
