package com.school.game

/**
 * The two floors as tile grids, [row = z][col = x]: 0 open, 1 wall, 2 stairwell.
 * The stairway runs in column 5 from STAIR_Z_BOTTOM (on FLOOR1) up to STAIR_Z_TOP (on FLOOR2).
 */
object GameMap {
    val FLOOR1 = arrayOf(
        intArrayOf(1, 1, 1, 1, 1, 1, 1, 1, 1, 1),
        intArrayOf(1, 0, 0, 0, 0, 0, 0, 0, 0, 1),
        intArrayOf(1, 0, 0, 0, 0, 0, 0, 0, 0, 1),
        intArrayOf(1, 0, 0, 1, 1, 0, 0, 1, 0, 1),
        intArrayOf(1, 0, 0, 0, 0, 1, 0, 1, 0, 1),
        intArrayOf(1, 0, 0, 0, 1, 2, 1, 0, 0, 1),
        intArrayOf(1, 0, 0, 0, 1, 2, 1, 0, 0, 1),
        intArrayOf(1, 0, 0, 0, 1, 2, 1, 0, 0, 1),
        intArrayOf(1, 0, 0, 0, 0, 0, 0, 0, 0, 1),
        intArrayOf(1, 1, 1, 1, 1, 1, 1, 1, 1, 1),
    )
    val FLOOR2 = arrayOf(
        intArrayOf(1, 1, 1, 1, 1, 1, 1, 1, 1, 1),
        intArrayOf(1, 0, 0, 0, 0, 0, 0, 0, 0, 1),
        intArrayOf(1, 0, 1, 1, 0, 0, 0, 0, 0, 1),
        intArrayOf(1, 0, 0, 0, 0, 0, 0, 1, 0, 1),
        intArrayOf(1, 0, 0, 0, 0, 0, 0, 1, 0, 1),
        intArrayOf(1, 0, 0, 0, 1, 2, 1, 0, 0, 1),
        intArrayOf(1, 0, 0, 0, 1, 2, 1, 0, 0, 1),
        intArrayOf(1, 0, 0, 0, 1, 2, 1, 0, 0, 1),
        intArrayOf(1, 0, 0, 0, 0, 1, 0, 0, 0, 1),
        intArrayOf(1, 1, 1, 1, 1, 1, 1, 1, 1, 1),
    )

    const val STEP_HEIGHT = 1.6f / 12
    const val STEP_DEPTH = 0.25f
    const val STAIR_Z_BOTTOM = 8f
    const val STAIR_Z_TOP = STAIR_Z_BOTTOM - 12 * STEP_DEPTH

    /** The height of the tread under (x, z) on the stairway, or null off it. */
    fun stairFloorY(x: Float, z: Float): Float? {
        if (x < 5f || x >= 6f || z <= STAIR_Z_TOP || z >= STAIR_Z_BOTTOM) return null
        val k = ((STAIR_Z_BOTTOM - z) / STEP_DEPTH).toInt() + 1
        return k * STEP_HEIGHT
    }
}
