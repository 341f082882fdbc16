package com.evvalia.plugins.platform.bukkit.resources.items;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import org.junit.jupiter.api.Test;

class MojangSkinTest {

    @Test
    void aLookupIsFoundInTheCacheWhateverTheCaseOfTheName() throws IOException {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Every request goes to a closed local port, so the lookup fails without leaving the host
        // and a placeholder is cached.
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed)));
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            MojangSkin skin = MojangSkin.processSkinAsync("Notch").join();
            assertNull(skin.getTextureBase64());
            assertTrue(MojangSkin.hasCache("Notch"));
            assertSame(skin, MojangSkin.getFromCache("NOTCH"));
        } finally {
            ProxySelector.setDefault(before);
        }
    }
}
