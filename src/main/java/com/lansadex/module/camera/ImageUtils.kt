package com.lansadex.module.camera

import androidx.camera.core.ImageProxy

object ImageUtils {

    /** The frame's RGBA_8888 plane as width * height * 4 bytes, without each row's padding. */
    fun generateRGBAData(image: ImageProxy): ByteArray {
        val plane = image.planes[0]
        val buffer = plane.buffer
        val rowBytes = image.width * 4
        val data = ByteArray(rowBytes * image.height)
        for (row in 0 until image.height) {
            buffer.position(row * plane.rowStride)
            buffer.get(data, row * rowBytes, rowBytes)
        }
        return data
    }
}
