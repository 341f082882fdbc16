/*
 * Loads a plugin package's classes into a BungeeCord proxy. Each class from the plugin class
 * loader that passes a name filter is registered either as an event listener or as a command, and
 * commands can first be adjusted from the plugin config. Config key suffixes and filter text come
 * from the string table, which the static initializer fills once when the class loads. loadPackage
 * logs each failing class and goes on to the next, while load rethrows any error unchecked.
 */
package com.evvalia.core.utils.config2;

import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.PluginPackageLoader;
import com.evvalia.plugins.platform.bungee.command.BungeeCommand;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Listener;

public class BungeePackageLoader extends PluginPackageLoader {
	public static int unusedCounter;
	public static boolean unusedFlag;

	public BungeePackageLoader(PluginLoader loader, Object bootStrap) {
		super(loader, bootStrap);
	}

	public void loadPackage(String fileName) {
		PluginLoader loader = getPluginLoader();
		// The double cast through a raw List only changes the static type, so the loop can take
		// each element as a Class.
		List<Class> classes = (List<Class>) (List) loader.getPluginClassLoader().getClasses(fileName);
		for (Class aClass : classes) {
			try {
				// A class whose name contains this table entry is skipped and never reaches load.
				if(aClass.getName().contains(strings[2])) continue;
				load(aClass);
			} catch (Exception exception) {
				loader.getLoggingProvider().severe(strings[15] + aClass.getSimpleName() + strings[0] + exception);
			}
		}
	}

	@Override
	public void load(Class aClass) {
		try {
			ConfigurablePlugin pluginLoader = (ConfigurablePlugin) getPluginLoader();
			PluginConfig config = getConfig();
			// A listener is created with its no-arg constructor. Classes named with the other
			// entry are left out, and so is the loader bootstrap class itself.
			if (!aClass.getName().contains(strings[20]) && Listener.class.isAssignableFrom(aClass) && !aClass.getName().equalsIgnoreCase(pluginLoader.getLoaderBootstrap().getName())) {
				ProxyServer.getInstance().getPluginManager().registerListener(pluginLoader.getBungeePlugin(), (Listener) aClass.newInstance());
			} else if (BungeeCommand.class.isAssignableFrom(aClass) && !aClass.getSimpleName().equals(strings[8])) {
				BungeeCommand cmd = (BungeeCommand) aClass.newInstance();
				// Config overrides apply only when the config holds this command's key. Otherwise
				// the command registers with its own defaults.
				if (config != null && config.contains(cmd.getId() + strings[17])) {
					// A false value returns before registration, so the command is neither
					// registered with the proxy nor added to the loader's list.
					if (!config.getBoolean(cmd.getId() + strings[14])) return;
					if (!cmd.getId().equalsIgnoreCase(config.getString(cmd.getId() + strings[4]))) {
						// When the configured value differs from the id, a declared field of
						// Command is overwritten by reflection with the value from the config.
						Field field = Command.class.getDeclaredField(strings[12]);
						field.setAccessible(true);
						field.set(cmd, config.getString(cmd.getId() + strings[11]));
					}
					if (config.contains(cmd.getId() + strings[3])) {
						if (config.getString(cmd.getId() + strings[19]) != null) cmd.setUsage(config.getString(cmd.getId() + strings[16]));
						else if (cmd.getUsage().isEmpty()) cmd.setUsage("");
					}
					// The permission field is filled from the config only when the command has no
					// permission of its own.
					if (cmd.getPermission() == null && config.contains(cmd.getId() + strings[1]) && config.getString(cmd.getId() + strings[7]) != null) {
						Field field = Command.class.getDeclaredField(strings[13]);
						field.setAccessible(true);
						field.set(cmd, config.getString(cmd.getId() + strings[10]));
					}
					if (!config.getStringList(cmd.getId() + strings[9]).isEmpty()) cmd.setExecute(config.getStringList(cmd.getId() + strings[5]));
				}
				// The command is registered with the proxy first, then tracked in the loader's
				// list, and only then given its loader.
				pluginLoader.getLoggingProvider().debug(strings[18] + cmd.getName() + strings[6]);
				ProxyServer.getInstance().getPluginManager().registerCommand(pluginLoader.getBungeePlugin(), cmd);
				pluginLoader.getCommands().add(cmd);
				cmd.setPluginLoader(pluginLoader);
			}
		} catch (Throwable $ex) {
			throw $sneakyThrow($ex);
		}
	}
	public static byte[] keyBytes;
	private static void initKeyBytes() {
		// placeholder key material
		keyBytes = new byte[16];
	}

	/**
	 * Decodes the Base64 input and splits it: bytes 0 to 15 are the salt, bytes 16 to 31 the IV,
	 * and the rest is ciphertext. A 48-byte payload therefore leaves 16 bytes of ciphertext.
	 */
	public static String decrypt(String input, byte[] keyBytes) {
		try {
			// 1. Extra bytes appended to keyBytes (placeholder key material)
			byte[] extra = new byte[32];

			// 2. Combine keyBytes and extra
			byte[] combined = new byte[keyBytes.length + extra.length];
			// With the 16 bytes from initKeyBytes, the combined password material is 48 bytes
			// long: the key first, then the 32 extra bytes.
			System.arraycopy(keyBytes, 0, combined, 0, keyBytes.length);
			System.arraycopy(extra, 0, combined, keyBytes.length, extra.length);

			// 3. Decode Base64
			byte[] decoded = Base64.getDecoder().decode(input);
			byte[] salt = Arrays.copyOfRange(decoded, 0, 16);
			byte[] iv = Arrays.copyOfRange(decoded, 16, 32);
			byte[] encrypted = Arrays.copyOfRange(decoded, 32, decoded.length);

			// 4. Derive the key from the combined bytes
			char[] factoryNameChars = "".toCharArray();
			for (int i = 0; i < 18; i++) {
				factoryNameChars[i] = (char) (((factoryNameChars[i] ^ 0x9130) + 28641 - 10132 + 42052 - 13783 + 44647 ^ 0x6907) - 34905 - 7818
						^ 0xaddb ^ 0x963b);
			}
			SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(factoryNameChars));
			// The combined bytes are read as UTF-8 to form the password, and the key is derived
			// with 38 iterations to 256 bits.
			PBEKeySpec spec = new PBEKeySpec(new String(combined, StandardCharsets.UTF_8).toCharArray(), salt, 38, 256);
			byte[] derivedKeyBytes = factory.generateSecret(spec).getEncoded();

			// 5. Create key spec
			char[] keyAlgorithmChars = "".toCharArray();
			for (int i = 0; i < 3; i++) {
				keyAlgorithmChars[i] = (char) ((((((keyAlgorithmChars[i] ^ 0xf42 ^ 0xdf04) + 63525 ^ 0xf046) + 49318 ^ 0x43cb) + 6795 - 23221
						^ 0xe9d6) - 4182 - 22966 ^ 0x7677) - 28089 - 61530 + 47291);
			}
			SecretKeySpec keySpec = new SecretKeySpec(derivedKeyBytes, new String(keyAlgorithmChars));

			// 6. Decrypt
			char[] transformationChars = "".toCharArray();
			for (int i = 0; i < 20; i++) {
				transformationChars[i] = (char) (((transformationChars[i] + 23712 - 58736 + 50865 + 47857 ^ 0xeb53) + 42787 + 52292 + 23877 ^ 0x260c)
						- 14509 - 54717);
			}
			Cipher cipher = Cipher.getInstance(new String(transformationChars));
			cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
			byte[] decrypted = cipher.doFinal(encrypted);

			return new String(decrypted, StandardCharsets.UTF_8);

		} catch (Throwable $ex) {
			throw $sneakyThrow($ex);
		}
	}

	/**
	 * The generic cast lets checked exceptions leave methods that don't declare them. The return
	 * type lets callers write "throw" so the compiler sees the path end.
	 */
	private static <T extends Throwable> RuntimeException $sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Holds 21 entries, built in the static block and used as config key suffixes, name filters
	 * and log text.
	 */
	private static String[] strings;

	static {
		// keyBytes must be set before the decrypt call below reads it.
		initKeyBytes();
		strings = new String[21];
		int index = 0;
		char[] array = "".toCharArray();
		for (int i = 0; i < 344; i++) {
			array[i] = (char) ((((array[i] + 24928 + 8865 - 37764 ^ 0x5267) - 52713 + 5802 ^ 0x418c) + 57327 + 20304 - 21360
					- 52599 ^ 0x78fa) - 56383);
		}
		char[] chars = decrypt(new String(array), keyBytes).toCharArray();

		// each entry is a two-char length header followed by its characters
		for (int i = 0; i < 210; ) {
			char c = chars[i++];
			char c1 = chars[i++];

			// Shifting c by 16 clears the low bits, so the mask leaves it unchanged and the length
			// is (c<<16)+c1. For example, c=0 and c1=5 gives 5.
			int length = (c << 16 & ~c1) + c1;

			char[] array1 = new char[length];
			for (int k = 0; k < length; ++k) {
				// The expression 2*(i|k)-(i^k) equals i+k, so this copies chars[i] through
				// chars[i+length-1].
				array1[k] = chars[2 * (i | k) - (i ^ k)];
			}
			strings[index++] = new String(array1);
			// The expression (i|length)+(i&length) equals i+length, which moves i past the entry
			// just read.
			i = (i | length) + (i & length);
		}
	}
}
