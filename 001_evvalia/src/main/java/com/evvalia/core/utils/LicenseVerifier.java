/*
 * Checks a license by sending an HTTP request to an address built from encrypted string constants,
 * treating status 200 as success and trying up to three times. Every constant passes through
 * decrypt, which derives one AES key on first use and caches each plaintext by index in a 13-slot
 * array shared by all calls. verify caches its outcome in two static flags, while
 * verifyRemote(false) checks again without reading or changing them.
 */
package com.evvalia.core.utils;

import com.evvalia.plugins.PluginLoader;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class LicenseVerifier {

	private static boolean verified = false;
	private static boolean checked = false;

	/**
	 * Joins the decrypted pieces in cache slots 0 to 2 into the base address; verifyRemote appends
	 * the pieces from slots 3 and 4.
	 */
	public static String getApiUrl() {
		return (String) decrypt(new Object[]{keyHolder, 0, "9Bfk+YAjgVbIv/NZFHP6iLnYwrHy8IAi+41FKrzqYY0="})
				+ (String) decrypt(new Object[]{keyHolder, 1, "gyZHXhGJqma6SgY3jIMSV/frjKF4HmrSV5CNmV1DTrg="})
				+ (String) decrypt(new Object[]{keyHolder, 2, "uHhWFwxhC618bbSk/TEXouQVZ5fiOql876aGkvi5P7I="});
	}

	public static boolean verify() {
		return verifyRemote(true);
	}

	public static boolean verifyRemote(boolean executed) {
		// When executed is set, the result is computed once and cached
		if(executed) {
			if(checked) {
				return verified;
			}
			// checked is set before any network work, so a first check that fails is never
			// repeated through verify, and verified stays false.
			checked = true;
		}

		String licenseUrl = getApiUrl() + ((String) decrypt(new Object[]{keyHolder, 3,
				"PGUDHdJbjVGNC59paLd3oGYzLsMVMNWLguNE97d7fIqZwIqZvQ678jaStRDO7wMgaiJGIG9nEsnz2EFu4wn99Q=="})
				+ (String) decrypt(new Object[]{keyHolder, 4, "gxlWB3bQpypfAwY5vPvPMwGqPHiWaBZkKJw79ahbxK0="}));
		// With 3 attempts and a 1000 ms base, the waits are 1000 ms after attempt 1 and 2000 ms
		// after attempt 2, with no wait after the last.
		int retries = 3;
		int retryDelayMs = 1000;
		var logger = PluginLoader.getCore().getLoggingProvider();

		for(int attempt = 1; attempt <= retries; attempt++) {
			HttpURLConnection conn = null;
			try {
				var url = new URL(licenseUrl);
				conn = (HttpURLConnection) url.openConnection();
				// The request method, header name and header value all come from decrypted slots 5
				// to 7.
				conn.setRequestMethod((String) decrypt(new Object[]{keyHolder, 5,
						"4e0ajge4DA4SLY3A50152JFuP5I2YQTMMKeHdXj6Hts="}));
				// Each attempt can block up to 20 seconds to connect and up to 20 more to read.
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				conn.setRequestProperty((String) decrypt(new Object[]{keyHolder, 6,
						"fJGjYozq9+MkQ2CB5y5o60mEl5eKJWPyJ/C88xJsq6U="}),
						(String) decrypt(new Object[]{keyHolder, 7, "+BCr7Zdch50ORbI3zoCWuCpxVzIB+pYQeltOdMCYZzI="}));

				int code = conn.getResponseCode();
				// Only status 200 counts as success; any other code is logged with the code and
				// moves on to the next attempt instead of failing at once.
				if(code == 200) {
					if(executed) {
						verified = true;
					}
					return true;
				} else {
					logger.warn((String) decrypt(new Object[]{keyHolder, 8,
							"skGxTteh/qerbJnOLWq9Mu6zmJr3oI0EaQPa91ZUN67doyC4QCmIDZfwM7/ibih7"})
							+ (String) decrypt(new Object[]{keyHolder, 9,
							"tcZSuOsJ/lIgEKF9MQ2/weW6o/UZpjeiAzHSyeLs2dk="}) + code);
				}
			} catch(Exception e1) {
				// Any exception, including one thrown by decrypt, is logged with the attempt
				// number and the retry total, and then the loop continues.
				logger.error((String) decrypt(new Object[]{keyHolder, 10,
						"+pPiPhWxC7U5jq9StOwhoG2/mt7KY9Y788xpFklj4VPgs3C8Oausvx1nLp3IO0aV"})
						+ (String) decrypt(new Object[]{keyHolder, 11,
						"Q4ugJ8ZDTHHy8Z4CCNgYS2a2xi17L6u4aOAXoWz9XKA="}) + attempt
						+ (String) decrypt(new Object[]{keyHolder, 12,
						"FFTe/OoTc54wk8PcTqQ7PFUyEh1cardbEwB48X58yFw="}) + retries);
			} finally {
				// Disconnect runs on every path, including the early return on success.
				if(conn != null) conn.disconnect();
			}

			if(attempt < retries) {
				try {
					// An interrupt during this wait is swallowed, and the next attempt starts at
					// once.
					Thread.sleep(retryDelayMs * attempt);
				} catch(InterruptedException ignored) {
				}
			}
		}

		// Reached only after every attempt fails; only cached calls record the failure.
		if(executed) {
			verified = false;
		}
		return false;
	}

	/**
	 * decrypted holds plaintexts by index, aesKey the derived key and keyHolder the first password
	 * part; all three start null and are filled lazily by decrypt.
	 */
	private static Object[] decrypted;
	private static Object aesKey;
	private static Object[] keyHolder;

	// Decrypts the string at the given index and caches the result
	public static Object decrypt(Object[] args) {
		try {
			// args holds the key holder, the slot index and the Base64 text, and the index must be
			// 0 to 12 to fit the cache.
			int idx = (Integer) args[1];
			String ciphertext = (String) args[2];
			Object holder = args[0];
			Object[] cache = decrypted;
			if(cache == null) {
				cache = new Object[13];
				decrypted = cache;
			}
			Object value = cache[idx];
			if(value == null) {
				Object[] parts = (Object[]) holder;
				// Callers pass keyHolder itself, so it is null only on the first call, which then
				// creates and stores it.
				if(parts == null) {
					parts = new Object[1];
					keyHolder = parts;
					// first part of the PBKDF2 password
					parts[0] = new byte[] {
						0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					};
				}
				byte[] firstPart = (byte[]) parts[0];
				if(aesKey == null) {
					// second part of the PBKDF2 password
					byte[] encodedData = new byte[] {
						0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					};
					// The password is the 16-byte first part followed by the 32-byte second part,
					// 48 bytes read as UTF-8 text.
					var keyBytes = new byte[firstPart.length + encodedData.length];
					System.arraycopy(firstPart, 0, keyBytes, 0, firstPart.length);
					System.arraycopy(encodedData, 0, keyBytes, firstPart.length, encodedData.length);

					var factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
					var salt = new byte[] {
						0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					};
					// PBKDF2 with HMAC-SHA1, 7 iterations and a 256-bit length yields a 32-byte
					// AES key, built once and reused for every slot.
					var spec = new PBEKeySpec(new String(keyBytes, StandardCharsets.UTF_8).toCharArray(), salt, 7, 256);
					var tmp = factory.generateSecret(spec);
					var key = tmp.getEncoded();
					aesKey = new SecretKeySpec(key, "AES");
				}

				// The decoded bytes hold a 16-byte IV followed by the CBC ciphertext.
				byte[] decoded = Base64.getDecoder().decode(ciphertext);
				var iv = Arrays.copyOfRange(decoded, 0, 16);
				var data = Arrays.copyOfRange(decoded, 16, decoded.length);

				var cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, (SecretKey) aesKey, new IvParameterSpec(iv));
				value = new String(cipher.doFinal(data), StandardCharsets.UTF_8);
				decrypted[idx] = value;
			}
			return value;
		} catch(Throwable thrown) {
			// Checked crypto exceptions leave unchanged, with no throws clause.
			throw rethrow(thrown);
		}
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked throwable escape undeclared; the RuntimeException
		// return type lets callers write throw rethrow(...) so the compiler sees the path end.
		throw (T) thrown;
	}

}
