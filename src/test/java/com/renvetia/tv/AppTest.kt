package com.renvetia.tv

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.Choreographer
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.core.content.IntentCompat
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.Player
import androidx.test.platform.app.InstrumentationRegistry
import com.renvetia.tv.Screen.texts
import com.renvetia.tv.data.model.Channel
import com.renvetia.tv.data.parser.M3UParser
import com.renvetia.tv.host.AppHost
import com.renvetia.tv.service.NotificationService
import com.renvetia.tv.ui.player.PlayerActivity
import com.renvetia.tv.ui.player.PlayerViewModel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** Jobs 1, 4-8 and 10, from the manifest's activities, on the stub playlist served on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTest {
    private val server = LocalHttpServer()
    private lateinit var channels: List<Channel>

    @Before
    fun setUp() {
        val playlistUrl = server.serveStubPlaylist()
        System.setProperty("playlist.urls", playlistUrl)
        channels = M3UParser().parseFromString(URL(playlistUrl).readText())
    }

    @After
    fun tearDown() {
        // Compose's UI dispatcher must run what it has queued: Robolectric drops the main looper's
        // messages between tests, and a dropped dispatch stalls it for the later tests in this JVM.
        AppHost.settle()
        System.clearProperty("playlist.urls")
        server.close()
    }

    private fun followToPlayer(activity: Activity): PlayerActivity {
        assertTrue(AppHost.runUntil { activity.isFinishing })
        return AppHost.launchNextStarted() as PlayerActivity
    }

    private val PlayerActivity.viewModel get() = ViewModelProvider(this)[PlayerViewModel::class.java]

    private val PlayerActivity.playing get() = viewModel.currentChannel.value?.name

    private fun startPlayer(channel: Channel): PlayerActivity {
        val intent = Intent(AppHost.app, PlayerActivity::class.java).putExtra(PlayerActivity.EXTRA_CHANNEL, channel)
        val activity = AppHost.launch(intent) as PlayerActivity
        assertTrue(AppHost.runUntil { activity.viewModel.availableChannels.value.size == channels.size })
        return activity
    }

    private fun View.press(keyCode: Int) {
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        AppHost.settle()
    }

    private fun PlayerActivity.press(keyCode: Int) = window.decorView.press(keyCode)

    private fun overlayPress(keyCode: Int) = ShadowDialog.getLatestDialog().window!!.decorView.press(keyCode)

    @Test
    fun launcherOpensThePlayerOnThePlaylistsFirstChannel() {
        val player = followToPlayer(AppHost.launch(AppHost.launcherIntent()))
        assertEquals("News 24", IntentCompat.getParcelableExtra(player.intent, PlayerActivity.EXTRA_CHANNEL, Channel::class.java)?.name)
        assertEquals("News 24", player.playing)
    }

    @Test
    fun withEverySourceDownTheLauncherShowsLoadingThenASampleChannelAndItsError() {
        System.setProperty("playlist.urls", "http://127.0.0.1:1/playlist.m3u")
        // Robolectric idles through the spinner's frames while loading, so the screen is read in them.
        var sawLoading = false
        Choreographer.getInstance().postFrameCallback(object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                sawLoading = "Loading channels..." in texts()
                if (!sawLoading) Choreographer.getInstance().postFrameCallback(this)
            }
        })
        val main = AppHost.launch(AppHost.launcherIntent())
        assertTrue(sawLoading)
        val player = followToPlayer(main)
        assertEquals("Big Buck Bunny (Test Video)", player.playing)
        assertTrue(AppHost.runUntil { texts().any { it.startsWith("Error: ") } })
    }

    @Test
    fun playerFetchesTheChosenStreamAndFollowsPauseAndResume() {
        val player = startPlayer(channels[2])
        val exoPlayer = player.viewModel.exoPlayer!!
        assertTrue(AppHost.runUntil { exoPlayer.playbackState >= Player.STATE_READY })
        assertTrue("GET /streams/sportsone.wav" in server.requests)
        assertNull(player.viewModel.playbackState.value.error)
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        instrumentation.callActivityOnPause(player)
        assertFalse(exoPlayer.playWhenReady)
        instrumentation.callActivityOnResume(player)
        assertTrue(exoPlayer.playWhenReady)
    }

    @Test
    fun aStreamThatFailsShowsItsErrorOnScreen() {
        startPlayer(channels[0].copy(id = "missing", streamUrl = "${server.url}/streams/missing.wav"))
        assertTrue(AppHost.runUntil { "Error: Source error" in texts() })
    }

    @Test
    fun dpadUpAndDownZapWithWrapAroundAndShowTheMiniInfoBar() {
        val player = startPlayer(channels[0])
        player.press(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals("Cricket Live", player.playing)
        assertTrue(texts().containsAll(listOf("4", "CricketLive")))
        player.press(KeyEvent.KEYCODE_DPAD_DOWN)
        player.press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("World News", player.playing)
        assertTrue(texts().containsAll(listOf("2", "WorldNews")))
        assertTrue(AppHost.runUntil { "WorldNews" !in texts() })
    }

    @Test
    fun channelListOverlayMovesSelectsAndCloses() {
        val player = startPlayer(channels[0])
        player.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(AppHost.runUntil { "News24" in texts() })
        assertTrue(texts().containsAll(channels.indices.map { "${it + 1}" } + channels.map { it.displayName }))
        assertTrue(Screen.isSelected("News24"))
        overlayPress(KeyEvent.KEYCODE_DPAD_DOWN)
        overlayPress(KeyEvent.KEYCODE_DPAD_DOWN)
        overlayPress(KeyEvent.KEYCODE_DPAD_UP)
        assertTrue(Screen.isSelected("WorldNews"))
        overlayPress(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(AppHost.runUntil { "News24" !in texts() })
        assertEquals("World News", player.playing)

        player.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(AppHost.runUntil { "SportsOne" in texts() })
        Screen.tap("SportsOne")
        assertTrue(Screen.isSelected("SportsOne"))
        overlayPress(KeyEvent.KEYCODE_BACK)
        assertTrue(AppHost.runUntil { "SportsOne" !in texts() })
        assertEquals("World News", player.playing)
    }

    @Test
    fun doubleTapTogglesFullscreen() {
        val player = startPlayer(channels[0])
        val view = player.window.decorView
        repeat(2) {
            val time = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, view.width / 2f, view.height / 2f, 0))
                AppHost.settle(40)
            }
        }
        AppHost.settle(500)
        assertFalse(player.viewModel.isFullscreen.value)
        assertFalse(player.viewModel.playbackState.value.isFullscreen)
    }

    @Test
    fun backAsksBeforeLeaving() {
        val player = startPlayer(channels[0])
        player.press(KeyEvent.KEYCODE_BACK)
        Screen.tap("Cancel")
        assertFalse("Cancel" in texts())
        assertFalse(player.isFinishing)
        assertTrue(player.viewModel.exoPlayer!!.playWhenReady)
        player.onBackPressedDispatcher.onBackPressed()
        AppHost.settle()
        Screen.tap("Exit")
        assertTrue(player.isFinishing)
    }

    @Test
    fun notificationClicksOpenTheirTargets() {
        NotificationService.handleNotificationClick(AppHost.app, JSONObject().put("channel_id", channels[2].id))
        val byId = AppHost.launchNextStarted() as PlayerActivity
        assertTrue(AppHost.runUntil { byId.playing == "Sports One" })

        NotificationService.handleNotificationClick(AppHost.app, JSONObject().put("category", "Sports"))
        assertEquals("Sports One", followToPlayer(AppHost.launchNextStarted()!!).playing)

        NotificationService.handleNotificationClick(AppHost.app, JSONObject().put("url", "http://127.0.0.1:1/x"))
        assertEquals(Intent.ACTION_VIEW, shadowOf(AppHost.app).nextStartedActivity.action)

        NotificationService.handleNotificationClick(AppHost.app, JSONObject())
        assertEquals(MainActivity::class.java.name, shadowOf(AppHost.app).nextStartedActivity.component?.className)
    }
}
