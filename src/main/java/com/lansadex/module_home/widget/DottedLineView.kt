/*
 * Draws one white dashed line across the middle of the view, either horizontal or vertical, based
 * on the orientation attribute read once in init. onDraw takes the current width and height on
 * every pass.
 */
package com.lansadex.module_home.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.lansadex.module_home.R

class DottedLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint().apply {
        color = Color.parseColor("#ffffff")
        style = Paint.Style.STROKE
        // Each dash and each gap is 10 pixels long, with no phase offset.
        pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f) // 设置虚线样式
    }

    private var orientation = 0 // 0:水平, 1:垂直

    init {
        // 获取自定义属性
        context.obtainStyledAttributes(attrs, R.styleable.DottedLineView).apply {
            orientation = getInt(R.styleable.DottedLineView_orientation, 0)
            recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val width = width.toFloat()
        val height = height.toFloat()

        when (orientation) {
            // The line sits at half the height. For example, a 40-pixel-tall view strokes along y
            // = 20.
            0 -> canvas.drawLine(0f, height / 2, width, height / 2, paint) // 水平线
            1 -> canvas.drawLine(width / 2, 0f, width / 2, height, paint) // 垂直线
            else -> canvas.drawLine(0f, height / 2, width, height / 2, paint) // 默认水平
        }
    }
}
