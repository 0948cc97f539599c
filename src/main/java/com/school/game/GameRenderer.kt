/*
 * Implements the GL render callbacks and owns the Camera that GameGLSurfaceView moves. Each new
 * surface compiles a position-and-colour shader, looks up its inputs and builds a MapMesh. A size
 * change sets the viewport and projection. Each frame updates the camera and draws the whole mesh
 * as triangles from one interleaved buffer.
 */
package com.school.game

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class GameRenderer : GLSurfaceView.Renderer {
    val camera = Camera()
    private lateinit var shader: ShaderProgram
    /**
     * Looked up again in each onSurfaceCreated, because a new context gets a new program.
     */
    private var aPos = 0; private var aCol = 0; private var uMVP = 0
    /**
     * Rebuilt with every new surface; only this class can assign it.
     */
    lateinit var mapMesh: MapMesh
        private set

    init {
        // Spawn position, set once: the surface, and onSurfaceCreated, come again after each pause.
        camera.x = 1.5f
        camera.z = 1.5f
    }

    companion object {
        // Vertex format: aPos(vec3) + aCol(vec4)
        private const val VERT =
            "attribute vec4 aPos;\n" +
            "attribute vec4 aCol;\n" +
            "uniform mat4 uMVP;\n" +
            "varying vec4 vCol;\n" +
            "void main() { gl_Position = uMVP * aPos; vCol = aCol; }"
        private const val FRAG =
            "precision mediump float;\n" +
            "varying vec4 vCol;\n" +
            "void main() { gl_FragColor = vCol; }"
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(0.01f, 0.01f, 0.01f, 1f)
        GLES20.glEnable(GLES20.GL_DEPTH_TEST)
        // With culling off, triangles are drawn whichever way they are wound.
        GLES20.glDisable(GLES20.GL_CULL_FACE)

        shader = ShaderProgram(VERT, FRAG)
        aPos = shader.attr("aPos")
        aCol = shader.attr("aCol")
        uMVP = shader.uniform("uMVP")

        mapMesh = MapMesh()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        camera.setProjection(width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        // The matrix is rebuilt here on the GL thread from whatever position and angles the tick
        // thread last wrote.
        camera.update()
        shader.use()

        // Both attributes read one interleaved buffer with this many bytes between vertices.
        // glVertexAttribPointer takes the buffer's current position as the start, so each
        // position() call below sets that attribute's offset.
        val stride = mapMesh.STRIDE_BYTES

        // aPos: 3 floats starting at byte 0
        mapMesh.byteBuffer.position(0)
        GLES20.glVertexAttribPointer(aPos, 3, GLES20.GL_FLOAT, false, stride, mapMesh.byteBuffer)
        GLES20.glEnableVertexAttribArray(aPos)

        // aCol: 4 floats starting at byte 12
        mapMesh.byteBuffer.position(12)
        GLES20.glVertexAttribPointer(aCol, 4, GLES20.GL_FLOAT, false, stride, mapMesh.byteBuffer)
        GLES20.glEnableVertexAttribArray(aCol)

        GLES20.glUniformMatrix4fv(uMVP, 1, false, camera.mvp, 0)
        // Every three consecutive vertices form one triangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mapMesh.vertexCount)
    }
}
