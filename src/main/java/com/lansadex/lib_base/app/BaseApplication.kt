/*
 * Keeps the running Application in a static field, set in onCreate, for code without a Context.
 */
package com.lansadex.lib_base.app

import android.app.Application

open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        application = this
    }

    companion object {
        lateinit var application: Application
    }
}
