/*
 * Opens a full-screen window that keeps the screen on and builds the GL view and the touch
 * overlay. It links the overlay to the GL view as its input and stacks the two with the overlay on
 * top. Pause and resume are passed to the GL view so its rendering stops and starts with the
 * activity.
 */
package com.school.game

import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {
    private lateinit var glView:      GameGLSurfaceView
    private lateinit var joystickView: JoystickOverlayView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestFeature has to run before setContentView, which is called below.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        @Suppress("DEPRECATION")
        window.addFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN or
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )

        glView        = GameGLSurfaceView(this)
        joystickView  = JoystickOverlayView(this)
        // Until this link exists, the GL view's tick thread moves nothing.
        glView.joystick = joystickView

        // FrameLayout stacks GL view below + joystick on top
        setContentView(FrameLayout(this).apply {
            addView(glView)
            // Added last, the overlay is drawn above the GL view and receives touches first.
            addView(joystickView)
        })
    }

    override fun onPause()  { super.onPause();  glView.onPause()  }
    override fun onResume() { super.onResume(); glView.onResume() }
}
