/*
 * Defines a proxy command whose name, aliases, permission, description, tab-completion words and
 * help lines are all read from a static message table filled when the class loads. The static
 * initializer decrypts a block of text with decryptString and keyBytes, then splits the plaintext
 * into length-prefixed entries. dispatch passes the first argument to one of four sub-commands if
 * the sender may use it; otherwise it prints a version header and runs a default sub-command.
 * tabComplete offers sub-command names and plugin names to the console or to admin users.
 */
package com.evvalia.core.platform.bungee.commands;

import com.evvalia.core.platform.bungee.commands.info.ListSubCommand;
import com.evvalia.core.platform.bungee.commands.info.PluginInfoCommand;
import com.evvalia.core.platform.bungee.commands.info.ReloadSubCommand;
import com.evvalia.core.platform.bungee.commands.info.UpdateCheckCommand;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.bungee.command.BungeeCommand;
import com.evvalia.plugins.platform.bungee.command.BungeeSender;
import com.evvalia.plugins.platform.bungee.command.BungeeSubCommand;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class LeafCommand extends BungeeCommand {
   /**
    * Holds 18 entries that the rest of the class reads by fixed index, so the order of entries in
    * the decrypted text must match those indexes.
    */
   private static String[] messages;
   public static byte[] keyBytes;

   static {
      // This has to run before decryptString is called below, because decryption reads keyBytes.
      initKeyBytes();
      messages = new String[18];
      int i = 0;
      char[] chars = "".toCharArray();

      for (int a = 0; a < 364; a++) {
         chars[a] = (char)((chars[a] - 43488 - 56067 + 27892 - 30517 + 56551 - 61575 + 24232 + 2968 ^ 0x87fb) - 62494
               - 29486 ^ 0x532f);
      }

      char[] decrypted = decryptString(new String(chars), keyBytes).toCharArray();
      // Entries are read until index reaches 223, the end of the packed data.
      int limit = 223;
      int index = 0;

      // each entry is a two-char length prefix followed by its characters
      while (index < limit) {
         char high = decrypted[index++];
         char low = decrypted[index++];
         // The high char holds no bits in the low 16, so the mask clears nothing and the length is
         // high * 65536 + low; for example high 0 and low 12 give an entry of 12 chars.
         int partLength = (high << 16 & ~low) + low;
         char[] part = new char[partLength];

         for (int j = 0; j < partLength; j++) {
            // 2 * (x | y) - (x ^ y) equals x + y
            part[j] = decrypted[2 * (index | j) - (index ^ j)];
         }

         // i counts entries, so the packed data must hold no more than 18 of them or this write
         // goes past the array.
         messages[i++] = new String(part);
         // Moves past this entry's characters to the next two-char length prefix.
         index += partLength;
      }
   }

   /**
    * Builds a password from the key bytes followed by a fixed salt-part, read as UTF-8 text. The
    * Base64 input carries a 16-byte salt, then a 16-byte IV, then the ciphertext. A 256-bit key is
    * derived from the password and salt and used with the IV to decrypt the rest, and the result
    * is returned as UTF-8 text.
    */
   public static String decryptString(String str, byte[] key) {
      try {
         byte[] saltPart = "SALT_PART_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
         byte[] bytesCombined = new byte[key.length + saltPart.length];
         System.arraycopy(key, 0, bytesCombined, 0, key.length);
         System.arraycopy(saltPart, 0, bytesCombined, key.length, saltPart.length);
         // salt and IV precede the encrypted data
         byte[] bytesEncrypted = Base64.getDecoder().decode(str);
         byte[] bytesSalt = Arrays.copyOfRange(bytesEncrypted, 0, 16);
         byte[] bytesIV = Arrays.copyOfRange(bytesEncrypted, 16, 32);
         byte[] bytesEncryptedData = Arrays.copyOfRange(bytesEncrypted, 32, bytesEncrypted.length);
         char[] chars = "".toCharArray();

         for (int a = 0; a < 18; a++) {
            chars[a] = (char)((((chars[a] + 36103 ^ 0xf4b7) - 54200 ^ 0xb79) - 31963 - 39643 ^ 0x9f4b ^ 0x33bc) + 5420
                  + 3484 + 1342 ^ 0xde0f);
         }

         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(chars));
         // 70 iterations and a 256-bit length, so the derived key is 32 bytes.
         PBEKeySpec keySpec = new PBEKeySpec(new String(bytesCombined, StandardCharsets.UTF_8).toCharArray(), bytesSalt, 70, 256);
         byte[] bytesKey = keyFactory.generateSecret(keySpec).getEncoded();
         char[] algorithmChars = "".toCharArray();

         for (int a = 0; a < 3; a++) {
            algorithmChars[a] = (char)((algorithmChars[a] - 52546 + 1507 + 21737 - 44105 - 53514 ^ 0x2ad) + 54894 + 32815
                  + 14673 + 54226 - 14837 + 38583 - 19582);
         }

         SecretKeySpec aesKey = new SecretKeySpec(bytesKey, new String(algorithmChars));
         char[] transformationChars = "".toCharArray();

         for (int a = 0; a < 20; a++) {
            transformationChars[a] = (char)(((transformationChars[a] - 36225 + 34468 + 30922 - 24779 + 32748 - 44848 ^ 0x8370
                  ^ 0x6973 ^ 0xf7b5 ^ 0x1456) - 58007 + 8121 - 44538 ^ 0xc29b) + 55772);
         }

         Cipher cipher = Cipher.getInstance(new String(transformationChars));
         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, aesKey, new IvParameterSpec(bytesIV));
         byte[] bytesDecrypted = cipher.doFinal(bytesEncryptedData);
         return new String(bytesDecrypted, StandardCharsets.UTF_8);
      } catch (Throwable thrown) {
         // Any failure is rethrown unchecked, so a failure during class loading stops the class
         // from initializing.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Fails with a ClassCastException if the sender is not a BungeeSender.
    */
   public boolean onExecute(Object sender, String label, String[] args) {
      return this.dispatch((BungeeSender)sender, label, args);
   }

   /**
    * Depends on the static initializer having filled messages, which the JVM runs before any
    * constructor.
    */
   public LeafCommand() {
      super(messages[2], messages[3], Arrays.asList(messages[8], messages[4]));
      this.console = true;
      this.setPermission(messages[0]);
      this.setDescription(messages[16]);
      this.setSubCommands(new BungeeSubCommand[]{new PluginInfoCommand(), new ReloadSubCommand(), new ListSubCommand(), new UpdateCheckCommand()});
   }

   public List tabComplete() {
      BungeeSender sender = this.getSender();
      String[] args = this.getArgs();
      List list = new ArrayList<>();
      // && binds tighter than ||, so the console always gets suggestions, and a player gets them
      // only with a cache user that has admin permission.
      if (!sender.isPlayer() || this.getCacheUser() != null && this.getCacheUser().hasAdminPermission()) {
         // One argument suggests the four sub-command names; with two or more, the first argument
         // decides whether plugin names are added.
         if (args.length == 1) {
            list.add(messages[12]);
            list.add(messages[15]);
            list.add(messages[11]);
            list.add(messages[17]);
         } else if (args.length >= 2) {
            if (args[0].equalsIgnoreCase(messages[7]) || args[0].equalsIgnoreCase(messages[14])) {
               list.addAll(PluginLoader.getPlugins().keySet());
            } else if (args[0].equalsIgnoreCase(messages[1])) {
               list.add(messages[10]);
               list.addAll(PluginLoader.getPlugins().keySet());
            }
         }
      }

      return list;
   }

   private static void initKeyBytes() {
      keyBytes = "KEY_BYTES_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
   }

   public boolean dispatch(BungeeSender sender, String label, String[] args) {
      if (args.length >= 1) {
         // Arguments after the first are joined by getArgs and split again on a separator from the
         // table; a single argument gives the sub-command an empty array.
         String[] subCommandArgs = args.length >= 2 ? this.getArgs(args, 1).split(messages[5]) : new String[0];
         BungeeSubCommand subCommand = this.getSubCommand(args[0]);
         // A null or empty permission leaves the sub-command open to every sender.
         if (subCommand != null && (subCommand.getPermission() == null || subCommand.getPermission().isEmpty() || sender.hasPermission(subCommand.getPermission()))) {
            subCommand.execute(sender.getCommandSender(), subCommandArgs);
            // Returns false after a sub-command runs and true after the fallback help below.
            return false;
         }
      }

      char[] chars = "".toCharArray();

      for (int a = 0; a < 0; a++) {
         chars[a] = (char)(chars[a] + 5346 - 65218 - 27717 + 4263 + 31177 - 3951 - 51730 + 10004 + 38870 + 58231 - 51128
               + 43960 ^ 0xe77c ^ 0xcfd);
      }

      sender.sendMessage(new String(chars));
      // The first line joins a label with this plugin's version, and each line is centered before
      // sending.
      Arrays.asList(messages[6] + this.getPluginLoader().getVersion(), messages[13]).forEach(line -> {
         sender.sendMessage(StringUtils.getCentralize(line));
      });
      // With no usable sub-command, a fixed sub-command from the table runs with no arguments.
      this.getSubCommand(messages[9]).execute(sender.getCommandSender(), new String[0]);
      return true;
   }

   /**
    * Generic erasure makes this cast unchecked, so a checked Throwable leaves without being
    * declared; the RuntimeException return type lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
