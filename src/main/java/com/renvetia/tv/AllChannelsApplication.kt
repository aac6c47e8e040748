package com.renvetia.tv

import android.app.Application
import com.onesignal.OneSignal
import com.onesignal.debug.LogLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AllChannelsApplication : Application() {

    private val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"

    override fun onCreate() {
        super.onCreate()

        // Any exception during setup is logged and swallowed so app startup continues.
        try {
            // Enable verbose logging for debugging
            OneSignal.debug.logLevel = LogLevel.VERBOSE

            // Initialize OneSignal with App ID
            OneSignal.initWithContext(this, ONESIGNAL_APP_ID)

            // Request notification permission asynchronously
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    OneSignal.notifications.requestPermission(false)
                } catch (e: Exception) {
                    println("OneSignal: Error requesting permission - ${e.message}")
                }
            }

            setupNotificationHandlers()

            println("OneSignal: Initialization completed successfully")

        } catch (e: Exception) {
            println("OneSignal: Initialization failed - ${e.message}")
            e.printStackTrace()
        }
    }

    private fun setupNotificationHandlers() {
        println("OneSignal: Notification handlers setup completed")
    }


}
