/*
 * Draws a stroked rounded square with a check mark that is revealed as animator runs from 0 to 1
 * over 1200 ms. Each frame stores the fraction and invalidates, and onDraw copies that part of the
 * path into drawn. The shape is built in onSizeChanged, so it stays empty until the first layout.
 * Callers start animator themselves.
 */
package kr.co.draverix.brand.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.View

/**
 * Splash art: a placeholder logo outline (a rounded square with a check inside) that `animator`
 * draws stroke by stroke from 0 to its full length.
 */
class PathView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 12f
        color = Color.rgb(0, 102, 204)
    }
    private val path = Path()
    private val drawn = Path()
    private var fraction = 0f

    @JvmField val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(1200L).apply {
        addUpdateListener {
            fraction = it.animatedValue as Float
            invalidate()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // For a 720 x 1280 view, size is 288, left 216 and top 496, with a corner radius of 48.
        val size = minOf(w, h) * 0.4f
        val left = (w - size) / 2
        val top = (h - size) / 2
        path.reset()
        path.addRoundRect(left, top, left + size, top + size, size / 6, size / 6, Path.Direction.CW)
        path.moveTo(left + size * 0.25f, top + size * 0.5f)
        path.lineTo(left + size * 0.45f, top + size * 0.7f)
        path.lineTo(left + size * 0.75f, top + size * 0.3f)
    }

    override fun onDraw(canvas: Canvas) {
        // getSegment appends to drawn, so drawn is cleared every frame.
        drawn.reset()
        val measure = PathMeasure(path, false)
        // Each contour, first the square and then the check, gets the same fraction of its own
        // length, so both grow together: at 0.5 half the outline and half the check show.
        do {
            measure.getSegment(0f, measure.length * fraction, drawn, true)
        } while (measure.nextContour())
        canvas.drawPath(drawn, paint)
    }
}
