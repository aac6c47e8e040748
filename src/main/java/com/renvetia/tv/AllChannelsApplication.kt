/*
 * Sets up OneSignal push notifications when the app process starts. It makes SDK logging verbose,
 * initialises the SDK with the app ID, asks for notification permission on an IO coroutine, and
 * registers a click listener that hands each tapped notification's extra data to
 * NotificationService. All of this sits in one try block, so a failure is printed rather than
 * stopping the app from launching.
 */
package com.renvetia.tv

import android.app.Application
import com.onesignal.OneSignal
import com.onesignal.debug.LogLevel
import com.onesignal.notifications.INotificationClickEvent
import com.onesignal.notifications.INotificationClickListener
import com.renvetia.tv.service.NotificationService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class AllChannelsApplication : Application() {

    private val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"

    override fun onCreate() {
        super.onCreate()

        try {
            // Enable verbose logging for debugging
            OneSignal.Debug.logLevel = LogLevel.VERBOSE

            // Initialize OneSignal with App ID
            OneSignal.initWithContext(this, ONESIGNAL_APP_ID)

            // Request notification permission asynchronously
            CoroutineScope(Dispatchers.IO).launch {
                // This catch is needed because the coroutine runs after the outer try block has
                // returned, so that block cannot catch errors from the permission request.
                try {
                    OneSignal.Notifications.requestPermission(false)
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
        OneSignal.Notifications.addClickListener(object : INotificationClickListener {
            override fun onClick(event: INotificationClickEvent) {
                // A notification with no additional data is passed as an empty JSONObject, so the
                // handler never receives null.
                NotificationService.handleNotificationClick(
                    applicationContext,
                    event.notification.additionalData ?: JSONObject()
                )
            }
        })
        println("OneSignal: Notification handlers setup completed")
    }


}
