package com.renvetia.tv.service

class UsageTrackingService private constructor() {
    companion object {
        private val instance = UsageTrackingService()

        fun getInstance(): UsageTrackingService = instance
    }
}
