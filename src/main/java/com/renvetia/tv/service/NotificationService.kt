package com.renvetia.tv.service

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.renvetia.tv.MainActivity
import com.renvetia.tv.ui.player.PlayerActivity
import org.json.JSONObject

object NotificationService {
    
    // Mock methods that match the expected interface
    fun sendTag(key: String, value: String) {
        // This would integrate with actual OneSignal when setup is complete
        println("OneSignal: Would send tag $key = $value")
    }
    
    fun removeTag(key: String) {
        println("OneSignal: Would remove tag $key")
    }
    
    fun setUserPreferences(
        favoriteCategories: List<String>,
        language: String = "en"
    ) {
        println("OneSignal: Would set preferences - categories: $favoriteCategories, language: $language")
    }
    
    /**
     * Keys are checked in a fixed priority: channel_id, then category, then url. Only the first
     * present key is acted on, and with none of them the main screen opens.
     */
    fun handleNotificationClick(context: Context, notificationData: JSONObject) {
        try {
            when {
                notificationData.has("channel_id") -> {
                    val channelId = notificationData.getString("channel_id")
                    openChannelPlayer(context, channelId)
                }
                notificationData.has("category") -> {
                    val category = notificationData.getString("category")
                    openMainAppWithCategory(context, category)
                }
                notificationData.has("url") -> {
                    val url = notificationData.getString("url")
                    openExternalUrl(context, url)
                }
                else -> {
                    openMainApp(context)
                }
            }
        } catch (e: Exception) {
            openMainApp(context)
        }
    }
    
    private fun openChannelPlayer(context: Context, channelId: String) {
        val intent = Intent(context, PlayerActivity::class.java).apply {
            putExtra("channel_id", channelId)
            // NEW_TASK is needed because the context may not be an Activity. CLEAR_TOP removes
            // activities above an existing instance instead of stacking another.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        context.startActivity(intent)
    }
    
    private fun openMainAppWithCategory(context: Context, category: String) {
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra("filter_category", category)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        context.startActivity(intent)
    }
    
    /**
     * Uri.parse does not validate the string. A URL that no installed app handles throws from
     * startActivity and falls back to the main screen.
     */
    private fun openExternalUrl(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                // Only NEW_TASK is set here, because the target belongs to another app's task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // If external URL can't be opened, just open the main app
            openMainApp(context)
        }
    }
    
    private fun openMainApp(context: Context) {
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        context.startActivity(intent)
    }
    
    // Get current push subscription status (mock implementation)
    fun getPlayerId(): String {
        return "sample-player-id-123" // This would be from actual OneSignal
    }
    
    // Check if notification permission is granted (mock implementation)
    fun hasNotificationPermission(): Boolean {
        return true // This would be from actual OneSignal
    }
    
    // Request notification permission (external prompt - mock implementation)
    fun requestNotificationPermission() {
        println("OneSignal: Would request notification permission")
    }
    
    // Set external user ID for cross-platform tracking (mock implementation)
    fun setExternalUserId(userId: String) {
        println("OneSignal: Would set external user ID: $userId")
    }
    
    // Clear external user ID (mock implementation)
    fun clearExternalUserId() {
        println("OneSignal: Would clear external user ID")
    }
    
    // Track custom events (mock implementation)
    fun trackEvent(eventName: String, properties: Map<String, Any> = emptyMap()) {
        println("OneSignal: Would track event: $eventName with properties: $properties")
    }
}
