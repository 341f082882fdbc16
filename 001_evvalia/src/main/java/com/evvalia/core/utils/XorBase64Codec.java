/*
 * Encodes text by XORing each character with a repeating key and Base64-encoding the resulting
 * bytes in the platform default charset; decode2 undoes the two steps in reverse order.
 */
package com.evvalia.core.utils;

import java.util.Base64;

public class XorBase64Codec {

    private final String key;

    public XorBase64Codec(String key) {
        this.key = key;
    }

    /**
     * Returns true only when the standard Base64 decoder accepts the whole string; the decoded
     * bytes are discarded.
     */
    public boolean isBase64(String str) {
        try {
            Base64.getDecoder().decode(str);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public String encode2(String input) {
		StringBuilder output = new StringBuilder();
		for(int index = 0; index < input.length(); index++) {
			char current = input.charAt(index);
			// The key repeats by index modulo its length, so with key "ab" the third character
			// uses 'a' again; an empty key makes the modulo throw on any non-empty input.
			char secretChar = key.charAt(index % key.length());
			// XOR each character with the repeating key
			output.append((char) (current ^ secretChar));
		}
        return new String(Base64.getEncoder().encode(output.toString().getBytes()));
    }

    public String decode2(String encodedInput) {
		// Base64 is undone first, then the same index-wise XOR is applied, since XOR with the same
		// key character is its own inverse.
		String decodedInput = new String(Base64.getDecoder().decode(encodedInput));
		StringBuilder output = new StringBuilder();
		for(int index = 0; index < decodedInput.length(); index++) {
			char current = decodedInput.charAt(index);
			char secretChar = key.charAt(index % key.length());
			output.append((char) (current ^ secretChar));
		}
        return output.toString();
    }
}
