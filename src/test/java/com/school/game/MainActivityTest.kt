/*
 * Drives the real MainActivity under Robolectric and takes the GL view, the stick overlay and the
 * renderer's camera from the built layout. The tests check the layout, the mesh, walking, the
 * stairs, looking, the stick's shaping and drawing, and the lifecycle. Touches go to the overlay
 * through dispatchTouchEvent, at a quarter and at three quarters of its width. The results are
 * read back from the camera, which the game's own tick thread moves, so the tests poll with
 * waitFor. JUnit builds a new instance for each test, so each test gets a freshly set-up activity.
 */
package com.school.game

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.opengl.Matrix
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup() takes the activity through create, start, resume and visible, which attaches and
     * lays out the views so the overlay has a size for the touch points.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    /**
     * The FrameLayout is expected to hold the GL view at index 0 and the overlay at index 1, and
     * these casts depend on that order.
     */
    private val frame = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as FrameLayout
    private val glView = frame.getChildAt(0) as GameGLSurfaceView
    private val stick = frame.getChildAt(1) as JoystickOverlayView
    private val camera = glView.renderer.camera
    /**
     * These are getters, so they read the overlay's size at each use. leftX is the centre of the
     * left half, which moves the player, and rightX is the centre of the right half, which turns
     * the view.
     */
    private val leftX get() = stick.width / 4f
    private val rightX get() = stick.width * 3 / 4f
    private val midY get() = stick.height / 2f

    /**
     * Each event has downTime, eventTime and metaState all 0, so the overlay sees only the action
     * and the point.
     */
    private fun touch(action: Int, x: Float, y: Float) =
        stick.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    /** Waits on the game's own tick thread, up to 10 s. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // Polls every 5 ms and fails once 10 000 ms pass without done() turning true. done() runs
        // on the test thread and reads camera fields that the tick thread writes.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(5)
        }
    }

    /**
     * assertSame checks that the view's joystick is the very overlay object in the layout.
     */
    @Test fun launchStacksTheGlViewUnderTheLinkedStick() {
        assertEquals(2, frame.childCount)
        assertSame(stick, glView.joystick)
        val flags = activity.window.attributes.flags
        assertTrue(flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertTrue(flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertEquals(R.style.AppTheme, activity.themeResId)
    }

    /**
     * Calls the renderer's callbacks directly on the test thread with null GL and config
     * arguments, then inspects the built mesh and the camera matrix.
     */
    @Test fun renderDrawsTheWholeMapWithTheCameraMatrix() {
        val renderer = glView.renderer
        renderer.onSurfaceCreated(null, null)
        renderer.onSurfaceChanged(null, 800, 480)
        renderer.onDrawFrame(null)

        val mesh = renderer.mapMesh
        // The mesh must hold whole groups of six vertices with seven four-byte floats each, so
        // capacity / 4 equals vertexCount * 7.
        assertEquals(0, mesh.vertexCount % 6)
        assertEquals(mesh.vertexCount * 7, mesh.byteBuffer.capacity() / 4)
        // Float 1 of each vertex is its height, at byte (i * 7 + 1) * 4; for vertex 2 that is byte
        // 60.
        val heights = (0 until mesh.vertexCount).map { mesh.byteBuffer.getFloat((it * 7 + 1) * 4) }.toSet()
        // Both floors with their ceilings, and the tread of every step.
        val treads = (1..12).map { it * GameMap.STEP_HEIGHT }
        // containsAll compares floats exactly, so both 1.6f and each it * STEP_HEIGHT must appear,
        // and 12 * STEP_HEIGHT need not equal 1.6f.
        assertTrue(heights.containsAll(listOf(0f, 1.1f, 1.6f, 2.7f) + treads))

        // The start is the centre of the open tile at row 1, column 1.
        assertEquals(1.5f, camera.x); assertEquals(1.5f, camera.z)
        val ahead = FloatArray(4)
        // A point two tiles ahead along +z, 0.5 above floorY, must lie in front of the camera (w >
        // 0) and land at the centre of clip space after the divide.
        Matrix.multiplyMV(ahead, 0, camera.mvp, 0, floatArrayOf(1.5f, camera.floorY + 0.5f, 3.5f, 1f), 0)
        assertTrue(ahead[3] > 0f)
        assertEquals(0f, ahead[0] / ahead[3], 1e-5f)
        assertEquals(0f, ahead[1] / ahead[3], 1e-5f)

        // A resumed app gets a new surface, and the player stays where it was.
        camera.x = 3.5f; camera.z = 2.5f
        renderer.onSurfaceCreated(null, null)
        assertEquals(3.5f, camera.x); assertEquals(2.5f, camera.z)
    }

    @Test fun walkMovesAlongTheFacingAndSlidesAlongWalls() {
        touch(MotionEvent.ACTION_DOWN, leftX, midY)
        touch(MotionEvent.ACTION_MOVE, leftX, midY - 120f)     // forward, at yaw 0 along +z
        waitFor("forward") { camera.z > 2.5f }
        // Walking straight ahead leaves x exactly at 1.5.
        assertEquals(1.5f, camera.x)
        // Forward and right: the camera's right is -x at yaw 0, where the wall at column 0 stops
        // it at COLLIDE_R, while z goes on.
        touch(MotionEvent.ACTION_MOVE, leftX + 85f, midY - 85f)
        waitFor("slide") { camera.z > 5f }
        assertTrue("x = ${camera.x}", camera.x >= 1.25f && camera.x < 1.36f)   // within one capped step
        touch(MotionEvent.ACTION_UP, leftX + 85f, midY - 85f)
    }

    @Test fun stairsCarryTheFloorUpAndBackDown() {
        // z 8.5 is past STAIR_Z_BOTTOM, so stairFloorY gives null there, and yaw 180 makes forward
        // run along -z up the stairway.
        camera.x = 5.5f; camera.z = 8.5f; camera.yaw = 180f
        val seen = mutableSetOf<Float>()
        touch(MotionEvent.ACTION_DOWN, leftX, midY)
        touch(MotionEvent.ACTION_MOVE, leftX, midY - 120f)
        // Row 4 of column 5 is a wall on FLOOR1 and open on FLOOR2.
        waitFor("the upper floor") { seen += camera.floorY; camera.z < 3.5f }
        assertEquals(1.6f, camera.floorY)
        assertTrue(seen.any { it > 0f && it < 1.6f })
        // Pulling the stick back walks along +z. Past 8.2 the camera is beyond STAIR_Z_BOTTOM, and
        // floorY must return to 0.
        touch(MotionEvent.ACTION_MOVE, leftX, midY + 120f)
        waitFor("the lower floor") { camera.z > 8.2f }
        assertEquals(0f, camera.floorY)
        touch(MotionEvent.ACTION_UP, leftX, midY + 120f)
    }

    @Test fun lookTurnsYawWrappedAndPitchClamped() {
        fun drag(dx: Float, dy: Float) {
            glView.joystick = null   // the tick skips while two moves come in
            touch(MotionEvent.ACTION_DOWN, rightX, midY)
            touch(MotionEvent.ACTION_MOVE, rightX + dx / 2, midY + dy / 2)
            touch(MotionEvent.ACTION_MOVE, rightX + dx, midY + dy)
            glView.joystick = stick
            // Waits until the overlay's look values are back to 0, which the test takes to mean
            // the tick has applied the whole drag.
            waitFor("the look") { stick.lookX == 0f && stick.lookY == 0f }
            touch(MotionEvent.ACTION_UP, rightX + dx, midY + dy)
        }
        // 40 px is 10 degrees, and yaw goes from 0 to 350, so a rightward drag lowers yaw and the
        // result wraps into 0 to 360.
        drag(40f, 0f)     // 0.25 degrees a pixel
        assertEquals(350f, camera.yaw)
        // -80 px is +20 degrees, and 350 + 20 = 370 wraps to 10.
        drag(-80f, 0f)
        assertEquals(10f, camera.yaw)
        // 400 px down is 100 degrees, which clamps at -89. The next 800 px up is 200 degrees,
        // which clamps at 89.
        drag(0f, 400f)
        assertEquals(-89f, camera.pitch)
        drag(0f, -800f)
        assertEquals(89f, camera.pitch)
    }

    @Test fun stickGivesNothingInItsDeadZoneAndIsCappedAtItsRadius() {
        touch(MotionEvent.ACTION_DOWN, leftX, midY)
        // 5 px from the touch-down lies inside the dead zone.
        touch(MotionEvent.ACTION_MOVE, leftX + 5f, midY)
        assertEquals(0f, stick.moveX)
        // 240 px straight down is past the radius, so moveY is capped at 1 and moveX stays 0.
        touch(MotionEvent.ACTION_MOVE, leftX, midY + 240f)
        assertEquals(0f, stick.moveX); assertEquals(1f, stick.moveY)
        touch(MotionEvent.ACTION_UP, leftX, midY + 240f)
    }

    /**
     * NATIVE graphics mode makes Canvas drawing produce real pixels for getPixel to read.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun heldStickDrawsItsRingAndThumb() {
        fun drawn(): Bitmap = Bitmap.createBitmap(stick.width, stick.height, Bitmap.Config.ARGB_8888)
            .also { stick.draw(Canvas(it)) }
        val x = leftX.toInt(); val y = midY.toInt()
        touch(MotionEvent.ACTION_DOWN, leftX, midY)
        touch(MotionEvent.ACTION_MOVE, leftX + 60f, midY)
        val held = drawn()
        // Along the centre row, 120 px right of the touch-down lies on the ring and 60 px right
        // lies on the moved thumb, while 60 px left lies on neither.
        assertNotEquals(0, Color.alpha(held.getPixel(x + 120, y)))   // ring
        assertNotEquals(0, Color.alpha(held.getPixel(x + 60, y)))    // thumb
        assertEquals(0, Color.alpha(held.getPixel(x - 60, y)))
        touch(MotionEvent.ACTION_UP, leftX + 60f, midY)
        val lifted = drawn()
        assertEquals(0, Color.alpha(lifted.getPixel(x + 120, y)))
        assertEquals(0, Color.alpha(lifted.getPixel(x + 60, y)))
    }

    /**
     * After pause and resume the overlay must still drive the camera, here pushing z past 1.6.
     */
    @Test fun pauseAndResumeKeepTheStickAndDetachEndsTheTick() {
        controller.pause().resume()
        touch(MotionEvent.ACTION_DOWN, leftX, midY)
        touch(MotionEvent.ACTION_MOVE, leftX, midY - 120f)
        waitFor("a step") { camera.z > 1.6f }

        // The stick is still held, so z stays fixed over the 200 ms only if the tick stops once
        // the view is detached.
        controller.pause().stop().destroy()
        assertTrue(!glView.isAttachedToWindow)
        Thread.sleep(100)
        val z = camera.z
        Thread.sleep(200)
        assertEquals(z, camera.z)
    }
}
