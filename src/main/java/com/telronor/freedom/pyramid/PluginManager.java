/*
 * Loads plugin APK files from a directory into one shared registry, keyed by each archive's
 * package name. For each file it reads the package info, builds an AssetManager on the archive,
 * wraps it in Resources, and creates a DexClassLoader that writes optimized code to a private
 * cache directory. Each result is bundled into a PluginPackage and later fetched by package name.
 * loadPlugin relies on the cache path that loadPlugins sets before loading anything.
 */
package com.telronor.freedom.pyramid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;

public class PluginManager {

    private static final String DEX_CACHE_PATH = "dex_cache";

    /**
     * Keyed by package name, so a later archive with the same package name replaces the earlier
     * entry.
     */
    private final HashMap<String, PluginPackage> pluginMap = new HashMap<>();
    /**
     * Null until initDexCacheDirectory has run.
     */
    private String dexCachePath;

    private PluginManager() {
    }

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily and the JVM's class initialization guards its creation.
     */
    private static class SingleTonHolder {
        private static final PluginManager INSTANCE = new PluginManager();
    }

    public static final PluginManager getInstance() {
        return SingleTonHolder.INSTANCE;
    }

    private void initDexCacheDirectory(Context context) {
        File dexCache = context.getDir(DEX_CACHE_PATH, Context.MODE_PRIVATE);
        if (!dexCache.exists()) {
            dexCache.mkdir();
        }
        dexCachePath = dexCache.getAbsolutePath();
    }

    public void loadPlugins(Context context, String pluginPath) {
        initDexCacheDirectory(context);
        File directory = new File(pluginPath);
        // listFiles returns null when the path is not a directory or cannot be read, and that case
        // is treated like an empty folder.
        File[] files = directory.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        // Every entry is tried, and files that do not parse as archives are skipped inside
        // loadPlugin.
        for (File file : files) {
            if (file != null) {
                String dexPath = file.getAbsolutePath();
                loadPlugin(context, dexPath);
            }
        }
    }

    public void loadPlugin(Context context, String dexPath) {
        // Null when the package manager cannot parse the file as an archive, and then nothing is
        // registered.
        PackageInfo packageInfo = getPackageInfo(context, dexPath);
        if (packageInfo != null) {
            String pluginAppPackageName = packageInfo.packageName;
            AssetManager assetManager = getAssetManager(dexPath);
            // Without its assets the plugin has no resources, so it is not registered.
            if (assetManager == null) return;
            Resources resources = getResource(context, assetManager);
            DexClassLoader dexClassLoader = getDexClassLoader(context, dexPath);
            PluginPackage pp = new PluginPackage(pluginAppPackageName, dexClassLoader, assetManager, resources, packageInfo);
            pluginMap.put(pluginAppPackageName, pp);
        }
    }

    /**
     * Returns null when no plugin with that package name was loaded.
     */
    public PluginPackage getPluginPackage(String dexPackageName) {
        return pluginMap.get(dexPackageName);
    }

    private PackageInfo getPackageInfo(Context context, String dexPath) {
        // GET_ACTIVITIES also fills in the archive's activity list.
        return context.getPackageManager().getPackageArchiveInfo(dexPath, PackageManager.GET_ACTIVITIES);
    }

    private AssetManager getAssetManager(String dexPath) {
        try {
            // Any reflective failure falls to the catch below and yields null.
            AssetManager assetManager = AssetManager.class.newInstance();
            // addAssetPath is hidden API, so it is called through reflection
            Method addAssetPathMethod = AssetManager.class.getMethod("addAssetPath", String.class);
            addAssetPathMethod.invoke(assetManager, dexPath);
            return assetManager;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Resources getResource(Context context, AssetManager assetManager) {
        // Uses the host's display metrics and configuration, so plugin resources resolve for the
        // same screen and locale as the host.
        return new Resources(
                assetManager,
                context.getResources().getDisplayMetrics(),
                context.getResources().getConfiguration()
        );
    }

    private DexClassLoader getDexClassLoader(Context context, String dexPath) {
        // The null library path means no native library directory is given, and with the host
        // class loader as parent, classes it can load take precedence under parent-first
        // delegation.
        return new DexClassLoader(dexPath, dexCachePath, null, context.getClassLoader());
    }

}
