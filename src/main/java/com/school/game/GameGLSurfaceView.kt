/*
 * Hosts the GL renderer and starts a daemon thread that, about every 16 ms, reads the joystick
 * overlay and moves and turns the renderer's camera. Movement is checked against a tile grid one
 * axis at a time with a square collision box. The grid depends on the current floor height, and
 * that height follows GameMap's stair lookup.
 */
package com.school.game

import android.content.Context
import android.opengl.GLSurfaceView
import kotlin.math.cos
import kotlin.math.sin

class GameGLSurfaceView(context: Context) : GLSurfaceView(context) {
    val renderer = GameRenderer()
    var joystick: JoystickOverlayView? = null

    private val MOVE_SPEED = 3.0f     // units per second
    private val SENSITIVITY = 0.25f   // degrees per pixel
    private val COLLIDE_R = 0.25f     // player collision radius

    /**
     * Cleared on detach so the tick loop ends; volatile so the tick thread sees the write.
     */
    @Volatile
    private var running = true
    private var lastMs = 0L

    init {
        setEGLContextClientVersion(2)
        setRenderer(renderer)
        renderMode = RENDERMODE_CONTINUOUSLY

        Thread {
            while (running) {
                val now = System.currentTimeMillis()
                // The first pass has no earlier time, so it assumes one 16 ms frame; later passes
                // use the real seconds since the previous pass.
                val dt = if (lastMs == 0L) 0.016f else ((now - lastMs) / 1000f)
                lastMs = now
                // The cap limits a single step to 0.15 units at 3 units per second, even after a
                // long stall.
                tick(dt.coerceAtMost(0.05f))
                Thread.sleep(16)
            }
        }.also { it.isDaemon = true }.start()
    }

    private fun tick(dt: Float) {
        // Ticks do nothing until MainActivity links the overlay.
        val j = joystick ?: return
        val cam = renderer.camera

        // Movement
        val mx = j.moveX
        val my = j.moveY
        if (mx != 0f || my != 0f) {
            // Screen Y grows downward, so a full push up (moveY -1) gives forward +3*dt. At yaw 0
            // the right vector is +X, so negating mx sends a rightward push toward -X.
            tryMove(cam, -my * MOVE_SPEED * dt, -mx * MOVE_SPEED * dt)
        }

        // Camera look
        // Look values are pixel deltas summed since the last tick. They are taken and zeroed in one
        // step, so one drag is not applied again and a move landing in between is not wiped.
        val lx: Float; val ly: Float
        synchronized(j) { lx = j.lookX; ly = j.lookY; j.lookX = 0f; j.lookY = 0f }
        if (lx != 0f || ly != 0f) {
            // A 100-pixel drag to the right lowers yaw by 25 degrees, and an upward drag (negative
            // ly) raises pitch.
            cam.rotate(-lx * SENSITIVITY, -ly * SENSITIVITY)
        }

        updateFloorY(cam)
    }

    /**
     * On a stair the height comes from GameMap. Elsewhere the player snaps to 1.6 when at 0.8 or
     * above and to 0 otherwise, so leaving a stair near its top lands on the upper floor.
     */
    private fun updateFloorY(cam: Camera) {
        val stairY = GameMap.stairFloorY(cam.x, cam.z)
        cam.floorY = when {
            stairY != null -> stairY
            cam.floorY >= 0.8f -> 1.6f   // stay on 2nd floor
            else -> 0f
        }
    }

    /**
     * Projects the input onto forward (sin, cos) and perpendicular (cos, -sin) for the current
     * yaw, then tries X and Z separately so a wall on one axis still lets the player slide along
     * the other.
     */
    private fun tryMove(cam: Camera, forward: Float, right: Float) {
        val yawR = Math.toRadians(cam.yaw.toDouble())
        val fwdX =  sin(yawR).toFloat();  val fwdZ =  cos(yawR).toFloat()
        val rgtX =  cos(yawR).toFloat();  val rgtZ  = -sin(yawR).toFloat()

        val dx = fwdX * forward + rgtX * right
        val dz = fwdZ * forward + rgtZ * right

        val map = if (cam.floorY >= 0.8f) GameMap.FLOOR2 else GameMap.FLOOR1
        if (!isWall(map, cam.x + dx, cam.z)) cam.x = cam.x + dx
        if (!isWall(map, cam.x, cam.z + dz)) cam.z = cam.z + dz
    }

    /**
     * Tests the four corners of a square of half-width 0.25 around (x, z), with floor(x) as column
     * and floor(z) as row, and treats any cell off the grid as a wall; x 1.8 checks columns 1 and
     * 2.
     */
    private fun isWall(map: Array<IntArray>, x: Float, z: Float): Boolean {
        for (ox in floatArrayOf(-COLLIDE_R, COLLIDE_R))
            for (oz in floatArrayOf(-COLLIDE_R, COLLIDE_R)) {
                val col = (x + ox).toInt()
                val row = (z + oz).toInt()
                if (row !in map.indices || col !in map[0].indices) return true
                if (map[row][col] == 1) return true
            }
        return false
    }

    override fun onDetachedFromWindow() {
        running = false
        super.onDetachedFromWindow()
    }
}
