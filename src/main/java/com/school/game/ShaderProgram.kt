/*
 * Builds one linked GL program from a vertex and a fragment shader source when constructed, then
 * looks up attribute and uniform locations by name and makes the program current. Construction and
 * every method call GLES20, so they need a current GL context on the calling thread.
 */
package com.school.game

import android.opengl.GLES20

/** A GLSL ES 2.0 program linked from one vertex and one fragment shader. */
class ShaderProgram(vertexSource: String, fragmentSource: String) {
    /**
     * The program handle comes first so both compiled shaders can be attached to it before the
     * link.
     */
    private val program = GLES20.glCreateProgram().also {
        GLES20.glAttachShader(it, compile(GLES20.GL_VERTEX_SHADER, vertexSource))
        GLES20.glAttachShader(it, compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource))
        GLES20.glLinkProgram(it)
    }

    private fun compile(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        return shader
    }

    fun attr(name: String) = GLES20.glGetAttribLocation(program, name)
    fun uniform(name: String) = GLES20.glGetUniformLocation(program, name)
    fun use() = GLES20.glUseProgram(program)
}
