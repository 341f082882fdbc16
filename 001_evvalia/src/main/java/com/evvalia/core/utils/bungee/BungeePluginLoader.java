/*
 * Runs a plugin on the BungeeCord proxy, building on BungeeConfigLoader to drive the plugin's
 * load, enable and disable steps, serve its bundled resources and config files, and schedule its
 * work on the proxy scheduler. onLoad runs the bootstrap's load step and queues an async move of
 * old files into the library folder. onEnable checks licensing, refuses a second copy of the same
 * product, copies configs and language files, opens a database, enables the bootstrap, fires an
 * initialize event and registers metrics once per JVM. Embedded strings go through the static
 * decrypt, which derives one AES key and caches each plaintext by index.
 */
package com.evvalia.core.utils.bungee;

import com.evvalia.core.crypto.DecryptingStringSupplier;
import com.evvalia.core.crypto.EncryptedValueProvider;
import com.evvalia.core.libs.metrics.charts.MetricSupplier;
import com.evvalia.core.bootstrap.PluginLauncher;
import com.evvalia.core.platform.bungee.EvvaLiaHolder;
import com.evvalia.core.platform.bungee.api.events.PluginInitializeEvent;
import com.evvalia.core.utils.ProductLicense;
import com.evvalia.core.utils.bootstrap.CoreBootstrap;
import com.evvalia.core.utils.crypto3.ConfigFileSaver;
import com.evvalia.core.utils.crypto3.FileCopier;
import com.evvalia.core.utils.licensing.PlatformManager;
import com.evvalia.core.utils.crypto2.UpdateChecker;
import com.evvalia.core.utils.crypto2.PluginClassLoader;
import com.evvalia.plugins.IPluginUpdater;
import com.evvalia.plugins.Language;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginDescription;
import com.evvalia.plugins.PluginInfo;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.PluginProduct;
import com.evvalia.plugins.database.AbstractDatabase;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.bungee.loader.BungeeLoader;
import com.evvalia.products.evvalia.platform.commons.EvvaLiaAPI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;

public class BungeePluginLoader extends BungeeConfigLoader<BungeeLoader> {
	
	/**
	 * Maps the ids handed out by scheduleRepeatingTask to the proxy's task handles, so cancelTask
	 * can find a task by its int id.
	 */
	private final Map<Integer, ScheduledTask> tasks;
	/**
	 * Next id for a repeating task; starts at 1 and grows by one per scheduled task, so the first
	 * repeating task gets id 1.
	 */
	private int nextTaskId;
	/**
	 * Stays null until onEnable builds it, so getNewVersion and getProductInfo depend on onEnable
	 * having run first.
	 */
	private ProductLicense productInfo;
	private UpdateChecker updater;
	private BungeeLoader bungeePlugin;
	private OffsetDateTime startTime;
	/**
	 * Set only after onEnable has enabled the bootstrap and fired the initialize event; onDisable
	 * uses it so disable() runs only for a bootstrap that was enabled.
	 */
	private boolean bootstrapEnabled;
	private String configResource;
	/**
	 * setDataPath returns early because isLegacy is always true here, so getDataPath returns null.
	 */
	private Path dataPath;
	
	/**
	 * Static, so it is shared by every loader of this class in the same class loader; it keeps
	 * metrics registration to one attempt.
	 */
	private static boolean initialized;
	
	public BungeePluginLoader(BungeeLoader plugin, LoaderBootstrap<BungeeLoader> bootstrap) {
		// The base class gets a logger named after the bootstrap; onEnable may later replace it
		// through setLoggingProvider.
		super(plugin, bootstrap, plugin.getPluginClassLoader(), new EncryptedBungeeLogger(bootstrap.getName()));
		
		this.tasks = new HashMap<>();
		this.nextTaskId = 1;
		this.bungeePlugin = plugin;
		updater = new UpdateChecker(this);
		// Resolved once here, so onEnable can test for the bundled main config with hasResource
		// before loading it.
		configResource = resolveConfigName();
	}
	
	@Override
	public String getNewVersion() {
		return productInfo.getVersion();
	}
	
	public ProductLicense getProductInfo() {
		return productInfo;
	}
	
	@Override
	public LoggingProvider getLoggingProvider(String prefix) {
		return new EncryptedBungeeLogger(getName(), prefix);
	}
	
	public UpdateChecker getSelfUpdater() {
		return updater;
	}
	
	@Override
	public boolean isPremium() {
		// Asks the shared PlatformManager whether it holds this loader's primary product id.
		PlatformManager manager = PlatformManager.getCurrentInstance();
		return manager.hasProduct(getProductId());
	}
	
	public BungeeLoader getBungeePlugin() {
		return bungeePlugin;
	}
	
	/**
	 * Builds the description from the proxy plugin's name plus the description and version in its
	 * proxy descriptor.
	 */
	public PluginDescription getPluginDescription() {
		return new PluginDescription(
				bungeePlugin.getName(),
				bungeePlugin.getDescription().getDescription(),
				bungeePlugin.getDescription().getVersion()
		);
	}
	
	public void onEnable() {
		// Everything below depends on productInfo; each failed check logs, calls shutdown() and
		// returns, so later steps never run.
		productInfo = new ProductLicense(this, this.getPluginInfo().getProductIds());
		LoggingProvider loggingProvider = getLoggingProvider();
			
		PluginInfo info = this.getPluginInfo();
		if (productInfo.getProduct() == null) {
			loggingProvider.severe(decrypt(new Object[]{decryptTable,0,"Fgl6rceM1IPocouYCiglDh+y6Lsy13yxiwPmKBhi/WR0ITA1zJ/v4BWppDhgWIrfb/CsG5lMIJgfV68PSTbk3Q=="}) + decrypt(new Object[]{decryptTable,1,"ADZrgY/FGi/mILBCor4hTVCFJenSzRr8vNdH3YcDskqM1wvESFx928jAtbA+W4ZL"}));
			shutdown();
			return;
		}
		// The proxy plugin's name must match the product either directly or through the plugin
		// info's legacy name.
		if(!productInfo.matchesProduct(bungeePlugin.getName(), info.getLegacyPluginName())) {
			loggingProvider.severe(decrypt(new Object[]{decryptTable,2,"pRakCJdAMWh0CghBsbDN5bgaHF7pkXi67zCMhtp5r/3vZ9Bv/vaQOx9tBv8sRHuu"}) + decrypt(new Object[]{decryptTable,3,"AdP+DfNHx3JrJjk0QrS1+j7V4dQ6PV3OPDtoEv67mFY="}));
			shutdown();
			return;
		}
		// Enable goes on only if neither the primary id nor, when there are two or more ids, the
		// second id is already in loadedPlugins. The length check prevents reading index 1 of a
		// single-id array. Example: ids {A, B} with B already loaded goes to the else branch,
		// which stops this copy and marks its jar for deletion.
		if (!PluginClassLoader.loadedPlugins.contains(productInfo.getPrimaryId()) && (productInfo.getProductIds().length <= 1 || !PluginClassLoader.loadedPlugins.contains(productInfo.getProductIds()[1]))) {
			// The core plugin starts the core bootstrap and creates the PlatformManager here,
			// before getCurrentInstance is read below.
			if(isCore()) {
				CoreBootstrap.start(this);
				PlatformManager.getInstance(this);
			}

			boolean unsupportedVersion = productInfo.isPremium();
			boolean isAlternateId = productInfo.hasAlternateId();

			// isSupported2 becomes true only when a manager exists and owns the relevant id: the
			// second product id for alternate-id products, otherwise the primary id.
			boolean isSupported2 = false;
			PlatformManager manager = PlatformManager.getCurrentInstance();
			if(manager != null && (unsupportedVersion || isAlternateId)) {
				if (isAlternateId) {
					isSupported2 = manager.hasProduct(getProductIds()[1]);
				} else {
					isSupported2 = manager.hasProduct(getProductId());
				}
			}

			// Alternate-id products swap in a prefixed logger and register it, so every later
			// message in this method and elsewhere uses that prefix.
			if (isAlternateId) {
				loggingProvider = new EncryptedBungeeLogger(getLoaderBootstrap().getName(), decrypt(new Object[]{decryptTable,8,"kEadZ7OG3UmCJFOkUDYaLZx5lZ45cZfaeBfopmSO9+k="}));
				setLoggingProvider(loggingProvider);
				if (isSupported2) {
					loggingProvider.info(decrypt(new Object[]{decryptTable,9,"/KyJKdiJ5ViQbfZmZ9B7htBp0nC7VTOl33TOdHXD6+CVCfQRgu6OH90sW74NKpaZ"}) + decrypt(new Object[]{decryptTable,10,"WNMAyPQWOjpkCNF8T99AOb1naWEh5T+zSzR3Kr0yHJJZlqyT1Z1C7DJFQgq/jG2I"}) + getPluginFile().getName() + decrypt(new Object[]{decryptTable,11,"rNjsVh9YnlhUOw2wmwtJRIbw98rCxhR+5lDelCsqlkg="}) + decrypt(new Object[]{decryptTable,12,"Gbszx9HIkTCbClBm1RzNY5BsfqR0l/uhb2rU9N0a1pU="}));
				} else {
					loggingProvider.info(decrypt(new Object[]{decryptTable,13,"32p+CHmMFshMEpuivuVczLd2qF1KK9q53xPsS14xkyjx8XSFcdylNvgkYikbQJa+s3FbSWTPwoaRD8Mqd0OjNfKPdAp/rmgmuNvnGvRQ1vhhAxT0UtaYQUjUlwAHmYeAlKQ+9VGTeqOa+2D0NMtZbQ=="}) + decrypt(new Object[]{decryptTable,14,"3FpY+pI17NCi/rGUsEIJ28gRMUZHyo+6ah0okOq0Mz8="}));
				}
			}
			// With unsupportedVersion true and no owned id, enable stops without touching the
			// plugin file.
			if (unsupportedVersion && !isSupported2) {
				loggingProvider.severe(decrypt(new Object[]{decryptTable,15,"TSPLbLR5vD5bc9xDR85yM5LF7f920PXHdOBYeyJ2ezIsEOfXDYXLXDIJr+SF39XMLanmL5I1wWI/JSHartvWjY0sSdO4CBZGjWHULdraF+nxdKbTtB5UISh9tTEjkzdd"}) + decrypt(new Object[]{decryptTable,16,"NojPgcNC3RDLZ81meRd6nhJFTBtOUjz7i5+CeFZs4hg="}));
				shutdown();
				return;
			}
			// With unsupportedVersion true and the id owned, enable also stops, and the jar is
			// marked for deletion at JVM exit.
			if (isSupported2 && unsupportedVersion) {
				LoggingProvider loggingProvider2 = new EncryptedBungeeLogger(getLoaderBootstrap().getName(), decrypt(new Object[]{decryptTable,17,"BNy1FGd/DsRBNDe4mVpTZQeSiNftoOfjtndH/HeK4vc="}));
				setLoggingProvider(loggingProvider2);
				loggingProvider2.error(decrypt(new Object[]{decryptTable,18,"nJ+ffAWHRdb2AiGaDgOvY3U9f02nstOo9491THZuZNc="}) + decrypt(new Object[]{decryptTable,19,"C4TZroGR4jYoxYuwNWPbZ/DRuTfuSYCW2hSqKageOkI="}) + getPluginFile().getName() + decrypt(new Object[]{decryptTable,20,"W1qMIXzeqdpLcIimOzxawdp0nzbjzNj1BNfeB6x6+rg="}) + decrypt(new Object[]{decryptTable,21,"WHhGoaZa6eOi9FEMlj2aMXVhjFUSX12Lco6cWwAy3rg="}));
				shutdown();
				// deleteOnExit only schedules removal for JVM shutdown; the file stays in place
				// while the proxy keeps running.
				File file = getPluginFile();
				if(file != null)
					file.deleteOnExit();
				return;
			}
			
			// Only products for which unsupportedVersion is false reach the update check.
			this.getSelfUpdater().update();
			
			// config stays null when the main config resource isn't bundled, which also skips
			// database setup further down.
			PluginConfig config = null;
			if(hasResource(configResource)) {
				config = getMainConfig();
				loggingProvider.setDebug(config.getBoolean(decrypt(new Object[]{decryptTable,22,"5ZZBwWiY77Dc9KlfZOszKm8eGFFyhBRXoLsJWT5RveI="})));
				// keepSaveConfig acts only if the config file already exists on disk, so a fresh
				// install is left unchanged here.
				keepSaveConfig(configResource);
			}
			
			// For each valid language, a resource name is built around the language id; only
			// languages that ship such a resource are copied, under a decrypted prefix.
			for (Language language : Language.validLanguages()) {
				String lang = decrypt(new Object[]{decryptTable,23,"0QqLlmggQThRF0OTKzv5+nlFrIvQSyv9Pt9QNUduJ2A="}) + language.getId() + decrypt(new Object[]{decryptTable,24,"K2uXBWlftbOLYvbXvP0RSsL8OxI6yedybhybju67m+8="});
				if (hasResource(lang)) {
					loggingProvider.debug(decrypt(new Object[]{decryptTable,25,"N7sjyzNkFJGpzMviCaglJJdH9n6U9ErPhOHuMVWp7F8="}) + decrypt(new Object[]{decryptTable,26,"ff1qkYuydtjgDkupWCaPSdfp0xWePDXRGBJ8AOxama8="}) + lang + decrypt(new Object[]{decryptTable,27,"SABl05ZE9dnzsqxdFm2vY/sQDGXRiAsn0YRSG/oAtdQ="}));
					keepSaveConfig(decrypt(new Object[]{decryptTable,28,"22P8hTuQcgCoNtielpDcUSseOpC2en7WIKA+5vJksy0="}) + lang);
				}
			}
			if (hasResource(decrypt(new Object[]{decryptTable,29,"/mqPr4n9b/c+xPp/qS3MgWZM4xKSPe4eSoPUBeQ44Pk="}))) {
				loggingProvider.debug(decrypt(new Object[]{decryptTable,30,"UQAelJjUtIeyztWwGn9nNZfobcgHsCLyn0fKxqwPphTJAUtst4KkMYjZM3Nu0rFb"}) + decrypt(new Object[]{decryptTable,31,"yPocuj3VfhCG+QRflGf4IefPr9SyR+ASmb0PErcxO0I="}));
				keepSaveConfig(decrypt(new Object[]{decryptTable,32,"bkF1v47ZrpHJ/PxRvHlCrdIU7PekkcTd3D2Dq+vB06Q="}) + decrypt(new Object[]{decryptTable,33,"114UdfDd5hzhuezf9ecVHdsNvDjduGr0/BTIeZ36rcU="}));
			}
			
			try {
				
				// ---- SETUP DATABASE ----
				startTime = OffsetDateTime.now();
				// A database is set up only when the main config was loaded and the plugin info
				// asks for a database.
				if(config != null && getPluginInfo().isUseDatabase()) {
					// A non-core plugin whose default config contains a given key set to true
					// always opens its own connection.
					if(!isCore() && getDefaultConfig().contains(decrypt(new Object[]{decryptTable,34,"yNY0F9Ja6KmzgjIn8iBub05Cd1kQmX/gvExNOyAr/+g="})) && getDefaultConfig().getBoolean(decrypt(new Object[]{decryptTable,35,"g3ikKRwno8Jqk2UrZubvj80WVzAqISVtzwKUhHS4IYI="}))) {
						loggingProvider.info(decrypt(new Object[]{decryptTable,36,"jqZexAlTM/rKaHF/eibhtxnBhaDiwiw+NlbGenaAzqU4PBumjX64HCvYbb3ZlqPR"}) + decrypt(new Object[]{decryptTable,37,"fbaqWAH5DyFBOSw6QklLfEEZ+7AU9ihU3gDUcqof4Kg="}));
						sqlDatabase = AbstractDatabase.setup(this);
						sqlDatabase.openConnection();
					} else {
						sqlDatabase = AbstractDatabase.setup(this);

						// A non-MySQL database opens its own connection. A MySQL one reuses the
						// core plugin's connection when this plugin is not the core, and the
						// core's database exists, is open and has a non-null connection; every
						// other case opens a new connection.
						if (!sqlDatabase.isMySQL()) sqlDatabase.openConnection();
						else {
							// See if the core plugin has mysql loaded
							BungeeLoader corePlugin = EvvaLiaHolder.getInstance();
							// The cast requires the core holder's loader to be a
							// BungeePluginLoader; any other type throws ClassCastException, which
							// the outer catch turns into a shutdown.
							BungeePluginLoader coreLoader = (BungeePluginLoader) corePlugin.getBungeePluginLoader();
							if(getBungeePlugin() != corePlugin && coreLoader.getSqlDatabase() != null) {
								// Share core's mysql connection
								if(!coreLoader.getSqlDatabase().isClosed() && coreLoader.getSqlDatabase().getConnection() != null)
									sqlDatabase.setConnection(coreLoader.getSqlDatabase().getConnection());
								else sqlDatabase.openConnection();
							}
							else sqlDatabase.openConnection();
						}
					}
				}
				
				// ---- ENABLE PLUGIN ----
				loggingProvider.debug(decrypt(new Object[]{decryptTable,38,"In2W9jrRFDUcxsEf82eo4JOcrfAgjpsRrxmNevgAbsCe7fSJv8psH7dtcWwf4Y1j"}) + decrypt(new Object[]{decryptTable,39,"KzNyBuwQpQHjqA1LAm67Xp5mS5PsPhzoKS5LoAkblk4="}));
				boolean enabled = true;
				// An exception from the bootstrap's enable is caught here, so the outer catch
				// never sees it; the plugin is shut down and the method returns before the
				// initialize event.
				try {
					getLoaderBootstrap().enable();
				} catch(Exception e) {
					e.printStackTrace();
					enabled = false;
					loggingProvider.severe(decrypt(new Object[]{decryptTable,40,"Rw0XP501euCkSCmtfcrLsAw9pdDJCRylFSgr1wSTf+nb+LWO45bXo08GwgK9JMLD"}) + decrypt(new Object[]{decryptTable,41,"BGQhrB/5okY7jvQ6zFhltGWzIpuawyVfutZWle3svCI="}) + e);
					shutdown();
				}
				if (!enabled) {
					shutdown();
					return;
				}
				loggingProvider.info(decrypt(new Object[]{decryptTable,42,"VU/sl3DqtXLtUMmX94vOsz6vpaok/b99iOrtm7c3b3uRY19QzC6afErLqoZN21f2"}) + decrypt(new Object[]{decryptTable,43,"n4AB2AX71/8BIpQAObfPaw8/NwN+McTehHBfa2tbuss="}));

				// Only plugins that declare at least one product id mark the bootstrap enabled and
				// notify listeners; a null or empty array shuts the plugin down instead.
				if(getPluginInfo().getProductIds() != null && getPluginInfo().getProductIds().length > 0) {
					bootstrapEnabled = true;
					EvvaLiaAPI.callConsumer(productInfo.getBaseName());
					ProxyServer.getInstance().getPluginManager().callEvent(new PluginInitializeEvent(productInfo.getName()));
				}
				else {
					loggingProvider.severe(decrypt(new Object[]{decryptTable,44,"zEn+nHZ8PAwHJ35ysxdawOV4UCnuf65uKf3brbTeEEodoIF11Z4Rf8IDBnyYUiQ1xdV44NKYY1IcSZ4zOXOwZA=="}) + decrypt(new Object[]{decryptTable,45,"u/4/YoqbhsNPPv0a+O/d66KEniltzAeSiqtPS67LuipfMBLFqit+78DXBVoy+7Wb"}));
					shutdown();
					return;
				}
				
				// Metrics failures are swallowed so they can never undo an enable that has already
				// succeeded.
				try { setupMetrics(); }catch(Exception e) {}
			}catch(Exception ex) {
				// Catches failures from database setup and later steps, logs them with the
				// exception text and shuts the plugin down.
				String exception = ex.toString();
				loggingProvider.severe(decrypt(new Object[]{decryptTable,46,"49K/npBy0bFk3GI2XHwe4iX13seWRTz3o1Bc2Wxkywk="}) + decrypt(new Object[]{decryptTable,47,"DhW0pH21Z19sdAgHoXj7uD1kOcJaekSSy6coq73o3JY="}) + exception);
				shutdown();
				ex.printStackTrace();
			}
		}
		else {
			// Reached when another copy with the same product id is already loaded; this copy
			// stops and its jar is marked for deletion at JVM exit.
			loggingProvider.error(decrypt(new Object[]{decryptTable,4,"y7ttOcMlDgnMaBNaWsuUPGocqZx96r+8XBnmElsa+Do="}) + decrypt(new Object[]{decryptTable,5,"ZcOVeIdO+jQCt9Qr/1DcdvyQNt6nTJxAaq/sbd9kCfg="}) + getPluginFile().getName() + decrypt(new Object[]{decryptTable,6,"i701C6Ac6IrgNtPVQK/RTtTN/lYdf+YPTKDFsC1nskg="}) + decrypt(new Object[]{decryptTable,7,"Egkbw8/OZsr+OTdryYgtzDzRQLKlyPQnIvP9pJVhhoQ="}));
			shutdown();
			File file = getPluginFile();
			if(file != null)
				file.deleteOnExit();
			return;
		}
	}
	
	/**
	 * Runs the old-file move synchronously before the bootstrap is disabled, then invalidates the
	 * loader.
	 */
	public void onDisable() {
		migrateOldFiles();
		// ---- DISABLE PLUGIN ----
		if(bootstrapEnabled) getLoaderBootstrap().disable();
		invalidate();
	}

	@Override
	public void invalidate() {
		// super.invalidate() is skipped while this product id is still in loadedPlugins, leaving
		// the shared state of that loaded copy in place.
		if(getProductId() != null && PluginClassLoader.loadedPlugins.contains(getProductId())) return;

		super.invalidate();
	}

	public void onLoad() {
		BungeeLoader plugin = getPlatformLoader();
		
		// Every plugin except the one whose name matches this decrypted string runs the
		// bootstrap's load step.
		if(!getPluginInfo().getPluginName().equalsIgnoreCase(decrypt(new Object[]{decryptTable,48,"lNcutMnlICW2/3CHPAibktu3jgrL6CoF9Mewm3OYgTg="})))
			getLoaderBootstrap().load();
			
		// ---- MIGRATE CONFIG ----
		ProxyServer.getInstance().getScheduler().runAsync(bungeePlugin, this::migrateOldFiles);
	}
	
	@Override
	public boolean isEnabled() {
		// Always reports enabled, whatever onEnable did.
		return true;
	}
		
	@Override
	public boolean isLegacy() {
		// Always true, which makes getPluginFile always return the jar and makes setDataPath
		// ignore its argument.
		return true;
	}

	// Use getLoaderBootstrap().pluginInfo()
	@Override
	public PluginInfo pluginInfo() {
		return getLoaderBootstrap().pluginInfo();
	}
	
	@Override
	public InputStreamReader getResourceAsReader(String resource) {
		InputStream is = getResource(resource);
		// A missing resource gives null instead of a reader; present ones are always read as
		// UTF-8.
		return is == null ? null : new InputStreamReader(is, StandardCharsets.UTF_8);
	}
	
	@Override
	public InputStream getResource(String resource) {
		// When the jar lacks the requested resource, two specific names fall back to other
		// resource paths; any other miss returns null.
		InputStream is = bungeePlugin.getResourceAsStream(resource);
		if (is == null) {
			if(resource.equalsIgnoreCase(decrypt(new Object[]{decryptTable,49,"ng3ESoat7slPqWL9GxWEP5YcL179DdTNKjY4bGaec34="}))) {
				return bungeePlugin.getResourceAsStream(decrypt(new Object[]{decryptTable,50,"d4Ih4qQQJoHQhWnzqyXYt3htvR917jdS2hOBuwAvZUk="}) + decrypt(new Object[]{decryptTable,51,"A6Vv/hc8TWSKAgHmcB2be2nJKWO4iq//7RlxdBlgBjE="}));
			}
			
			if(resource.equalsIgnoreCase(decrypt(new Object[]{decryptTable,52,"xs/ftOSJbhT/6UFzbD4eNPg0BpNcmUAFLysAegmJjxQ="}) + decrypt(new Object[]{decryptTable,53,"WWWFJh++JkHKE1qfSEjzdf1LrhRHVrbUc19dDQ09Dfw="}))) {
				return bungeePlugin.getResourceAsStream(decrypt(new Object[]{decryptTable,54,"lvTjB8T8QVie7EDjrl3HdV/8rB1KImcwrRvE3T19twk="}));
			}
		}
		return is;
	}
	
	public PluginConfig<?> loadConfig(String filename, InputStream is) {
		// Always throws; config loading through this method is not supported by this loader.
		throw new IllegalArgumentException(decrypt(new Object[]{decryptTable,55,"+CMSCSDuNEuDb+tmSiG4VoERkUfI5gM1duC/TOWn86KVpUzcZDlOn94oP13mZsjo"}) + decrypt(new Object[]{decryptTable,56,"pApLXnMWQQ6DBeIXrWtVxLOQcbaeV1fTuOOXFYOkNsU="}));
	}
	
	public Path getDataPath() {
		return dataPath;
	}
	
	public void setDataPath(Path path) {
		if(isLegacy())
			return;
		this.dataPath =  path;
	}
	
	@Override
	public File getPluginFile() {
		if(!isLegacy()) return null;
			
		// Only reached because isLegacy is true; it returns the proxy plugin's jar file.
		return bungeePlugin.getFile();
	}
	
	public File getLibraryFolder() {
		// The library folder path depends on whether a particular class can be loaded at runtime.
		if (hasClass(decrypt(new Object[]{decryptTable,57,"gtj+QbJaLSa9yqp69QzPU+Bgs9yLQdyeIxvInNWcGdiCbLYTsPUqt+QwcgN+TizD"}) + decrypt(new Object[]{decryptTable,58,"1iWn9hMr+h7gA9w2r0Y8o9Eh8u/CGyxLdTbiNUPE9osrR1+cwP4QgIJzq6+Ed+sL"})))
			return new File(decrypt(new Object[]{decryptTable,59,"g1NpsaM8PuRziFsKJJUc7be7gV+CeyTnbXi2Rzjb3n2vjotxPZVYMO/GVFuMUV/A"}) + decrypt(new Object[]{decryptTable,60,"DbsFgLzLBfGC4rfjgn3thr8+BJaXBU+B/LsQ92Jl7eI="}));
		else return new File(decrypt(new Object[]{decryptTable,61,"76CFd6vfJrHSq8Alkmx2G5qyn/GE46Dk7HsCdvrN3ws="}));
	}
	
	@Override
	public int getServerPort() {
		// Uses the first listener in the proxy config; with no listeners, iterator().next() throws
		// NoSuchElementException.
		return ProxyServer.getInstance().getConfig().getListeners().iterator().next().getHost().getPort();
	}
	
	public void keepSaveConfig(String... names) {
		// Applies the single-name overload to each name in order; a missing file for one name does
		// not stop the others.
		Arrays.stream(names).forEach(this::keepSaveConfig);
	}
	
	@Override
	public void keepSaveConfig(String name) {
		File configFile = getConfigFile(name);
		
		if (!configFile.exists()) return;
		
		try {
			// Saves the on-disk file against the resource name resolved from its file name; an
			// IOException is logged, not rethrown.
			ConfigFileSaver.save(this, resolveResourceName(configFile.getName()), configFile);
		} catch (IOException e) {
			getLoggingProvider().severe(decrypt(new Object[]{decryptTable,62,"o4vL5KfHX7Y1VndDkCoFpXTOFb5TybS7z/fTAUXErhw="}) + decrypt(new Object[]{decryptTable,63,"GL5aKWreJWijlFukxwum/EmQ5zgvBQZNRLO/u/DV2O8="}) + configFile.getName() + decrypt(new Object[]{decryptTable,64,"y4s7sXc0JPWTltOhJy4u3p5gmwjETLsh/sj0susJwdw="}) + e);
		}
	}
	
	public void loadConfigUtil(File file, InputStream is) {
		FileCopier.writeStream(file, is);
	}
	
	public void copyConfigUtil(File file, File out) {
		FileCopier.copyFile(file, out);
	}
	
	@Override
	public boolean isBungeeMode() {
		// Always throws, naming this plugin in the message.
		throw new IllegalArgumentException(getName() + decrypt(new Object[]{decryptTable,65,"EhBJqqfVKWKZ4pQJpWRJwakKP5H7wXd1E2tXKtssQqYwsEJDcqKp0cjhlt2U1+k6"}) + decrypt(new Object[]{decryptTable,66,"2aJZpKvJ9mr3Noii9zsLRiBc/pI004ooaWmqFRf8cDqaiNQ/yNuhp8l3u5mZXXIu"}));
	}
	
	@Override
	public void runAsync(Runnable task) {
		ProxyServer.getInstance().getScheduler().runAsync(bungeePlugin, task);
	}
	
	@Override
	public void runSync(Runnable task) {
		// Scheduled with zero delay, so the task runs on the proxy scheduler rather than in the
		// caller's thread.
		ProxyServer.getInstance().getScheduler().schedule(bungeePlugin, task, 0L, TimeUnit.MILLISECONDS);
	}
	
	public void runDelayedTask(Runnable task, long delayTicks) {
		// Ticks are turned into milliseconds at 50 ms each, so 20 ticks become 1000 ms.
		this.getProxy().getScheduler().schedule(bungeePlugin, task, delayTicks * 50L, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Uses the same proxy scheduler path as runRepeatTaskAsync; the two behave the same here.
	 */
	public int runRepeatTaskSync(Runnable task, long initialDelayTicks, long repeatTicks) { //Delay time in ticks
		return scheduleRepeatingTask(task, initialDelayTicks, repeatTicks);
	}
	
	public int runRepeatTaskAsync(Runnable task, long initialDelayTicks, long repeatTicks) {
		return scheduleRepeatingTask(task, initialDelayTicks, repeatTicks);
	}
	
	/**
	 * Example: initialDelayTicks 20 and repeatTicks 40 give a 1000 ms delay and a 2000 ms period.
	 * The first call returns id 1, the next id 2.
	 */
	private int scheduleRepeatingTask(Runnable task, long initialDelayTicks, long repeatTicks) {
		int taskId = this.nextTaskId;
		this.nextTaskId = taskId + 1;
		ScheduledTask t = getProxy().getScheduler().schedule(bungeePlugin, task, initialDelayTicks * 50L, repeatTicks * 50L, TimeUnit.MILLISECONDS);
		tasks.put(taskId, t);
		return taskId;
	}
	
	public void cancelTask(int taskId) {
		// Removing before cancelling means an unknown or already cancelled id is ignored instead
		// of failing.
		final ScheduledTask scheduledTask = tasks.remove(taskId);
		if(scheduledTask != null) {
			scheduledTask.cancel();
		}
	}
	
	private void setupMetrics() {
		// initialized is set on both success and failure, so metrics setup is tried only once per
		// class loader.
		if(initialized) return;
		try {
			PluginLauncher launcher = new PluginLauncher(bungeePlugin, 28197);
			
			// First chart: each plugin name known to PluginLoader mapped to 1, excluding one name
			// held in a decrypted string.
			launcher.forwardMetrics(new MetricSupplier(decrypt(new Object[]{decryptTable,67,"NsmgbPsPispCykEP8ZNjFSW7yWaUVkqjILKka12P7tk="}) + decrypt(new Object[]{decryptTable,68,"w+dUww+38bwy6HxpufaTIN7DSZDyswcGS89m6Qjry4s="}), new Callable() {
				// These statics shadow the outer class's fields, so this chart decrypts with its
				// own key, a one-slot cache and a 4-iteration key derivation instead of the outer
				// 7.
				private static Object aesKey;
				private static Object[] stringCache;
				private static Object[] decryptTable;

				@Override
				public Object call() throws Exception {
					return getPluginNameCounts();
				}
				
				public Map<String, Integer> getPluginNameCounts() throws Exception {
					Map<String, Integer> pluginTypes = new HashMap<>();
					
					for(String name : PluginLoader.getPlugins().keySet()) {
						// Here decryptTable is the anonymous class's own field, which starts null,
						// so the first call builds a table holding the first key part.
						if(!name.equalsIgnoreCase((String) decrypt(new Object[]{decryptTable,0,"MmR8XJK8AxvX0QhJCwKvfj5vUXEQWMAAG4e4PwgbmSg="})))
							pluginTypes.put(name, 1);
					}
					
					return pluginTypes;
				}

				// Decrypts an embedded string with this chart's own key and caches the result
				public static Object decrypt(Object[] args) throws Exception {
					int index = (Integer) args[1];
					String input = (String) args[2];
					Object table = args[0];
					Object[] cache = stringCache;
					// The cache has one slot, so only index 0 can be decrypted here; any other
					// index throws ArrayIndexOutOfBoundsException.
					if (cache == null) {
						cache = new Object[1];
						stringCache = cache;
					}
					Object value = cache[index];
					if (value == null) {
						Object[] keyTable = (Object[]) table;
						if (keyTable == null) {
							keyTable = new Object[1];
							decryptTable = keyTable;
							keyTable[0] = "KEY_PART_ONE_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
						}
						byte[] keyOne = (byte[]) keyTable[0];
						if (aesKey == null) {
							byte[] keyTwo = "KEY_PART_TWO_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
							byte[] password = new byte[keyOne.length + keyTwo.length];
							System.arraycopy(keyOne, 0, password, 0, keyOne.length);
							System.arraycopy(keyTwo, 0, password, keyOne.length, keyTwo.length);
							SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
							byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
							byte[] encoded = factory.generateSecret(new PBEKeySpec(new String(password, StandardCharsets.UTF_8).toCharArray(), salt, 4, 256)).getEncoded();
							aesKey = new SecretKeySpec(encoded, "AES");
						}
						byte[] data = Base64.getDecoder().decode(input);
						byte[] iv = Arrays.copyOfRange(data, 0, 16);
						byte[] cipherText = Arrays.copyOfRange(data, 16, data.length);
						Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
						cipher.init(Cipher.DECRYPT_MODE, (SecretKey) aesKey, new IvParameterSpec(iv));
						value = new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
						stringCache[index] = value;
					}
					return value;
				}
			}));
			
			// Second chart: the string "true" or "false" from PlatformManager.isPremium, with
			// "false" when no manager exists yet.
			launcher.forwardMetrics(new DecryptingStringSupplier(decrypt(new Object[]{decryptTable,69,"027lQBy/Juip8OhlKdaNWaSS2UzmC+XIT0EfKalWH2A="}), new Callable() {
				@Override
				public Object call() throws Exception {
					return getPremiumStatus();
				}
	
				public String getPremiumStatus() throws Exception {
					PlatformManager manager = PlatformManager.getCurrentInstance();
					boolean isPremium = manager != null && manager.isPremium();
	
					return String.valueOf(isPremium);
				}
			}));
			
			// Third chart: the proxy's current online player count, read each time the chart value
			// is requested.
			launcher.forwardMetrics(new EncryptedValueProvider(decrypt(new Object[]{decryptTable,70,"nh6uqnmlRHU3i+DDLjwKdSxc1n8BIpW77QVLsnWkbQo="}), () -> ProxyServer.getInstance().getOnlineCount()));
			
			getLoggingProvider().info(decrypt(new Object[]{decryptTable,71,"1UP2xxqeI3GPLv1Kv5WfEsV/IPHO6moUquaq6ramweNMY3dS+YhDewGzn10yIJCP"}) + decrypt(new Object[]{decryptTable,72,"al8yehQdsUkF4HART0eFPAfHEKsiWP1DjSoYMMivphE="}));
			initialized = true;
		} catch(Exception e) {
			getLoggingProvider().severe(decrypt(new Object[]{decryptTable,73,"eHXMUrjxsjRhAJZlXA30d3dycf1FBY0ygsRJ4QQd4koaK1W9SIPEZVbUPKiOVt3s"}) + decrypt(new Object[]{decryptTable,74,"GNGau12nCv8FgLvrizxN0jWOZISqwjig2NvuzSNaRfQ="}) + e.getMessage());
			initialized = true;
		}
	}
	
	// OLD CONFIG MIGRATION
	private boolean migrateOldFiles() {
		// The old directory path is built around this plugin's name; it is created if missing so
		// it can be listed.
		File oldDir = new File(decrypt(new Object[]{decryptTable,75,"wjSY0G1TnZpMvk8WT3OV04lvb6g8XzQAFOnZd0Y8uE4="}) + getName() + decrypt(new Object[]{decryptTable,76,"V7ctP38qssAK8FXF1fcez9O6e8+gahYY/1lnFP4QkZk="}));
		File libraries = getLibraryFolder();
		if (!oldDir.exists()) oldDir.mkdirs();

		File[] files = oldDir.listFiles();
		boolean migrated = false;

		for(int i = 0; i < files.length; i++) {
			File file = files[i];
			// Only file names with a given suffix move to the library folder; the original is
			// deleted only when it is a regular file and the copy reported success.
			if (file.getName().endsWith(decrypt(new Object[]{decryptTable,77,"IlAluOmbukCqb2Ri6fB9jgLLatcjjzPjlmZKlD/znRk="}))) {
				try {
					File out = new File(libraries, file.getName());
					ProxyServer.getInstance().getLogger().info(decrypt(new Object[]{decryptTable,78,"WI3Dag4wDcC4T+GRnn7mo51kEfQDTKRUBVcT27Jziok="}) + decrypt(new Object[]{decryptTable,79,"kv7+HxVnWqsb6hzu+NgdrwzkYjYDVnKAVxpzJkZzaIw="}) + file.getName());
					if (file.isFile() && FileCopier.copyFile(file, out))
						file.delete();
					// migrated turns true for every matching name that gets past the log line,
					// even when the copy failed.
					migrated = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return migrated;
	}
	
	@Override
	public Plugin getPlugin2() {
		return this.getBungeePlugin();
	}
	
	//Same as getProductInfo()
	@Override
	public PluginProduct getProduct() {
		return this.getProductInfo();
	}
	
	@Override
	public IPluginUpdater getUpdater() {
		return this.getSelfUpdater();
	}

	// Decrypts an embedded string and caches the result by index
	public static String decrypt(Object[] args) {
		try {
			int index = (Integer) args[1];
			String input = (String) args[2];
			Object table = args[0];
			Object[] cache = stringCache;
			if (cache == null) {
				// 80 slots cover indexes 0 to 79 used by the calls in this class; a higher index
				// throws ArrayIndexOutOfBoundsException.
				cache = new Object[80];
				stringCache = cache;
			}
			Object value = cache[index];
			if (value == null) {
				Object[] keyTable = (Object[]) table;
				// Callers pass the static decryptTable, which is null on first use, so the table
				// holding the first key part is built and stored here.
				if (keyTable == null) {
					keyTable = new Object[1];
					decryptTable = keyTable;
					keyTable[0] = "KEY_PART_ONE_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
				}
				byte[] keyOne = (byte[]) keyTable[0];
				if (aesKey == null) {
					byte[] keyTwo = "KEY_PART_TWO_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
					byte[] password = new byte[keyOne.length + keyTwo.length];
					System.arraycopy(keyOne, 0, password, 0, keyOne.length);
					System.arraycopy(keyTwo, 0, password, keyOne.length, keyTwo.length);
					SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
					byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
					byte[] encoded = factory.generateSecret(new PBEKeySpec(new String(password, StandardCharsets.UTF_8).toCharArray(), salt, 7, 256)).getEncoded();
					aesKey = new SecretKeySpec(encoded, "AES");
				}
				byte[] data = Base64.getDecoder().decode(input);
				byte[] iv = Arrays.copyOfRange(data, 0, 16);
				byte[] cipherText = Arrays.copyOfRange(data, 16, data.length);
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, (SecretKey) aesKey, new IvParameterSpec(iv));
				value = new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
				stringCache[index] = value;
			}
			return (String) value;
		} catch (Throwable t) {
			// Checked crypto exceptions are rethrown unchanged, so callers see the original
			// exception type without declaring it.
			throw sneakyThrow(t);
		}
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so this throws the original throwable as is; the
		// return type only lets callers write throw.
		throw (T) thrown;
	}

	/**
	 * Derived once on the first cache miss and shared by every call and instance afterwards.
	 */
	private static Object aesKey;


	private static Object[] stringCache;
	/**
	 * Holds the first key part after the first decrypt call; it is also the table passed in by
	 * every call in this class.
	 */
	private static Object[] decryptTable;

}
