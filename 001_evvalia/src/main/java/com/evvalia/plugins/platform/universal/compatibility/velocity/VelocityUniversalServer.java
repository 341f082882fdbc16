/*
 * Adapts a Velocity ProxyServer to the IUniversalServer interface by looking up players, wrapping
 * them as VelocityUniversalPlayer, substituting the online player count into text and dispatching
 * console commands. The string tokens that applyPlaceholders replaces are kept AES-encrypted and
 * are decrypted by decrypt on first use. Decrypted strings and the derived key are cached in
 * static fields, so the key derivation runs only on the first decryption.
 */
package com.evvalia.plugins.platform.universal.compatibility.velocity;

import com.evvalia.plugins.platform.universal.IUniversalServer;
import com.evvalia.plugins.platform.universal.compatibility.velocity.player.VelocityUniversalPlayer;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class VelocityUniversalServer implements IUniversalServer {
  private final ProxyServer proxyServer;

  public VelocityUniversalServer(ProxyServer proxyServer) {
    this.proxyServer = proxyServer;
  }

  public UniversalPlayer<?> getPlayer(UUID uuid) {
    // The proxy's Optional lookup is mapped through UniversalPlayer.of, so this returns null
    // rather than an empty Optional when no such player is online.
    return proxyServer.getPlayer(uuid).map(UniversalPlayer::of).orElse(null);
  }

  public UniversalPlayer<?> getPlayer(String name) {
    return proxyServer.getPlayer(name).map(UniversalPlayer::of).orElse(null);
  }

  public UniversalPlayer<?> buildUniversalPlayer(Object platformPlayer) {
    if (platformPlayer == null) return null;
    // Any non-null argument that is not a Velocity Player fails here with a ClassCastException.
    return new VelocityUniversalPlayer((Player) platformPlayer, proxyServer);
  }

  @Override
  public List<UniversalPlayer<?>> getPlayers() {
    List<UniversalPlayer<?>> players = new ArrayList<>();
    for (Player player : proxyServer.getAllPlayers()) {
      // A new wrapper is created for each online player on every call, so the returned list is a
      // snapshot of the players online at that moment.
      players.add(new VelocityUniversalPlayer(player, proxyServer));
    }
    return players;
  }

  @Override
  public String applyPlaceholders(String string) {
    if (string == null || string.isEmpty()) return "";
    // The count is computed once, so all three tokens receive the same value.
    String online = String.valueOf(proxyServer.getAllPlayers().size());
    // The fixed indices 0, 1 and 2 select cache slots, so each token is decrypted only once per
    // class load.
    return string.replace((String) decrypt(new Object[]{holder, 0, "kBsxeU5PO88KSupoHV7l68+G7FbVb9B09etZLvgxz2w="}), online)
      .replace((String) decrypt(new Object[]{holder, 1, "k/HWK1Dt7xDhXPF6ycTVelxotkseKoJuZK8LRLc3j3Y="}), online)
      .replace((String) decrypt(new Object[]{holder, 2, "UexACaZZsUvrVMF22mTiWVuUwomBDfssal4DqEmcBIM="}), online);
  }

  @Override
  public void runConsoleCommands(List<String> commands) {
    if (commands == null || commands.isEmpty()) return;
    for (String command : commands) {
      // executeAsync does not wait for completion, so commands are submitted in list order but may
      // finish in any order.
      proxyServer.getCommandManager().executeAsync(proxyServer.getConsoleCommandSource(), command);
    }
  }

  private static Object aesKey;

  private static Object holder;

  // Decrypts and caches a string constant; args are {holder, cache index, Base64 of IV + ciphertext}
  public static Object decrypt(Object[] args) {
    try {
      int index = (Integer) args[1];
      String encryptedText = (String) args[2];
      Object obj = args[0];
      // The cache is created lazily with three slots, which match the indices used by
      // applyPlaceholders.
      if (cache == null) {
        cache = new Object[3];
      }
      Object cached = cache[index];
      if (cached == null) {
        // Initialize holder on first call
        if (obj == null) {
          // On the first call the static holder is still null, so it is created here and kept for
          // later calls.
          obj = new Object[1];
          holder = obj;
          ((Object[]) obj)[0] = "PASSWORD_PART_1_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
        }
        byte[] baseKey = (byte[]) ((Object[]) obj)[0];
        // Initialize AES key on first call
        if (aesKey == null) {
          byte[] key1 = "PASSWORD_PART_2_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
          byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

          // Combine keys
          byte[] combinedKey = new byte[baseKey.length + key1.length];
          System.arraycopy(baseKey, 0, combinedKey, 0, baseKey.length);
          System.arraycopy(key1, 0, combinedKey, baseKey.length, key1.length);

          // Generate AES key using PBKDF2
          SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
          // PBKDF2 with 20 iterations and a 256-bit output produces a 32-byte AES key from the
          // joined key parts.
          KeySpec spec = new PBEKeySpec(new String(combinedKey, StandardCharsets.UTF_8).toCharArray(), salt, 20, 256);
          byte[] aesKeyBytes = factory.generateSecret(spec).getEncoded();
          aesKey = new SecretKeySpec(aesKeyBytes, "AES");
        }

        // Decode the Base64 encoded encrypted text
        byte[] combined = Base64.getDecoder().decode(encryptedText);
        // Extract IV and encrypted content
        byte[] iv = Arrays.copyOfRange(combined, 0, 16);
        // The first 16 bytes (one AES block) are the IV. For example, a 44-character Base64 input
        // decodes to 32 bytes, leaving 16 bytes, or one block, of ciphertext.
        byte[] ciphertext = Arrays.copyOfRange(combined, 16, combined.length);
        // Initialize cipher
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // A wrong key or corrupt padding makes doFinal throw, and the exception reaches callers
        // unchecked through sneakyThrow.
        cipher.init(Cipher.DECRYPT_MODE, (SecretKey) aesKey, new IvParameterSpec(iv));
        // Decrypt the content
        byte[] decryptedBytes = cipher.doFinal(ciphertext);
        cached = new String(decryptedBytes, StandardCharsets.UTF_8);
        // Store in cache
        cache[index] = cached;
      }
      return cached;
    } catch (Throwable e) { throw sneakyThrow(e);}
  }

  private static Object[] cache;

  /**
   * The unchecked cast lets checked exceptions propagate without being declared. The return type
   * only lets callers write "throw sneakyThrow(e)".
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {throw (T) t;}

}
