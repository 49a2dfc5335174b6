/*
 * Defines camera control for switching lens, flash and asking which lens is used. Subclasses push
 * preview frames to the listener held in the protected field.
 */
package com.lansadex.module.camera

abstract class CameraLoader {

    protected var mOnPreviewFrameListener: OnPreviewFrameListener? = null

    abstract fun switchCamera()

    abstract fun flashEnable(enable: Boolean)

    abstract fun isFrontCamera(): Boolean

    fun setOnPreviewFrameListener(listener: OnPreviewFrameListener) {
        mOnPreviewFrameListener = listener
    }

    fun interface OnPreviewFrameListener {
        /** [data] is the frame as tightly packed RGBA bytes. */
        fun onPreviewFrame(data: ByteArray, width: Int, height: Int)
    }
}
