/*
 * View and Context helpers: a tap throttle, a typed activity start and visibility toggles.
 */
package com.lansadex.lib_base.recycler

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.View

/** Runs [block] on a tap, at most once per [time] milliseconds. */
fun <T : View> T.clickWithTrigger(time: Long = 600, block: (T) -> Unit) {
    var last: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // last is null before the first tap, so that tap always runs. With time 600, taps at 0,
        // 300 and 650 ms run at 0 and 650.
        if (last == null || now - last!! >= time) {
            last = now
            block(this)
        }
    }
}

inline fun <reified T : Activity> Context.goActivity(setup: Intent.() -> Unit = {}) =
    startActivity(Intent(this, T::class.java).apply(setup))

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}
