/*
 * A Robolectric run that launches the app's launcher activity. Robolectric does not follow
 * startActivity by itself, so the run reads the started intent from the shadow and builds that
 * activity itself. Native graphics mode makes the drawn bitmap hold real pixels.
 */
package com.github.tvbox.osc

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README), not a test: opens the launcher activity as Android would, lets the
 * splash move on, prints the activity on screen with its entries and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    /**
     * Builds the activity class named by the intent's component and takes it through create,
     * start, resume and visible; an intent without a component throws.
     */
    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: android.content.Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /**
     * Collects TextView texts depth-first in child order, so the printed list follows the layout,
     * and buttons count as TextViews.
     */
    private fun texts(view: View): List<CharSequence> = when (view) {
        is TextView -> listOf(view.text)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        println("Started ${activity.javaClass.simpleName}")
        // Only main-thread tasks due within 300 ms run, so a splash that waits longer will not
        // have moved on yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // Only the first activity started is followed; a second redirect is not.
        shadowOf(activity).nextStartedActivity?.let { activity = launch(it) }
        // Runs the work that is due now, so the new activity's posted tasks finish before drawing.
        shadowOf(Looper.getMainLooper()).idle()
        val decor = activity.window.decorView
        println("On screen: ${activity.javaClass.simpleName} ${texts(decor)}")
        // The decor size comes from Robolectric's layout pass, and a zero width or height would
        // make createBitmap throw.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png")
    }
}
