/*
 * Checks the generated binding for one layout. inflate must expose the view with id tv_text_hostwh
 * as a direct child of the root, and bind must fail on a layout lacking it.
 */
package com.lansadex.baseproject

import android.view.LayoutInflater
import android.widget.LinearLayout
import com.lansadex.baseproject.databinding.ComzhiketmxjcomZhikeTmxjVphfel11ActivityZbdkic2Binding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun inflatesItsLayoutAndBindsItsTextView() {
        val binding = ComzhiketmxjcomZhikeTmxjVphfel11ActivityZbdkic2Binding.inflate(LayoutInflater.from(context))
        assertEquals(R.id.tv_text_hostwh, binding.tvTextHostwh.id)
        assertSame(binding.root, binding.tvTextHostwh.parent)
    }

    @Test
    fun bindWithoutTheViewThrowsWithItsIdName() {
        val error = assertThrows(NullPointerException::class.java) {
            // An empty LinearLayout has no such child, so the generated bind throws before
            // returning.
            ComzhiketmxjcomZhikeTmxjVphfel11ActivityZbdkic2Binding.bind(LinearLayout(context))
        }
        // The message names the missing id as package:id/name, taken from the resource entry.
        assertEquals("Missing required view with ID: com.lansadex.baseproject:id/tv_text_hostwh", error.message)
    }
}
