package com.evvalia.core.utils.crypto2;

import com.evvalia.core.platform.bukkit.EvvaLia;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.PluginPlatform;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.platform.bukkit.loader.BukkitMemoryLoader;
import com.evvalia.plugins.platform.bungee.loader.BungeeMemoryLoader;
import com.evvalia.plugins.platform.commons.resources.sreader.StreamReader;
import com.evvalia.plugins.platform.velocity.loader.VelocityMemoryLoader;
import com.evvalia.core.utils.bukkit.loader.BukkitPluginMain;
import com.evvalia.core.utils.bungee.loader.BungeeLeafPlugin;
import com.evvalia.core.utils.velocity.bridge.VelocityPluginBridge;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

public class PluginJarLoader {
  private static final File pluginsFolder = new File((String) decrypt(new Object[]{PluginJarLoader.stringTable, 27, "f9DyfjMcroNGSy32l90I754lFWZR4BikBRLXFExyuGeJVTQJ/lFJU+2GX5Ht8ESy"}) + (String) decrypt(new Object[]{PluginJarLoader.stringTable, 28, "Ppt09vfXuKfDRIbCMxHXYehD76fzzNhFCYu0dixRtyU="}));
  public static List<String> loadedProductIds = new ArrayList<>();
  private static PluginLoader<?> corePluginLoader;
  private static Object cipherKey;
  private static Object[] cache;
  private static Object[] stringTable;

  public PluginJarLoader() {
  }

  public static void loadPlugins() {
    if (!pluginsFolder.exists()) return;
    corePluginLoader = PluginLoader.getCore();
    File[] pluginFiles = pluginsFolder.listFiles((dir, name) -> name.endsWith((String) decrypt(new Object[]{stringTable, 26, "YMBLAwXZhXX8r1nTHHrN7GM0V01RGaZWq+sDffT+554="})));
    if (pluginFiles == null || pluginFiles.length == 0) return;

    for (File pluginFile : pluginFiles)
      try {
        loadJarPlugin(pluginFile);
      } catch (Exception e) {
        e.printStackTrace();
        corePluginLoader.getLoggingProvider((String) decrypt(new Object[]{stringTable, 0, "5Y0YR2Qk9uxPBQ9v9XXJduHCvaWWDzaE9kvPf5WNVcs="})).severe((String) decrypt(new Object[]{stringTable, 1, "PE49n2kxzuyNueihogYlgATDvqS9CU5Ch8bCVegqeQsVos1QexPsphIXIAP4WmQO"}) + (String) decrypt(new Object[]{stringTable, 2, "hf+K63lxBvOyIYeLOnaassCN7be0TZlPaV/CKmkI2MA="}) + pluginFile.getName() + (String) decrypt(new Object[]{stringTable, 3, "IVJ35KKUc+Rif9uoqG4aSlKY++ygcmhBUcCcMD6vMeg="}) + e.getMessage());
      }
  }

  private static void loadJarPlugin(File pluginFile) throws Exception {
    try (JarFile jarFile = new JarFile(pluginFile)) {
      Map<String, byte[]> classBytes = new HashMap<>();
      Map<String, byte[]> resourceBytes = new HashMap<>();
      Enumeration<JarEntry> entries = jarFile.entries();
      while (entries.hasMoreElements()) {
        JarEntry entry = entries.nextElement();
        if (entry.isDirectory()) continue;

        byte[] entryBytes = IOUtils.toByteArray(jarFile.getInputStream(entry));
        String entryName = entry.getName();
        if (entryName.contains((String) decrypt(new Object[]{stringTable, 4, "OvXgsQ2hpQ+OvyNLRhC804AnmcgVzRYPUjrN2GQzAQ0="}))) continue;

        if (entryName.endsWith((String) decrypt(new Object[]{stringTable, 5, "ZHEzxmym8yNZoUMHrXXcSz42BhAH53W4YuD9hkP5hmg="}))) {
          String className = entryName.replace((String) decrypt(new Object[]{stringTable, 6, "ebrpaUYHr9+sV+2nC42QUhqB+QugnWunKA5VRS2hfdU="}), (String) decrypt(new Object[]{stringTable, 7, "VnU7JbqY9hmQDBk26rK9CMA2II1OmF9Uc4ovYUvGPhI="})).replace((String) decrypt(new Object[]{stringTable, 8, "ZaJghSwSBh79NQH4nthwvg02RgRgsUQeDzcpAmph7tk="}), "");
          classBytes.put(className, entryBytes);
        } else resourceBytes.put(entryName, entryBytes);
      }

      corePluginLoader.getLoggingProvider((String) decrypt(new Object[]{stringTable, 9, "cYxeBB/t/K7TOL32o1kWSJgGXM/Y0505DbyqRQi44XM="})).info((String) decrypt(new Object[]{stringTable, 10, "SX+gWpFWL7X2g7QWprdn5uZKAG9BlwmTIyb8wR53AI4="}) + pluginFile.getName() + (String) decrypt(new Object[]{stringTable, 11, "tDpbqUYox8a9N3a3OPYMuWfp1lc2l20IKeGH44nnXiq0gOWX3XvmBMsuuSsXAgoF"}) + (String) decrypt(new Object[]{stringTable, 12, "FfaBNs9qodVhLIo5SSGVm3iLQjKdlXYly5vAzZXBeuc="}) + classBytes.size() + (String) decrypt(new Object[]{stringTable, 13, "oMjs1UN8Lt6hYkPL5ooRgMP9OOWr3CW/UaUcRupC3qY="}) + resourceBytes.size() + (String) decrypt(new Object[]{stringTable, 14, "03aUNWAa+EgXwVhhKan7yLam88Ur+WTtkRbV9FiXlgM="}));
      boolean isSpigot = PluginPlatform.isSpigot(), isBungee = PluginPlatform.isBungee(), isVelocity = PluginPlatform.isVelocity();
      String mainClassName = null;

      // Picks the entry class that matches the running platform
      for (String className : classBytes.keySet()) {
        if (className.contains((String) decrypt(new Object[]{stringTable, 15, "AVpGDtU8ZE28Trl+tepSrwff4wUNWvqMdTyHjlHlMLU="}))) continue;

        String mainClassHint = isSpigot ? (String) decrypt(new Object[]{stringTable, 16, "kUVduvEC4HrUohgapWfzBPkzTNbMoy0F5o2GkpRMTe4="}) : isBungee ? (String) decrypt(new Object[]{stringTable, 17, "k3Cr1Kd7PEZmhQF/HFD6WDrK9I1qnetf6dEdb5sep6E="}) : (String) decrypt(new Object[]{stringTable, 18, "j4TcaBMteG3T2VAM6hQVBRR2pct0XLhLYGOXmlq1DJY="});
        if (!className.contains((String) decrypt(new Object[]{stringTable, 19, "eutXHVwt2pw91CCyBw1Jpv05EBiI9S3X+q7GejZ4X0U="}) + mainClassHint.toLowerCase() + (String) decrypt(new Object[]{stringTable, 20, "/1aPIXNVilL41Eou0sGIxl4NJrdj0irNNGe5f4rj8Rs="})) || className.contains(mainClassHint)) {
          if (!className.contains(mainClassHint + (String) decrypt(new Object[]{stringTable, 21, "HREJpdg7NDdL1JM2yst7Kdhdfn2Ig5N+Ya+QtpsDaho="}))) {
            if (!className.contains(mainClassHint + (String) decrypt(new Object[]{stringTable, 22, "tbjfzDxcn5cRUNd2FF9Tm0iCHOnu8RBGzbRsCVRlZO8="}))) {
              continue;
            }
          }
        }

        mainClassName = className;
        break;
      }

      if (mainClassName == null) {
        corePluginLoader.getLoggingProvider((String) decrypt(new Object[]{stringTable, 23, "PgLHUD75VZ8PyFAl5wMOroNyiuQ2UUk7sqKzicnOIcI="})).warning((String) decrypt(new Object[]{stringTable, 24, "8l1MJohlJQwn/Iy9I2yUX0v2E9F63yXp0Ho9OMShT6wbbfuqL+M0eu1bCP7RlCXNibsN+crPB5/vLcN3w//IhGgaI08H5x6S3juMM+TXOF0="}) + (String) decrypt(new Object[]{stringTable, 25, "u7JiEq6ahWeav6nRCP68Ajc3WWszmASXrrgl9IeyW2U="}) + pluginFile.getName());
        return;
      }

      URLClassLoader classLoader = new URLClassLoader(new URL[]{pluginFile.toURI().toURL()}, corePluginLoader.getClass().getClassLoader());
      Class<?> mainClass = classLoader.loadClass(mainClassName);
      if (isSpigot) {
        BukkitMemoryLoader bukkitLoader = new BukkitMemoryLoader(mainClass);
        LoaderBootstrap bootstrap = StreamReader.createExternalLoaderInstance(mainClass, BukkitMemoryLoader.class, bukkitLoader);
        PluginLoader loader = new BukkitPluginMain(classBytes, resourceBytes, EvvaLia.getInstance().getPlugin(), bukkitLoader, bootstrap);
        loadedProductIds.add(loader.getProductId());
        PluginClassLoader.loadedPlugins.add(loader.getProductId());
        bukkitLoader.init(loader);
        bukkitLoader.onLoad();
      }
      else if (isBungee) {
        BungeeMemoryLoader bungeeLoader = new BungeeMemoryLoader(mainClass);
        LoaderBootstrap bootstrap = StreamReader.createExternalLoaderInstance(mainClass, BungeeMemoryLoader.class, bungeeLoader);
        PluginLoader loader = new BungeeLeafPlugin(classBytes, resourceBytes, com.evvalia.core.platform.bungee.EvvaLia.getInstance().getPlugin(), bungeeLoader, bootstrap);
        loadedProductIds.add(loader.getProductId());
        PluginClassLoader.loadedPlugins.add(loader.getProductId());
        bungeeLoader.init(loader);
        bungeeLoader.onLoad();
      }
      else if (isVelocity) {
        com.evvalia.core.platform.velocity.EvvaLia velocityPlugins = com.evvalia.core.platform.velocity.EvvaLia.getInstance();
        VelocityMemoryLoader velocityLoader = new VelocityMemoryLoader(mainClass, velocityPlugins.getPlugin().getProxy(), velocityPlugins.getPlugin().getPluginContainer());
        LoaderBootstrap bootstrap = StreamReader.createExternalLoaderInstance(mainClass, VelocityMemoryLoader.class, velocityLoader);
        PluginLoader loader = new VelocityPluginBridge(classBytes, resourceBytes, velocityPlugins.getPlugin(), velocityLoader, bootstrap, velocityPlugins.getPlugin().getProxy(), velocityLoader.getPluginContainer());
        loadedProductIds.add(loader.getProductId());
        PluginClassLoader.loadedPlugins.add(loader.getProductId());
        velocityLoader.init(loader);
        velocityLoader.onLoad();
      }
    }
  }

  // Decrypts and caches a string; data is {string table, index, Base64 of IV followed by ciphertext}
  public static Object decrypt(Object[] data) {
    try {
      int index = (Integer) data[1];
      Object encryptedData = data[2];
      Object stringTable = data[0];
      if (cache == null) cache = new Object[29];

      Object[] cache2 = cache;
      Object cachedValue = cache2[index];
      if (cachedValue == null) {
        Object[] stringTable2 = (Object[]) stringTable;
        if (stringTable2 == null) {
          stringTable2 = new Object[1];
          PluginJarLoader.stringTable = stringTable2;
          stringTable2[0] = "KEY_PLACEHOLDER_".getBytes(StandardCharsets.UTF_8);
        }
        byte[] stringData = (byte[]) stringTable2[0];
        if (cipherKey == null) {
          byte[] saltBytes = "KEY_PLACEHOLDER_KEY_PLACEHOLDER_".getBytes(StandardCharsets.UTF_8);
          byte[] fullKeyBytes = new byte[stringData.length + saltBytes.length];
          System.arraycopy(stringData, 0, fullKeyBytes, 0, stringData.length);
          System.arraycopy(saltBytes, 0, fullKeyBytes, stringData.length, saltBytes.length);
          SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
          byte[] derivationSalt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
          KeySpec keySpec = new PBEKeySpec(new String(fullKeyBytes, StandardCharsets.UTF_8).toCharArray(), derivationSalt, 7, 256);
          byte[] keyHash = keyFactory.generateSecret(keySpec).getEncoded();
          PluginJarLoader.cipherKey = new SecretKeySpec(keyHash, "AES");
        }

        byte[] encryptedBytes = Base64.getDecoder().decode((String) encryptedData);
        byte[] ivBytes = Arrays.copyOfRange(encryptedBytes, 0, 16);
        byte[] ciphertextBytes = Arrays.copyOfRange(encryptedBytes, 16, encryptedBytes.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(2, (SecretKey) cipherKey, new IvParameterSpec(ivBytes));
        byte[] decryptedBytes = cipher.doFinal(ciphertextBytes);
        cachedValue = new String(decryptedBytes, StandardCharsets.UTF_8);
        cache[index] = cachedValue;
      }

      return cachedValue;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
