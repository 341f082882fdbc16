package com.evvalia.plugins.platform.commons.resources.sreader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvalia.plugins.PluginInfo;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;

import java.util.List;

import org.junit.jupiter.api.Test;

class StreamReaderTest {

    /** A platform loader type of the plug-in's own, as BukkitLoader is. */
    public static class Platform {
    }

    /** A bootstrap as the loaders create it: its constructor takes the platform loader. */
    public static class Bootstrap implements LoaderBootstrap<Platform> {
        final Platform loader;

        public Bootstrap(Platform loader) {
            this.loader = loader;
        }

        public String getName() { return "Test"; }
        public String getVersion() { return "1"; }
        public Platform getPlugin() { return loader; }
        public void load() { }
        public void enable() { }
        public void disable() { }
        public void reload() { }
        public PluginInfo pluginInfo() { return null; }
    }

    @Test
    void createsTheNamedBootstrapWithThePlatformLoader() {
        Platform platform = new Platform();
        StreamReader reader = new StreamReader("com.evvalia", getClass().getClassLoader());
        LoaderBootstrap<Platform> bootstrap = reader.createLoaderInstance(Bootstrap.class.getName(), Platform.class, platform);
        assertSame(platform, bootstrap.getPlugin());
        assertSame(platform, StreamReader.createInternalLoaderInstance(Bootstrap.class.getName(), Platform.class, platform).getPlugin());
    }

    @Test
    void aMissingBootstrapClassIsReportedByName() {
        StreamReader reader = new StreamReader("com.evvalia", getClass().getClassLoader());
        IllegalStateException error = assertThrows(IllegalStateException.class,
                () -> reader.createLoaderInstance("com.evvalia.Missing", Platform.class, new Platform()));
        assertTrue(error.getMessage().contains("com.evvalia.Missing"));
    }

    @Test
    void listsTheTopLevelClassesOfAPackageAndItsSubPackages() {
        StreamReader reader = new StreamReader("com.evvalia", getClass().getClassLoader());
        List<Class<?>> classes = reader.getClasses("com.evvalia.plugins.platform.commons.resources.sreader");
        assertTrue(classes.contains(StreamReader.class));
        assertTrue(classes.contains(StreamReaderTest.class));
        assertEquals(0, classes.stream().filter(c -> c.getName().contains("$")).count());
    }
}
