/*
 * Runs the activity through Robolectric's full lifecycle with the launch intent and advances the
 * main looper two seconds. It then renders the decor view off screen to a PNG and prints the
 * visible view tree with ids and texts.
 */
package com.lansadex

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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app under Robolectric, the Android host here: the launcher activity, or the one named
 * by -Dstart.activity. Writes a picture of its window to target/start.png and prints its views.
 * Not a test; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // A fully qualified class name is expected. The launch intent is passed either way.
        val name = System.getProperty("start.activity") ?: launch.component!!.className
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, launch).setup().get()
        // Twenty steps of 100 ms give posted work two seconds of clock time; a single idle would
        // run only what is due now.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
        val window = activity.window.decorView
        // The window size decides the picture size: 411x891 dp at xhdpi is 822x1782 px.
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("$name, picture in target/start.png")
        print(window, "")
    }

    private fun print(view: View, indent: String) {
        // Gone or invisible views are skipped together with their children.
        if (view.visibility != View.VISIBLE) return
        // Ids without a resource entry throw here, so they print without a #name.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
