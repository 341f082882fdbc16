/*
 * Defines the metadata a loader needs about a plugin: entry class, required and optional
 * dependencies, name and version. Every accessor declares the checked JCE exceptions so that
 * implementations which compute lookup keys by decryption can propagate them. An implementation
 * that never throws may drop the clause, but callers holding a PluginMeta must still handle them.
 */
package com.evvalia.core.utils.loader;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface PluginMeta {
    String getMain() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

    /**
     * Hard dependencies. The map-backed implementation returns an empty set rather than null when
     * none are recorded.
     */
    Set<String> getDepends() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

    /**
     * Optional dependencies, with the same empty-set behaviour in the map-backed implementation.
     */
    Set<String> getSoftDepends() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

    String getName() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

    String getVersion() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
}
