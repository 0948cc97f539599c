/*
 * Holds a first-person camera's position, facing and floor height and turns them into one
 * projection-times-view matrix in mvp. setProjection must have filled the projection before update
 * can give a usable mvp, and update rebuilds it from the current fields on each call.
 */
package com.school.game

import android.opengl.Matrix
import kotlin.math.cos
import kotlin.math.sin

class Camera {
    var x = 1.5f   // world position (tile coords + offset)
    var z = 1.5f
    var yaw   = 0f  // degrees, 0 = facing +Z
    var pitch = 0f  // degrees, clamped ±89
    var floorY = 0f // 0 = ground, 1.6 = 2nd floor

    private val view = FloatArray(16)
    private val proj = FloatArray(16)
    val mvp = FloatArray(16)

    /**
     * The vertical field of view is 70 degrees, and geometry nearer than 0.05 or farther than 50
     * units from the eye is clipped.
     */
    fun setProjection(w: Int, h: Int) {
        Matrix.perspectiveM(proj, 0, 70f, w.toFloat() / h, 0.05f, 50f)
    }

    fun update() {
        val eyeY = floorY + 0.5f
        val yawR   = Math.toRadians(yaw.toDouble())
        val pitchR = Math.toRadians(pitch.toDouble())

        // Unit look vector built from yaw and pitch: yaw 90 with pitch 0 gives (1, 0, 0), so the
        // camera faces +X.
        val dx = (sin(yawR) * cos(pitchR)).toFloat()
        val dy =  sin(pitchR).toFloat()
        val dz = (cos(yawR) * cos(pitchR)).toFloat()

        Matrix.setLookAtM(view, 0,
            x, eyeY, z,
            x + dx, eyeY + dy, z + dz,
            0f, 1f, 0f)
        Matrix.multiplyMM(mvp, 0, proj, 0, view, 0)
    }

    fun rotate(dYaw: Float, dPitch: Float = 0f) {
        // Adding 360 before the modulo keeps yaw within 0..360 for turns down to -360: yaw 10 with
        // dYaw -30 gives 340.
        yaw   = (yaw   + dYaw   + 360f) % 360f
        // Pitch stops at ±89 so the look vector never runs parallel to the (0, 1, 0) up vector
        // passed to setLookAtM.
        pitch = (pitch + dPitch).coerceIn(-89f, 89f)
    }
}
