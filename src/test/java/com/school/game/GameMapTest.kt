/*
 * Checks GameMap.stairFloorY against hand-traced treads on the stairway and against the three ways
 * to be off it.
 */
package com.school.game

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GameMapTest {
    @Test fun stairFloorYIsTheTreadUnderfootOnTheStairwayAndNullOffIt() {
        assertEquals(GameMap.STEP_HEIGHT, GameMap.stairFloorY(5.5f, 7.9f))       // foot
        // (8 - 6.6) / 0.25 is 5.6, which truncates to 5, and adding one gives the sixth tread.
        assertEquals(6 * GameMap.STEP_HEIGHT, GameMap.stairFloorY(5.5f, 6.6f))   // mid-way
        // Twelve steps of 1.6 / 12 add up to 1.6 only within float rounding, hence the tolerance.
        assertEquals(1.6f, GameMap.stairFloorY(5.5f, 5.1f)!!, 1e-6f)             // head
        assertNull(GameMap.stairFloorY(4.5f, 6.6f))   // beside
        assertNull(GameMap.stairFloorY(5.5f, 8.5f))   // past the foot
        assertNull(GameMap.stairFloorY(5.5f, 4.5f))   // past the head
    }
}
