/*
 * Holds everything loaded for one plugin archive: its package name, the class loader for its code,
 * the AssetManager and Resources for its resources, and its parsed package info. PluginManager
 * builds one per archive and stores it under the package name. The values are set only in the
 * constructor and read through getters, with no setters.
 */
package com.telronor.freedom.pyramid;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import dalvik.system.DexClassLoader;

public class PluginPackage {

    private String dexPackageName;
    /**
     * Loads classes from the archive, asking the host app's class loader first.
     */
    private DexClassLoader dexClassLoader;
    private AssetManager dexAssetManager;
    /**
     * Built on dexAssetManager, so lookups through it read the plugin archive's resources.
     */
    private Resources dexResource;
    private PackageInfo dexPackageInfo;

    public PluginPackage(String dexPackageName, DexClassLoader dexClassLoader,
                         AssetManager dexAssetManager, Resources dexResource, PackageInfo dexPackageInfo) {
        this.dexPackageName = dexPackageName;
        this.dexClassLoader = dexClassLoader;
        this.dexAssetManager = dexAssetManager;
        this.dexResource = dexResource;
        this.dexPackageInfo = dexPackageInfo;
    }

    public String getDexPackageName() {
        return dexPackageName;
    }

    public DexClassLoader getDexClassLoader() {
        return dexClassLoader;
    }

    public AssetManager getDexAssetManager() {
        return dexAssetManager;
    }

    public Resources getDexResource() {
        return dexResource;
    }

    public PackageInfo getDexPackageInfo() {
        return dexPackageInfo;
    }

}
