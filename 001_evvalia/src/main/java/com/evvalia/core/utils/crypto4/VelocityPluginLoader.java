/*
 * Adapts a Velocity proxy plugin to the shared plugin loader: it checks the product session,
 * starts the core services, opens a database and enables the plugin's bootstrap. onEnable runs a
 * chain of checks in a fixed order, and each failing check logs and calls shutdown. Only when
 * every check passes are the config and language files saved, a database connection opened or
 * borrowed from the core loader, and the bootstrap enabled and announced to the proxy. The
 * scheduling helpers turn tick counts into milliseconds on the Velocity scheduler and track
 * repeating tasks by a local integer id. Every log text and resource name comes from decrypt,
 * which derives one AES key on first use and caches each result by index in static arrays shared
 * by all instances.
 */
package com.evvalia.core.utils.crypto4;

import com.evvalia.core.platform.velocity.EvvaLiaHolder;
import com.evvalia.core.platform.velocity.api.events.PluginInitializeEvent;
import com.evvalia.core.utils.ProductLicense;
import com.evvalia.core.utils.bootstrap.CoreBootstrap;
import com.evvalia.core.utils.crypto2.UpdateChecker;
import com.evvalia.core.utils.crypto2.PluginClassLoader;
import com.evvalia.core.utils.crypto3.ConfigFileSaver;
import com.evvalia.core.utils.crypto3.FileCopier;
import com.evvalia.core.utils.licensing.PlatformManager;
import com.evvalia.plugins.IPluginUpdater;
import com.evvalia.plugins.Language;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginDescription;
import com.evvalia.plugins.PluginInfo;
import com.evvalia.plugins.PluginProduct;
import com.evvalia.plugins.database.AbstractDatabase;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.velocity.loader.VelocityLoader;
import com.evvalia.products.evvalia.platform.commons.EvvaLiaAPI;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.scheduler.ScheduledTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.spec.KeySpec;
import java.time.OffsetDateTime;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The logger handed to super is built from the bootstrap name and the proxy, before any session
 * exists.
 */
public class VelocityPluginLoader extends AbstractVelocityLoader<VelocityLoader> {
   /**
    * Static, so it is shared by every loader instance; markInitialized sets it once and no shown
    * code resets it.
    */
   private static boolean initialized;
   /**
    * Stays null until onEnable runs, so getNewVersion, getSession and getProduct return null
    * before that.
    */
   private ProductLicense session;
   private UpdateChecker updater;
   private VelocityLoader loader;
   private OffsetDateTime startTime;
   /**
    * Set only at the end of a complete onEnable; onDisable uses it to decide whether to disable
    * the bootstrap.
    */
   private boolean enabled;
   private String configFileName;
   private Path dataPath;
   /**
    * Maps the ids returned by scheduleRepeatingTask to their Velocity tasks, so that cancelTask
    * can find them.
    */
   private final Map<Integer, ScheduledTask> scheduledTasks = new HashMap<>();
   /**
    * Starts at 1 and only grows, so ids are not reused within one instance.
    */
   private int nextTaskId = 1;

   public VelocityPluginLoader(VelocityLoader loader, LoaderBootstrap<VelocityLoader> bootstrap) {
      super(loader, bootstrap, loader.getPluginClassLoader(), new ConsoleLogger(bootstrap.getName(), loader.getProxy()));
      this.loader = loader;
      this.updater = new UpdateChecker(this);
      // Resolved once here; onEnable later uses the name to find and save the settings config.
      this.configFileName = this.resolveConfigName();
   }

   @Override
   public String getNewVersion() {
      return this.session != null ? this.session.getVersion() : null;
   }

   public ProductLicense getSession() {
      return this.session;
   }

   @Override
   public LoggingProvider getLoggingProvider(String channel) {
      return new ConsoleLogger(this.getLoaderBootstrap().getName(), channel, this.getProxyServer());
   }

   public UpdateChecker getPluginUpdater() {
      return this.updater;
   }

   @Override
   public boolean isPremium() {
      // Asks the current PlatformManager rather than this loader's session, so the result can
      // differ from session.isPremium.
      return PlatformManager.getCurrentInstance().hasProduct(this.getProductId());
   }

   public VelocityLoader getLoader() {
      return this.loader;
   }

   @Override
   public PluginContainer getPluginContainer() {
      return this.loader.getPluginContainer();
   }

   public PluginDescription getPluginDescription() {
      // The description defaults to an empty text, and the version falls back to the decrypted
      // string at index 0 when the container declares none.
      return new PluginDescription(this.getLoader().getName(), this.getLoader().getPluginContainer().getDescription().getDescription().orElse(""), this.getLoader().getPluginContainer().getDescription().getVersion().orElse((String) decrypt(new Object[]{keyHolder, 0, "Bjnf3ZbThrtuYazoWB/gQQuPkqDdbalT40t/G8lcNnw="})));
   }

   public void onEnable() {
      // A new session is built on each call, from the product ids in the plugin info.
      this.session = new ProductLicense(this, this.getPluginInfo().getProductIds());
      LoggingProvider logger = this.getLoggingProvider();
      PluginInfo information = this.getPluginInfo();
      // The checks run in order, and the first failing one logs and shuts down, so no later step
      // runs after it.
      if (this.session.getProduct() == null) {
         logger.severe((String) decrypt(new Object[]{keyHolder, 1, "Tog++nCCzCOl8Vy7BvQNML0vsA1XgAB/jmV5NBNtzyJFijA/eo4PHgiLbVhlz5Egntl/ugTWkOeC3ffBD+eKaw=="}) + (String) decrypt(new Object[]{keyHolder, 2, "rR6TSlMR/LWLVgOSBr4i9EpBUNOP7Jg5gf2KI9BppaAaRWtCO4WaeaWTwudlfS6o"}));
         this.shutdown();
      } else if (!this.session.matchesProduct(this.loader.getPluginContainer().getDescription().getName().orElse(this.loader.getPluginContainer().getDescription().getId()), information.getLegacyPluginName())) {
         logger.severe((String) decrypt(new Object[]{keyHolder, 3, "BwRQi4bhujPhP7j9UXJZIHwPhpenHGDWQLfXGCQBKcZwZIy2wY5k8TwlrbJXn61b"}) + (String) decrypt(new Object[]{keyHolder, 4, "zDdqRBJi8Un4RM33/jGdXLwWaysIF5yrnQZF5BJ3xJ4="}));
         this.shutdown();
      } else if (PluginClassLoader.loadedPlugins.contains(this.session.getPrimaryId())) {
         logger.error((String) decrypt(new Object[]{keyHolder, 5, "D0dqdrPia4KuIjhPsEsprHNdaDQFpjUrG5cs1H0sTtQ="}) + (String) decrypt(new Object[]{keyHolder, 6, "lkxKTsn6FRXQfSnTfUwG/bCLFmchlxwhKvMccCLu/80="}) + this.getPluginFileName() + (String) decrypt(new Object[]{keyHolder, 7, "MDuItg6wRHHruRvaa4z/JWDK4pxSPimT2bln8BYuq6M="}) + (String) decrypt(new Object[]{keyHolder, 8, "P+ex7hE6U6fXTZwoiIvi4Qr0xZ+nQi9tLC6nTacOlc8="}));
         this.shutdown();
         File file = this.getPluginFile();
         if (file != null) {
            file.deleteOnExit();
         }

      } else {
         // Only the core loader starts CoreBootstrap and creates the PlatformManager instance that
         // other plugins later reach through getCurrentInstance.
         if (this.isCore()) {
            CoreBootstrap.start(this);
            PlatformManager.getInstance(this);
         }

         // The byte flags are turned straight back into booleans, so wrappedShared equals
         // session.isPremium and wrappedAlt equals hasAlternateId.
         byte isShared = (byte)(this.session.isPremium() ? 1 : 0);
         byte isAlt = (byte)(this.session.hasAlternateId() ? 1 : 0);
         boolean wrappedShared = isShared != 0;
         boolean wrappedAlt = isAlt != 0;
         // Whether the platform manager reports the relevant product as owned
         boolean owned = false;
         // getCurrentInstance may return null; owned then stays false and the product is treated
         // as not owned.
         PlatformManager manager = PlatformManager.getCurrentInstance();
         if (manager != null && (wrappedShared || wrappedAlt)) {
            // With an alternate id, ownership is checked against the second product id, else the
            // first; for ids [A, B] with an alternate id this asks hasProduct(B).
            owned = wrappedAlt ? manager.hasProduct(this.getProductIds()[1]) : manager.hasProduct(this.getProductId());
         }

         // With an alternate id the logger is replaced by one on its own channel and registered
         // through setLoggingProvider, so all later messages use it.
         if (wrappedAlt) {
            logger = new ConsoleLogger(this.getLoaderBootstrap().getName(), (String) decrypt(new Object[]{keyHolder, 9, "mk1RYMisIIM69BrjuZF5Dtx/3gJyUnuJCuDizLtl8+k="}), this.getProxyServer());
            this.setLoggingProvider(logger);
            if (owned) {
               logger.info((String) decrypt(new Object[]{keyHolder, 10, "3i7deKi0huVdPVuDipgTnrx4/QVT20oqXlWQzFOO9N8SxFvdx0wGGSoZlkNdzj35z4wVmJ5f1w6aZqn+JKltxQ=="}) + (String) decrypt(new Object[]{keyHolder, 11, "7LCS/Ur6HoqVZk6IO0tubbX7VuT7lDgnAxGMERV8G0Q="}) + this.getPluginFileName() + (String) decrypt(new Object[]{keyHolder, 12, "ImrT4UuZ14O5n7Dx9b+6WZWQZNvARApry0PlSIBJVfw="}) + (String) decrypt(new Object[]{keyHolder, 13, "kPk/fFBDpnuLvkyddUVcBqSA3+ou/cnTB4HE3QQrGLw="}) + (String) decrypt(new Object[]{keyHolder, 14, "csDyGalgm20Uagc0B4g3SHzmbnOEzNcIb1yTHJuXiqY="}));
            } else {
               logger.info((String) decrypt(new Object[]{keyHolder, 15, "RYcj7U1+pUYtDKSEC06w6tYNX3p3t6k5Rudvu4YSvpG3DX/voFTmup7UjPw5Re0c5TTRs7Bj3/p1yWrzWK1UhJ2w1nigjB3yB6m9uUxOrps="}) + (String) decrypt(new Object[]{keyHolder, 16, "WgOMLmm6gtVGtlGm4Avmr94bEaw0UqzmCGWJBVHxhA65d1hjkt1FpSfRhRLHVSIE/iZIzbus6DUzdgj7JN+BYA=="}));
            }
         }

         // Only a shared session is filtered here: shared and not owned shuts down, shared and
         // owned shuts down and marks the jar for deletion. A session that is not shared always
         // continues, even with an alternate id.
         if (wrappedShared && !owned) {
            logger.severe((String) decrypt(new Object[]{keyHolder, 17, "3XSIr2Y63LsaILO7kf5w7tAC9lLgdG4sDQ3hZLgoUeYTiHDYUJUM82+IanoxkNM9rWM/91jhQzGa2Bn1S55Uq/9gS9sSsL2etLjlMcUgozs="}) + (String) decrypt(new Object[]{keyHolder, 18, "rWzAO/NTEwajSg/WhcEJEhg5JTZAO00aeU/TuG5XjCPEVtAMBlW/iwlM04LIOCtB"}));
            this.shutdown();
         } else if (owned && wrappedShared) {
            logger = new ConsoleLogger(this.getLoaderBootstrap().getName(), (String) decrypt(new Object[]{keyHolder, 19, "6kM3PlcV4mmPqkkhplpZxlT6uvBRrihj9nBCw/fHdVQ="}), this.getProxyServer());
            this.setLoggingProvider(logger);
            logger.error((String) decrypt(new Object[]{keyHolder, 20, "Sp87OfYDDw8Wn97goBtgZ8aBWH0NpnWjCwSlolvxwrQ="}) + (String) decrypt(new Object[]{keyHolder, 21, "7QI1QzClMInul3P5iFFCiNHQxN3QOKgXISQMVOzv1QU="}) + this.getPluginFileName() + (String) decrypt(new Object[]{keyHolder, 22, "lYmJMYqomMwg09cdPn9gIe1y6HzMwbhytQA0uZXT0jI="}) + (String) decrypt(new Object[]{keyHolder, 23, "QruyLnnmxW1Ts993iibht4IN8bk5GsPuLpUBbKFUXWA="}));
            this.shutdown();
            File file = this.getPluginFile();
            if (file != null) {
               file.deleteOnExit();
            }

         } else {
            // The update check runs before any config is read or saved.
            this.getPluginUpdater().update();
            PluginConfig loadedConfiguration = null;
            // The settings config is read only when its resource exists; otherwise
            // loadedConfiguration stays null, which later skips the whole database setup.
            if (this.hasResource(this.configFileName)) {
               loadedConfiguration = this.getSettingsConfig();
               // The debug level of the logger follows one boolean key of the settings config.
               logger.setDebug(loadedConfiguration.getBoolean((String) decrypt(new Object[]{keyHolder, 24, "mJUDdJLjjz0b08g+oIwdxFLl45FKLBvKRUoPzWr3MFI="})));
               this.keepSaveConfig(this.configFileName);
            }

            List<Language> availableLanguages = Language.validLanguages();

            for (Language language : availableLanguages) {
               // The resource name is a prefix, the language id and a suffix; only languages whose
               // file is in the jar are saved, under a further prefix.
               String languageFile = (String) decrypt(new Object[]{keyHolder, 25, "hsWR5iF3leQmMMhZ5krO4Ncacutuxrmj/XBntZ+KaRU="}) + language.getId() + (String) decrypt(new Object[]{keyHolder, 26, "y+U/HBnojubx7Wb5t8s6RcDG/43AHrY0gPOfu11Svrw="});
               if (this.hasResource(languageFile)) {
                  logger.debug((String) decrypt(new Object[]{keyHolder, 27, "BKhfWwLZtzfrMadDtUf8J8WiLFow6rEDICV66XtDl/IOVeC1Ky8qG0OwJTGBRk0D"}) + (String) decrypt(new Object[]{keyHolder, 28, "HEsdvtmXqfTUCm+9aGI+ka2f7R0p2MPfpmdX7aBr5hM="}) + languageFile + (String) decrypt(new Object[]{keyHolder, 29, "RNG5462UFeN6QeEZSWQPUa/YwSoOxB+m89uT1VRQRsU="}));
                  this.keepSaveConfig((String) decrypt(new Object[]{keyHolder, 30, "0RvUyPSzpDBYy6oVt0Io+WLWSEQpGTDFXUNOvNT20Xk="}) + languageFile);
               }
            }

            // One further resource is saved only when present, the same way as the language files.
            if (this.hasResource((String) decrypt(new Object[]{keyHolder, 31, "FpzMMG7z8Ue0ftowu6hd3l6qNU3PLmWj2406buOq/lg="}))) {
               logger.debug((String) decrypt(new Object[]{keyHolder, 32, "iTi5X79+qQoNVbGRA2A8BuvR0lHzTA7YGkFi79bWnv+TKT8j/bZIW18jHE6DRrY1"}) + (String) decrypt(new Object[]{keyHolder, 33, "M4Tq1XDgyTtVVqP9iE5WYVx1TxnHP8exUEkdnYJ+m68="}));
               this.keepSaveConfig((String) decrypt(new Object[]{keyHolder, 34, "8fHV5DvMA23VdD4A5wI9nCmJQkAXpIvkkYwujImG6EbDClx3+3XG0fe0klo7RSZ9"}) + (String) decrypt(new Object[]{keyHolder, 35, "JTEaRL9hmSwFmGJ5XyrOqvBNc8gJlhd/xhNyVELEXzY="}));
            }

            try {
               // startTime is set before the database and the bootstrap, so it holds a value even
               // when enabling fails.
               this.startTime = OffsetDateTime.now();
               // A database is set up only when a settings config was loaded and the plugin info
               // asks for one.
               if (loadedConfiguration != null && this.getPluginInfo().isUseDatabase()) {
                  // A plugin that is not the core, whose default config contains and enables one
                  // key, always opens its own connection.
                  if (!this.isCore() && this.getDefaultConfig().contains((String) decrypt(new Object[]{keyHolder, 36, "OJml2+R4nsSECC6UgLKMUaOZlYhhALh4RM+HBgeksH0="})) && this.getDefaultConfig().getBoolean((String) decrypt(new Object[]{keyHolder, 37, "9AgE4lbRn3R7FbiMnEu0Ci1tNpIbn0WQPaG7yQFAZ40="}))) {
                     logger.info((String) decrypt(new Object[]{keyHolder, 38, "f9aoxQa3wXvdiBmMFRLC+RZNAuyFyAkLPt4v6WPQWZTs0kYXiINMBQxxcvrhpwqV"}) + (String) decrypt(new Object[]{keyHolder, 39, "2og3KCLPLSZGMH8O5xfuHE8WVUTtFb+L8QumaXAl2rvLui7KswFOW5l7LjNcZ4R1"}));
                     this.sqlDatabase = AbstractDatabase.setup(this);
                     this.sqlDatabase.openConnection();
                  } else {
                     this.sqlDatabase = AbstractDatabase.setup(this);
                     // A database that is not MySQL always opens its own connection.
                     if (!this.sqlDatabase.isMySQL()) {
                        this.sqlDatabase.openConnection();
                     } else {
                        // Reuse the core plugin's MySQL connection when one is open
                        VelocityLoader main = EvvaLiaHolder.getInstance();
                        VelocityPluginLoader velocityPluginLoader = (VelocityPluginLoader)main.getVelocityPluginLoader();
                        // The core loader itself, or a core loader without a database, opens a
                        // fresh connection.
                        if (this.getLoader() == main || velocityPluginLoader.getSqlDatabase() == null) {
                           this.sqlDatabase.openConnection();
                        } else if (!velocityPluginLoader.getSqlDatabase().isClosed() && velocityPluginLoader.getSqlDatabase().getConnection() != null) {
                           this.sqlDatabase.setConnection(velocityPluginLoader.getSqlDatabase().getConnection());
                        } else {
                           this.sqlDatabase.openConnection();
                        }
                     }
                  }
               }

               logger.debug((String) decrypt(new Object[]{keyHolder, 40, "AoUUtfQvOk3UcV1lLza1KGF1YM1aWEkNUL4/OJsRQlZvunKM51RTONtAfZucIYgL"}) + (String) decrypt(new Object[]{keyHolder, 41, "yjnIP2JkLghYKyHBGnj2X5hI1rpDcP+b3jNalzB2514="}));
               // loaded becomes true only when the bootstrap's enable returns without throwing.
               boolean loaded = false;

               try {
                  this.getLoaderBootstrap().enable();
                  loaded = true;
               } catch (Exception ex) {
                  ex.printStackTrace();
                  logger.severe((String) decrypt(new Object[]{keyHolder, 42, "L0nml817YBf4IQcbrHN3NokPGE4eIAvQ/DLble9y6yM="}) + (String) decrypt(new Object[]{keyHolder, 43, "/JEbpwZkPzsfzt1DuofnonMpoduEotIQYBwaemDBlEI="}) + ex);
                  this.shutdown();
               }

               if (!loaded) {
                  this.shutdown();
               } else {
                  logger.info((String) decrypt(new Object[]{keyHolder, 44, "D/DQaSUU76PBb/ymWLVXy5Q7EKC6XXlKfoF+7WV91yO30XTJ/MTT13H67FvhcnPY"}) + (String) decrypt(new Object[]{keyHolder, 45, "V3DyX2JI0CEuBnedYVUgmlD2acgH3CY+0OwCmxgPnWk="}));
                  // A plugin info without product ids still shuts down here, after its bootstrap
                  // has already been enabled.
                  if (this.getPluginInfo().getProductIds() == null || this.getPluginInfo().getProductIds().length <= 0) {
                     logger.severe((String) decrypt(new Object[]{keyHolder, 46, "8u1j9DqgMvaFFhTvfhDOfF7DofrOdQIm/ifjefV3ORebJ3eT6WcYgMapSSPBwMjFJMEZI7M8CUiT+F5WxncodOjWPs5OFn5SHZXlAwkah2I="}) + (String) decrypt(new Object[]{keyHolder, 47, "fAt3zI2Ojy90AkOKe5n3bsevhUy/utkUvqOKZ73ZpFs="}));
                     this.shutdown();
                  } else {
                     // Only this branch sets the static flag and enabled, passes the session's
                     // base name to the API consumer and fires PluginInitializeEvent on the
                     // proxy's event manager.
                     this.markInitialized();
                     this.enabled = true;
                     EvvaLiaAPI.callConsumer(this.session.getBaseName());
                     this.getProxyServer().getEventManager().fire(new PluginInitializeEvent(this.session.getName()));
                  }
               }
            } catch (Exception e) {
               // Exceptions from database setup or from the steps around enable end here: the
               // exception text is logged, the plugin shuts down and the stack trace is printed.
               String exception = e.toString();
               logger.severe((String) decrypt(new Object[]{keyHolder, 48, "BZNaDQqwZAS3HTsHAbQXfNpIi+c8+bUi+K86BkQ8JdE="}) + (String) decrypt(new Object[]{keyHolder, 49, "CQnGUKNRisdbAZ0hC/CpFmyVmmmmAK5ZxnXI6hM0dw4="}) + exception);
               this.shutdown();
               e.printStackTrace();
            }
         }
      }
   }

   public void onDisable() {
      // Legacy files are moved both on load and on disable.
      this.moveLegacyFiles();
      // The bootstrap is disabled only if onEnable finished, so a plugin that failed a check never
      // has disable called on it.
      if (this.enabled) {
         this.getLoaderBootstrap().disable();
      }

      this.invalidate();
   }

   @Override
   public void invalidate() {
      // super.invalidate runs only when the product id is null or not in loadedPlugins; a plugin
      // whose id is registered there is left as it is.
      if (this.getProductId() == null || !PluginClassLoader.loadedPlugins.contains(this.getProductId())) {
         super.invalidate();
      }
   }

   public void onLoad() {
      this.moveLegacyFiles();
      VelocityLoader loader = this.getPlatformLoader();
      // The bootstrap's load is skipped when the plugin name equals, ignoring case, the decrypted
      // name at index 50.
      if (!this.getPluginInfo().getPluginName().equalsIgnoreCase((String) decrypt(new Object[]{keyHolder, 50, "+X4n9wWgOnFkALCLv7l/+QijJ1uw2af7CIObHH7FwnE="}))) {
         this.getLoaderBootstrap().load();
      }
   }

   @Override
   public boolean isEnabled() {
      // Always true, whatever the enabled field holds.
      return true;
   }

   @Override
   public boolean isLegacy() {
      // Always true, so setDataPath never stores a path and getPluginFile always searches the
      // folder.
      return true;
   }

   @Override
   public PluginInfo pluginInfo() {
      return this.getLoaderBootstrap().pluginInfo();
   }

   @Override
   public InputStreamReader getResourceAsReader(String path) {
      InputStream stream = this.getResource(path);
      // The stream is decoded as UTF-8; a missing resource gives null instead of a reader.
      return stream == null ? null : new InputStreamReader(stream, StandardCharsets.UTF_8);
   }

   @Override
   public InputStream getResource(String path) {
      // Two names get a fallback lookup, used only when the direct lookup returns null and the
      // path matches the name ignoring case; any other path returns the direct result, possibly
      // null.
      InputStream input = this.loader.getResourceAsStream(path);
      if (input == null && path.equalsIgnoreCase((String) decrypt(new Object[]{keyHolder, 51, "SaG2fOgfgAaKkabOnpNjzdZ4r8KwtDd1MHNRggQMhBg="}))) {
         return this.loader.getResourceAsStream((String) decrypt(new Object[]{keyHolder, 52, "X5JI3a8mGCexD05Unfrv2IVk/px+j3z0MGYXvL4zGy8="}) + (String) decrypt(new Object[]{keyHolder, 53, "M4oo+n8hOUThQQcjXwkwS5CF61o2dJL2iczMHsB7F3g="}));
      } else {
         return input == null && path.equalsIgnoreCase((String) decrypt(new Object[]{keyHolder, 54, "cDLgX8IPY0BBRA9b4CQdHMK/eVA+fTjFNs7PdJPLPYc="}) + (String) decrypt(new Object[]{keyHolder, 55, "ureVCdFuOD8Bc68cv/cZpyg6viDnUqszBYxwj+nC4II="})) ? this.loader.getResourceAsStream((String) decrypt(new Object[]{keyHolder, 56, "bqgA/ilKst8l082BlcggAISSjf9JxiLmjfJQX3/T4+s="})) : input;
      }
   }

   public PluginConfig<?> loadConfig(String path, InputStream inputStream) {
      // Always throws, whatever path or stream is given.
      throw new IllegalArgumentException((String) decrypt(new Object[]{keyHolder, 57, "6xWR2dEMbcT1ffHw7TDywt7RBMVwfoHgEo7qRoysQviDuN5gsyKpm2ytQJcfn/5K"}) + (String) decrypt(new Object[]{keyHolder, 58, "wGpvoZwVp7yz89gMwdal4XM++QGv8JfZYiRVjsx13/U="}));
   }

   public Path getDataPath() {
      return this.dataPath;
   }

   public void setDataPath(Path dataPath) {
      // isLegacy always returns true here, so this method never assigns dataPath.
      if (!this.isLegacy()) {
         this.dataPath = dataPath;
      }
   }

   @Override
   public File getPluginFile() {
      // Because isLegacy is always true, this always delegates to findPluginJar.
      return !this.isLegacy() ? null : this.findPluginJar();
   }

   public File findPluginJar() {
      // The folder path is relative to the working directory; a missing folder gives null.
      File baseFolder = new File((String) decrypt(new Object[]{keyHolder, 59, "TwgVUnajttEGNQPw7Qb+VEruhn8DbB2c8gL2xlkI6m0="}));
      if (!baseFolder.exists()) {
         return null;
      } else {
         // Matching ignores case: the first listed file whose name contains the plugin name and
         // ends with a fixed suffix wins, in the order listFiles returns, which is not sorted.
         String name = this.getName().toLowerCase();
         File[] files = baseFolder.listFiles();

         for (File file : files) {
            if (file.getName().toLowerCase().contains(name) && file.getName().endsWith((String) decrypt(new Object[]{keyHolder, 60, "NbufRQzfSa8PlKRf/+L71jzTdEOAQtKf2ERKB/eZpOI="}))) {
               return file;
            }
         }

         return null;
      }
   }

   private String getPluginFileName() {
      File file = this.getPluginFile();
      // Falls back to the plugin's own name when no jar file is found, so log messages always have
      // a name.
      return file != null ? file.getName() : this.getName();
   }

   public File getBackupDirectory() {
      // A fixed path relative to the working directory; moveLegacyFiles copies into it.
      return new File((String) decrypt(new Object[]{keyHolder, 61, "fxId0UiLFDJdMaBq+aWv+teAkhnu0IWcOzqmVjt07n4="}));
   }

   @Override
   public int getServerPort() {
      return this.loader.getPort();
   }

   public void keepSaveConfig(String... paths) {
      // Each given name is passed in turn to the single-name overload; an empty call does nothing.
      Arrays.stream(paths).forEach(this::keepSaveConfig);
   }

   @Override
   public void keepSaveConfig(String name) {
      // Only a config file that already exists on disk is saved; a missing file is skipped without
      // a message.
      File configFile = this.resolveConfigFile(name);
      if (configFile.exists()) {
         try {
            // The resource name is resolved from the file's own name, not from the name that was
            // passed in.
            ConfigFileSaver.save(this, this.resolveResourceName(configFile.getName()), configFile);
         } catch (IOException e) {
            // An IOException is logged with the file name and not rethrown, so the remaining names
            // are still processed.
            this.getLoggingProvider().severe((String) decrypt(new Object[]{keyHolder, 62, "RIYLb7+jY69VXegYDCMKMliZfhUZ/N5q4qWwa+pRCMQ="}) + (String) decrypt(new Object[]{keyHolder, 63, "9U/zQvNonAcHusKxV74gmagSU9Uai3dO+AF/8njrpLY="}) + configFile.getName() + (String) decrypt(new Object[]{keyHolder, 64, "ao1uRtBfNP9efVJ+JoE6D2IBD+cPZuPZOGk0PmIZCpY="}) + e);
         }
      }

   }

   public void loadConfigUtil(File ymlFile, InputStream defaultStream) {
      FileCopier.writeStream(ymlFile, defaultStream);
   }

   public void copyConfigUtil(File ymlFile, File defaultFile) {
      FileCopier.copyFile(ymlFile, defaultFile);
   }

   @Override
   public boolean isBungeeMode() {
      // Always throws, with the plugin name at the start of the message.
      throw new IllegalArgumentException(this.getName() + (String) decrypt(new Object[]{keyHolder, 65, "nLHupsCSN4RgEsDjpkMadmzPxkV4CyY6TFVhALSWKb8va9SGC+Cd8GuDjGXurQ47"}) + (String) decrypt(new Object[]{keyHolder, 66, "Xta9eBpyFA3usSiCXByzqvlgB2byP+PLWllNDZlQD4o="}));
   }

   @Override
   public void runAsync(Runnable runnable) {
      // Scheduled at once, with no delay, under this plugin's container.
      this.getProxyServer().getScheduler().buildTask(this.loader.getPluginContainer(), runnable).schedule();
   }

   public void runDelayedTask(Runnable runnable, long delay) {
      // The delay is in ticks of 50 ms each; a delay of 20 becomes 1000 ms.
      this.getProxyServer().getScheduler().buildTask(this.loader.getPluginContainer(), runnable).delay(delay * 50L, TimeUnit.MILLISECONDS).schedule();
   }

   @Override
   public void runSync(Runnable runnable) {
      // Uses the same scheduler as runAsync, only with an explicit delay of zero.
      this.getProxyServer().getScheduler().buildTask(this.loader.getPluginContainer(), runnable).delay(0L, TimeUnit.MILLISECONDS).schedule();
   }

   public int runRepeatTaskSync(Runnable runnable, long delay, long period) {
      // Both the sync and the async variant call the same helper, so they schedule tasks in
      // exactly the same way.
      return this.scheduleRepeatingTask(runnable, delay, period);
   }

   public int runRepeatTaskAsync(Runnable runnable, long delay, long period) {
      return this.scheduleRepeatingTask(runnable, delay, period);
   }

   // Delay and period are given in ticks (50 ms each)
   private int scheduleRepeatingTask(Runnable runnable, long delay, long period) {
      // The id is taken before scheduling; three repeating tasks get ids 1, 2 and 3. A delay of 20
      // and a period of 100 give a first run after 1000 ms and then one every 5000 ms.
      int taskId = this.nextTaskId++;
      ScheduledTask task = this.getProxyServer().getScheduler().buildTask(this.loader.getPluginContainer(), runnable).delay(delay * 50L, TimeUnit.MILLISECONDS).repeat(period * 50L, TimeUnit.MILLISECONDS).schedule();
      this.scheduledTasks.put(taskId, task);
      return taskId;
   }

   public void cancelTask(int taskId) {
      // Removing before cancelling means an unknown or already cancelled id does nothing.
      ScheduledTask task = this.scheduledTasks.remove(taskId);
      if (task != null) {
         task.cancel();
      }

   }

   private void markInitialized() {
      // Only the first call changes the flag; later calls have no effect.
      if (!initialized) {
         initialized = true;
      }

   }

   public boolean moveLegacyFiles() {
      // The source folder is a prefix, the plugin name and a suffix; it is created when missing,
      // so listing it normally returns an array.
      File source = new File((String) decrypt(new Object[]{keyHolder, 67, "EQICyuiR+fEsoUfbD6TVbcenbgpcyzLemD+RgfTGwmI="}) + this.getName() + (String) decrypt(new Object[]{keyHolder, 68, "wKEfH0Aek65zAXVKVYMpdcDIs88ZCVF8Yx3Crl4dj98="}));
      File destination = this.getBackupDirectory();
      if (!source.exists()) {
         source.mkdirs();
      }

      File[] files = source.listFiles();
      // listFiles returns null when the folder can't be listed; then nothing is moved.
      if (files == null) {
         return false;
      } else {
         boolean moved = false;
         for (File file : files) {
            // Every matching file is moved; the original is deleted only when the copy succeeds.
            // A matching directory is not copied but still counts as moved.
            if (file.getName().endsWith((String) decrypt(new Object[]{keyHolder, 69, "wsEBOiwJottXY2p4hW4W5PNIYp4PyqI7j6GAiqUfh+o="}))) {
               try {
                  // The target keeps the file's name inside the backup folder.
                  File target = new File(destination, file.getName());
                  System.out.println((String) decrypt(new Object[]{keyHolder, 70, "el149vug1EZBMXgTJYBIXH96FBWuHaOwKOz6tIa6ZKs="}) + (String) decrypt(new Object[]{keyHolder, 71, "B40ukoOovSoP1JqE45GcmJZPqBWolC2brX4TUnIWMO4="}) + file.getName());
                  if (file.isFile()) {
                     boolean success = FileCopier.copyFile(file, target);
                     if (success) {
                        file.delete();
                     }
                  }

                  // Set even when the copy failed, so the result is true once any matching entry
                  // got past this point without an exception.
                  moved = true;
               } catch (Exception e) {
                  // A failure on one file is printed and the loop goes on with the next.
                  e.printStackTrace();
               }
            }
         }

         return moved;
      }
   }

   @Override
   public Object getPlatformPlugin() {
      return this.getLoader();
   }

   @Override
   public PluginProduct getProduct() {
      // Returns the session, so it is null before onEnable.
      return this.getSession();
   }

   @Override
   public IPluginUpdater getUpdater() {
      return this.getPluginUpdater();
   }

   /**
    * Derived once on the first decrypt call and then reused by every later call.
    */
   private static Object aesKey;
   /**
    * Holds 72 slots, and every index passed to decrypt must be below that.
    */
   private static Object[] decryptCache;
   /**
    * Null until the first decrypt call creates the holder; all calls pass this field, so only the
    * first one sees null.
    */
   private static Object[] keyHolder;

   // Decrypts an embedded string on first use and caches it by its index
   public static Object decrypt(Object[] args) {
      try {
         // The argument layout is: index 0 the key holder, index 1 the cache index, index 2 the
         // Base64 text.
         int id = (Integer) args[1];
         String secret = (String) args[2];
         Object[] holder = (Object[]) args[0];
         if (decryptCache == null) {
            decryptCache = new Object[72];
         }

         // A cached value is returned by index alone, without comparing the Base64 text of the
         // call.
         if (decryptCache[id] != null) {
            return decryptCache[id];
         }

         if (holder == null) {
            holder = new Object[1];
            keyHolder = holder;
            holder[0] = "KEY-PLACEHOLDER1".getBytes(StandardCharsets.UTF_8);
         }

         byte[] key = ((byte[])holder[0]);

         if (aesKey == null) {
            // The password is the holder's key bytes followed by these fixed bytes, read back as
            // UTF-8 text.
            byte[] messageBytes = "KEY-PLACEHOLDER-SUFFIX-000000000".getBytes(StandardCharsets.UTF_8);
            byte[] dynamicKey = new byte[key.length + messageBytes.length];
            System.arraycopy(key, 0, dynamicKey, 0, key.length);
            System.arraycopy(messageBytes, 0, dynamicKey, key.length, messageBytes.length);
            SecretKeyFactory keySpecFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] salt = "SALT-PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
            char[] password = new String(dynamicKey, StandardCharsets.UTF_8).toCharArray();
            // PBKDF2 with HMAC-SHA1, 4 iterations and a 256-bit output, which becomes the AES key.
            KeySpec keySpec = new PBEKeySpec(password, salt, 4, 256);
            SecretKey secretKey = keySpecFactory.generateSecret(keySpec);
            aesKey = new SecretKeySpec(secretKey.getEncoded(), "AES");
         }

         // The first 16 bytes of the decoded value are the IV
         byte[] combined = Base64.getDecoder().decode(secret);
         // For 48 decoded bytes, bytes 0 to 15 form the IV and the remaining 32 bytes are two AES
         // blocks of ciphertext.
         byte[] ivBytes = Arrays.copyOfRange(combined, 0, 16);
         byte[] cipherText = Arrays.copyOfRange(combined, 16, combined.length);
         Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
         IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, (SecretKey)aesKey, ivSpec);
         byte[] decrypted = cipher.doFinal(cipherText);
         String result = new String(decrypted, StandardCharsets.UTF_8);

         // The String is cached, so the next call with the same index skips the cipher entirely.
         decryptCache[id] = result;
         return result;
      } catch (Throwable thrown) {
         // Any failure, checked or not, is rethrown unchanged through sneakyThrow, with no
         // wrapping.
         throw sneakyThrow(thrown);
      }
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Because of erasure the cast checks nothing, so a checked exception escapes without being
      // declared; the RuntimeException return type lets callers write throw sneakyThrow(...).
      throw (T) thrown;
   }
}
