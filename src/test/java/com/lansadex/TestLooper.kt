package com.lansadex

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Idles the main looper in small steps, giving background threads time too, until [done] holds. */
fun idleUntil(done: () -> Boolean) {
    repeat(300) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
    fail("timed out")
}
