package com.renvetia.tv.host

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The app's host under Robolectric: Robolectric creates the manifest's Application; an intent is
 * resolved against the manifest and its activity launched, and so is each activity the app starts.
 */
object AppHost {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun launch(intent: Intent): Activity {
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?: error("No activity in the manifest handles $intent")
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(info.name) as Class<Activity>
        return Robolectric.buildActivity(activityClass, intent).setup().get()
    }

    fun launcherIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        ?: error("The manifest has no launcher activity")

    /** Launches the next activity that the app asked to start; null when it asked for none. */
    fun launchNextStarted(): Activity? = shadowOf(app).nextStartedActivity?.let { launch(it) }

    /** Moves Robolectric's clock, with short real pauses for the app's threads, until [condition]. */
    fun runUntil(timeoutMs: Long = 30_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) return false
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        return true
    }

    /** Moves Robolectric's clock by [ms] in frame-sized steps, whatever the machine's speed. */
    fun settle(ms: Long = 300) = repeat((ms / 20).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(5)
    }

    /** Draws the activity's window into a PNG (needs @GraphicsMode(NATIVE)). */
    fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
