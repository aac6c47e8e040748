package com.renvetia.tv.host

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.renvetia.tv.ui.player.PlayerActivity
import com.renvetia.tv.ui.player.PlayerViewModel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (scripts/start.sh): opens the app from the launcher intent, or from the intent
 * action in the system property "start.action", follows the activities it starts until the player
 * shows, prints the channel playing and the player's state, and saves a screenshot of each screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private var screens = 0

    private fun shoot(activity: android.app.Activity) {
        val file = File("target/screens/${++screens}-${activity.javaClass.simpleName}.png")
        AppHost.screenshot(activity, file)
        println("Screen: ${activity.javaClass.simpleName} -> $file")
    }

    @Test
    fun start() {
        val action = System.getProperty("start.action").orEmpty()
        val intent = if (action.isEmpty()) AppHost.launcherIntent() else Intent(action).setPackage(AppHost.app.packageName)
        var activity = AppHost.launch(intent)
        shoot(activity)
        if (activity !is com.renvetia.tv.MainActivity && activity !is PlayerActivity) return
        while (activity !is PlayerActivity) {
            if (!AppHost.runUntil(60_000) { activity.isFinishing }) return
            activity = AppHost.launchNextStarted() ?: return
            shoot(activity)
        }
        val player = ViewModelProvider(activity)[PlayerViewModel::class.java]
        AppHost.runUntil(60_000) {
            val state = player.exoPlayer?.playbackState ?: 1
            state >= 3 || player.playbackState.value.hasError()
        }
        println("Playing: ${player.currentChannel.value?.displayName} (${player.currentChannel.value?.streamUrl})")
        println("Player state: ${listOf("IDLE", "BUFFERING", "READY", "ENDED")[(player.exoPlayer?.playbackState ?: 1) - 1]}" +
            ", error: ${player.playbackState.value.error}")
        shoot(activity)
    }
}
