/*
 * Decides whether a newer product version exists and logs one notice per new version. Every log
 * fragment and the logger name come from decrypt, which derives one AES key with PBKDF2 from two
 * byte parts and a salt, decrypts Base64 text, and caches each result by index. The static state,
 * key and cache are shared by all instances and are built on the first decrypt call, which the
 * constructor makes.
 */
package com.evvalia.core.utils.crypto2;

import com.evvalia.core.utils.ProductLicense;
import com.evvalia.core.utils.updater.AbstractPluginUpdater;
import com.evvalia.core.utils.licensing.PlatformManager;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class UpdateChecker extends AbstractPluginUpdater {
	private PluginLoader<?> pluginLoader;

	private PlatformManager config;

	public UpdateChecker(PluginLoader<?> pluginLoader) {
		super(pluginLoader);
		this.pluginLoader = pluginLoader;

		this.config = PlatformManager.getCurrentInstance();
		// State is null on the first call ever, so decrypt creates it; later calls reuse it along
		// with the cached key.
		this.lastUpdate = (String) decrypt(new Object[]{state, 0, "S8Q6jPRbbuDRnIh/s7xFwmQcsnlpLNRAs/tDFmgeQx4="});

	}

	@Override
	public boolean update() {
		if (config == null) {
			config = PlatformManager.getCurrentInstance();	
		}

		ProductLicense product = (ProductLicense)pluginLoader.getProduct();
		if (product == null) {
			return false;
		}
		// The version is refreshed before comparing, so a check sees the product's latest reported
		// version.
		product.refreshVersion();
		if (product.matchesVersion(pluginLoader.getVersion())) {
			return false;
		}

		// The stored version stops the same notice from being logged twice; letter case is
		// ignored, so "1.2A" matches "1.2a".
		if (product.getVersion().equalsIgnoreCase(lastUpdate)) {
			return false;
		}

		// This is stored before logging, so the next call with an unchanged product version
		// returns false at the earlier check.
		lastUpdate = product.getVersion();
		getLoggingProvider().info((String) decrypt(new Object[]{state, 1, "AvD53T8snr69FNj1X0XxdrIr4y3V+kie4XQ/Y1soNhE="})+lastUpdate+((String) decrypt(new Object[]{state, 2, "tiHwD9bEz6TyE0C/qHMVAfRItgzmivyCASmF2jh5KBOjFs4qg3eXg1koPEcPiJEiDQr0WAfrYgdUVf5huaHU3Q=="})+(String) decrypt(new Object[]{state, 3, "iUT03CRaJAzpupgU6WR9Zv3rMNxQHmVyWGzlhE6qp74="})) + pluginLoader.getVersion()+(String) decrypt(new Object[]{state, 4, "L00y+azrW9YBylYwjJEqZpx/XF9Zyf2lwdiG0M7EjiQ="})+lastUpdate+(String) decrypt(new Object[]{state, 5, "kfrkWqtJaULP/zkynNZaT1SrODnf//8eunwCxUl4iuA="}));
		return true;
	}

	@Override
	public LoggingProvider getLoggingProvider() {
		return ((PluginLoader<?>)this.getPluginLoader()).getLoggingProvider((String) decrypt(new Object[]{state, 6, "q9TDIY+HUQuy3MHXunRPHNN7XbUF0nFsOTxXy+U68bY="}));
	}

	private static Object cipherKey;
	/**
	 * There are seven slots for indices 0 to 6; a higher index throws
	 * ArrayIndexOutOfBoundsException, which is rethrown unchanged.
	 */
	private static Object[] strings;
	private static Object[] state;

	/**
	 * Decrypts and caches an AES-encrypted string.
	 * args[0] is the key state (null on first use), args[1] the cache index,
	 * args[2] the Base64 text holding the 16-byte IV followed by the cipher text.
	 */
	public static Object decrypt(Object[] args) {
		try {
			int index = (int) args[1];
			String encodedText = (String) args[2];

			if (strings == null) {
				strings = new Object[7];
			}

			// A slot is filled only after decryption succeeds, so a failed index is tried again on
			// its next call.
			if (strings[index] == null) {
				Object[] currentState = (Object[]) args[0];
				if (currentState == null) {
					currentState = new Object[1];
					state = currentState;
					// first part of the key derivation password
					byte[] _part1 = "PASSWORD_PART_1_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

					currentState[0] = _part1;
				}

				byte[] part1 = (byte[]) currentState[0];

				// The key is derived once per class and is reused for every later index.
				if (cipherKey == null) {
					// second part of the key derivation password
					byte[] part2 = "PASSWORD_PART_2_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

					byte[] combined = new byte[part1.length + part2.length];
					System.arraycopy(part1, 0, combined, 0, part1.length);
					System.arraycopy(part2, 0, combined, part1.length, part2.length);

					SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
					PBEKeySpec password = new PBEKeySpec(new String(combined, StandardCharsets.UTF_8).toCharArray(),
							"SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), 4, 256);
					cipherKey = new SecretKeySpec(factory.generateSecret(password).getEncoded(), "AES");
				}

				byte[] combinedData = Base64.getDecoder().decode(encodedText);
				// The first 16 bytes are the IV, matching the AES block size; everything after
				// them is cipher text.
				byte[] iv = Arrays.copyOfRange(combinedData, 0, 16);
				byte[] ciphertext = Arrays.copyOfRange(combinedData, 16, combinedData.length);

				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, (SecretKey) cipherKey, new IvParameterSpec(iv));

				// doFinal strips the PKCS5 padding; a wrong key or corrupt data throws, and the
				// exception reaches the caller through rethrow.
				byte[] decrypted = cipher.doFinal(ciphertext);
				strings[index] = new String(decrypted, StandardCharsets.UTF_8);
			}
			return strings[index];
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * The unchecked cast lets checked exceptions pass through without wrapping. The return type
	 * only allows callers to write "throw rethrow(t)"; the method never returns.
	 */
	private static <T extends Throwable>RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
