/*
 * Callback with no arguments, which HostActivity implements to open the mine screen.
 */
package com.lansadex.lib_base.adapter.listener

interface OnClickListener {
    fun onClick()
}
