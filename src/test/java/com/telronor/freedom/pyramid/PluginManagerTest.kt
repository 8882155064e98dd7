/*
 * Builds two small APKs at test time by running aapt on a generated manifest and strings resource,
 * puts them in a folder beside a text file, and loads the folder through the PluginManager
 * singleton. The private pluginMap is read by reflection to count loaded entries. Each plugin is
 * then checked for its activity, its resources, and a class loader that resolves PluginManager to
 * the host's class. Loading an empty folder or a missing path afterwards must add nothing.
 */
package com.telronor.freedom.pyramid

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PluginManagerTest {
    @get:Rule val tmp = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()
    private val manager = PluginManager.getInstance()
    /**
     * The getter re-reads the private map on every access; counts are compared against a value
     * taken first because the singleton may already hold entries.
     */
    private val loaded get() = PluginManager::class.java.getDeclaredField("pluginMap")
        .apply { isAccessible = true }.get(manager) as Map<*, *>

    private fun apk(dir: File, pkg: String) {
        val src = tmp.newFolder(pkg)
        File(src, "AndroidManifest.xml").writeText("""<manifest xmlns:android="http://schemas.android.com/apk/res/android"
            package="$pkg"><application><activity android:name=".Main"/></application></manifest>""")
        File(src, "res/values").mkdirs()
        File(src, "res/values/strings.xml").writeText("<resources><string name=\"app_name\">$pkg</string></resources>")
        // Needs aapt on the PATH and framework-res.apk at this path; `-I` links against it so the
        // android: attributes resolve, and a nonzero exit fails the test.
        val aapt = ProcessBuilder("aapt", "package", "-M", "$src/AndroidManifest.xml", "-S", "$src/res", "-I",
            "/usr/share/android-framework-res/framework-res.apk", "-F", "$dir/$pkg.apk").inheritIO().start()
        assertEquals(0, aapt.waitFor())
    }

    @Test
    fun loadsEachApkOfAFolderAndSkipsTheRest() {
        val dir = tmp.newFolder("plugins")
        apk(dir, "org.plugin.one")
        apk(dir, "org.plugin.two")
        File(dir, "notes.txt").writeText("not an apk")
        val before = loaded.size
        manager.loadPlugins(context, dir.path)
        assertEquals(before + 2, loaded.size)
        for (name in listOf("org.plugin.one", "org.plugin.two")) {
            val plugin = manager.getPluginPackage(name)
            assertEquals("$name.Main", plugin.dexPackageInfo.activities[0].name)
            val res = plugin.dexResource
            // The resource is looked up by name in the plugin's own package, and its value is the
            // package name written by `apk`.
            assertEquals(name, res.getString(res.getIdentifier("app_name", "string", name)))
            // Loading PluginManager through the plugin's loader must give the host's class, not a
            // second copy.
            assertEquals(PluginManager::class.java, plugin.dexClassLoader.loadClass(PluginManager::class.java.name))
        }
        manager.loadPlugins(context, tmp.newFolder("empty").path)
        manager.loadPlugins(context, "${dir.path}/missing")
        assertEquals(before + 2, loaded.size)
    }
}
