package com.fpt.logger.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

object AppUtils {

    /**
     * The running Application, looked up on each access; null where there is none.
     */
    val app: Application?
        @JvmName("currentApp") get() = getApp()

    fun getApp(): Application? = try {
        Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication").invoke(null) as Application?
    } catch (e: Exception) {
        null
    }

    @Suppress("DEPRECATION")
    private fun packageInfo() = getApp()?.run { packageManager.getPackageInfo(packageName, 0) }

    fun getAppVersionName(): String? = packageInfo()?.versionName

    @Suppress("DEPRECATION")
    fun getAppVersionCode(): Int? = packageInfo()?.versionCode

    /**
     * callback(true) comes when the app's first activity starts, callback(false) when its last
     * started activity stops. Nothing is registered where there is no Application.
     */
    fun setAppLifecycleCallback(callback: (Boolean) -> Unit) {
        getApp()?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            private var started = 0

            override fun onActivityStarted(activity: Activity) {
                if (started++ == 0) callback(true)
            }

            override fun onActivityStopped(activity: Activity) {
                if (--started == 0) callback(false)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
