/*
 * Turns touches into two inputs. The first pointer to land on the left half becomes a floating
 * stick whose base is where it touched; its move vector has a length of at most 1. The first
 * pointer on the right half becomes a look drag whose pixel deltas pile up in lookX and lookY.
 * GameGLSurfaceView reads the move values on each tick, and it takes and clears the look values
 * under a lock on this view.
 */
package com.school.game

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import kotlin.math.min
import kotlin.math.sqrt

class JoystickOverlayView(context: Context) : View(context) {

    // Outputs read by GameGLSurfaceView each frame
    var moveX = 0f; var moveY = 0f   // -1..1
    var lookX = 0f; var lookY = 0f   // pixel delta since the tick last took it

    /**
     * -1 means no pointer is bound to that side. Each side follows one pointer id at a time, so
     * extra fingers on a side that is already bound are ignored.
     */
    private var leftPointerId  = -1;  private var rightPointerId = -1
    private var leftBaseX = 0f;  private var leftBaseY = 0f
    private var leftThumbX = 0f; private var leftThumbY = 0f
    private var rightPrevX = 0f; private var rightPrevY = 0f
    private var leftActive = false

    /**
     * RADIUS is the distance in pixels for full deflection, and a finger within DEAD_ZONE of the
     * base gives no movement.
     */
    private val RADIUS   = 120f
    private val THUMB_R  = 40f
    private val DEAD_ZONE = 8f

    private val basePaint = Paint().apply {
        color = Color.argb(55, 255, 255, 255)
        style = Paint.Style.STROKE
        strokeWidth = 4f
        isAntiAlias = true
    }
    private val thumbFill = Paint().apply {
        color = Color.argb(30, 0, 255, 80)
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        // The stick is drawn only while a left pointer is down, as an outlined base ring and a
        // filled, outlined thumb.
        if (leftActive) {
            canvas.drawCircle(leftBaseX,  leftBaseY,  RADIUS,  basePaint)
            canvas.drawCircle(leftThumbX, leftThumbY, THUMB_R, thumbFill)
            canvas.drawCircle(leftThumbX, leftThumbY, THUMB_R, basePaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches with x below half the width go to the stick; all others go to look.
        val mid = width / 2f
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                val i = event.actionIndex; val id = event.getPointerId(i)
                val x = event.getX(i);    val y = event.getY(i)
                // Base and thumb start at the touch point, so every new stick begins at zero
                // deflection.
                if (x < mid && !leftActive) {
                    leftPointerId = id; leftActive = true
                    leftBaseX = x; leftBaseY = y; leftThumbX = x; leftThumbY = y
                    moveX = 0f; moveY = 0f
                } else if (x >= mid && rightPointerId == -1) {
                    rightPointerId = id; rightPrevX = x; rightPrevY = y
                    // Starting a new drag drops any look delta that the tick has not yet taken.
                    lookX = 0f; lookY = 0f
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                val id = event.getPointerId(event.actionIndex)
                // The lifted id is compared with both sides, so lifting an unbound pointer changes
                // nothing.
                if (id == leftPointerId) {
                    leftActive = false; leftPointerId = -1; moveX = 0f; moveY = 0f
                }
                if (id == rightPointerId) { rightPointerId = -1; lookX = 0f; lookY = 0f }
            }
            MotionEvent.ACTION_MOVE -> {
                // A move event reports every pointer still down, so each one is matched against
                // both bound ids.
                for (i in 0 until event.pointerCount) {
                    val id = event.getPointerId(i)
                    val x  = event.getX(i); val y = event.getY(i)
                    if (id == leftPointerId) {
                        val dx  = x - leftBaseX; val dy = y - leftBaseY
                        val mag = sqrt(dx*dx + dy*dy)
                        val cap = min(mag, RADIUS)
                        if (mag > DEAD_ZONE) {
                            // Thumb and output are clamped to RADIUS along the drag direction. A
                            // drag of (240, 0) gives mag 240, cap 120, moveX 1 and a thumb 120 px
                            // right of the base; a drag of (60, 80) gives mag 100 and a move of
                            // (0.5, 0.667).
                            leftThumbX = leftBaseX + dx / mag * cap
                            leftThumbY = leftBaseY + dy / mag * cap
                            moveX = dx / mag * cap / RADIUS
                            moveY = dy / mag * cap / RADIUS
                        } else {
                            // Inside the dead zone the thumb follows the finger, but the move
                            // output stays zero.
                            leftThumbX = x; leftThumbY = y; moveX = 0f; moveY = 0f
                        }
                    }
                    if (id == rightPointerId) {
                        // Each event adds to the delta until the tick takes it, so none is lost.
                        synchronized(this) { lookX += x - rightPrevX; lookY += y - rightPrevY }
                        // Each delta is measured from the previous event's point, not from where
                        // the drag began.
                        rightPrevX = x; rightPrevY = y
                    }
                }
            }
            // Cancel releases both sides at once and clears every output.
            MotionEvent.ACTION_CANCEL -> {
                leftActive = false; leftPointerId = -1; rightPointerId = -1
                moveX = 0f; moveY = 0f; lookX = 0f; lookY = 0f
            }
        }
        // Redrawing on every event keeps the drawn stick under the finger.
        invalidate()
        // Returning true keeps the rest of each gesture coming to this view.
        return true
    }
}
