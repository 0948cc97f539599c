/*
 * Builds the static world as one interleaved triangle list for two grid floors and a staircase,
 * then copies it into a direct buffer. The constructor runs build once: buildLevel and buildStairs
 * append to a shared float list through quad, which adds two triangles per quad, and vert, which
 * adds seven floats per vertex. Callers read byteBuffer and vertexCount afterwards and step
 * through the data with STRIDE_BYTES.
 */
package com.school.game

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Builds the static world geometry.
 * Vertex format: x, y, z, r, g, b, a  (7 floats = 28 bytes)
 */
class MapMesh {
    /**
     * Set only by build during construction, so it is initialised before any caller can read it.
     */
    lateinit var byteBuffer: ByteBuffer
        private set
    /**
     * Number of floats divided by seven; for example, one open tile adds a floor and a ceiling
     * quad, which is 12 vertices.
     */
    var vertexCount: Int = 0
        private set

    val STRIDE_BYTES = 7 * 4

    init { build() }

    private fun build() {
        val v = mutableListOf<Float>()
        buildLevel(v, GameMap.FLOOR1, y0 = 0.0f, y1 = 1.1f, isTop = false)
        buildLevel(v, GameMap.FLOOR2, y0 = 1.6f, y1 = 2.7f, isTop = true)
        buildStairs(v)
        // The list length is always a multiple of seven because vert adds exactly seven floats
        // each time.
        vertexCount = v.size / 7
        val arr = v.toFloatArray()
        byteBuffer = ByteBuffer.allocateDirect(arr.size * 4).apply {
            // Uses native byte order for the float view and rewinds so readers start at the first
            // vertex.
            order(ByteOrder.nativeOrder()); asFloatBuffer().put(arr); position(0)
        }
    }

    // y0 = floor Y, y1 = ceiling Y
    private fun buildLevel(v: MutableList<Float>, map: Array<IntArray>, y0: Float, y1: Float, isTop: Boolean) {
        // The column count comes from row 0, so every row must be at least that long; an empty map
        // throws here.
        val rows = map.size; val cols = map[0].size
        val floorC   = if (isTop) floatArrayOf(0.14f, 0.11f, 0.09f, 1f) else floatArrayOf(0.10f, 0.10f, 0.10f, 1f)
        val ceilC    = if (isTop) floatArrayOf(0.05f, 0.04f, 0.03f, 1f) else floatArrayOf(0.03f, 0.03f, 0.03f, 1f)
        val wallNS   = if (isTop) floatArrayOf(0.28f, 0.22f, 0.18f, 1f) else floatArrayOf(0.22f, 0.22f, 0.25f, 1f)
        val wallEW   = if (isTop) floatArrayOf(0.22f, 0.17f, 0.13f, 1f) else floatArrayOf(0.17f, 0.17f, 0.20f, 1f)

        for (row in 0 until rows) {
            for (col in 0 until cols) {
                val x = col.toFloat(); val z = row.toFloat()
                // Tile values other than 0, 1 and 2 add no geometry.
                when (map[row][col]) {
                    0 -> {
                        quad(v, x,y0,z, x+1,y0,z, x+1,y0,z+1, x,y0,z+1, floorC)   // floor
                        quad(v, x,y1,z+1, x+1,y1,z+1, x+1,y1,z, x,y1,z, ceilC)    // ceiling
                    }
                    1 -> {
                        // A wall tile gets a face only where its neighbour is not a wall. Edges on
                        // the map border get no face because of the bounds checks.
                        if (row > 0          && map[row-1][col] != 1) wallFace(v,x,z,y0,y1,0,wallNS)
                        if (row < rows-1     && map[row+1][col] != 1) wallFace(v,x,z,y0,y1,1,wallNS)
                        if (col > 0          && map[row][col-1] != 1) wallFace(v,x,z,y0,y1,2,wallEW)
                        if (col < cols-1     && map[row][col+1] != 1) wallFace(v,x,z,y0,y1,3,wallEW)
                    }
                    // On the upper level this tile adds nothing, which leaves an opening with no
                    // floor. On the lower level it gets a floor but no ceiling.
                    2 -> {
                        // Tile 2 gets a floor only on the lower level
                        if (!isTop) {
                            quad(v, x,y0,z, x+1,y0,z, x+1,y0,z+1, x,y0,z+1, floorC)
                        }
                    }
                }
            }
        }
    }

    /**
     * Side 0 lies on the z edge, 1 on the z+1 edge, 2 on the x edge and 3 on the x+1 edge.
     */
    private fun wallFace(v: MutableList<Float>, x: Float, z: Float, y0: Float, y1: Float, side: Int, c: FloatArray) {
        when (side) {
            0 -> quad(v, x,y0,z,    x+1,y0,z,    x+1,y1,z,    x,y1,z,    c)
            1 -> quad(v, x+1,y0,z+1, x,y0,z+1, x,y1,z+1, x+1,y1,z+1, c)
            2 -> quad(v, x,y0,z+1,  x,y0,z,    x,y1,z,    x,y1,z+1,  c)
            3 -> quad(v, x+1,y0,z,  x+1,y0,z+1, x+1,y1,z+1, x+1,y1,z, c)
        }
    }

    private fun buildStairs(v: MutableList<Float>) {
        val x0 = 5f
        val x1 = x0 + 1f                   // 1 block wide
        val zB = GameMap.STAIR_Z_BOTTOM
        val zT = GameMap.STAIR_Z_TOP
        val sD = GameMap.STEP_DEPTH
        val sH = GameMap.STEP_HEIGHT
        val n  = 12

        val tread = floatArrayOf(0.36f, 0.34f, 0.30f, 1f)
        val riser = floatArrayOf(0.28f, 0.26f, 0.23f, 1f)
        val side  = floatArrayOf(0.20f, 0.18f, 0.15f, 1f)

        // 12 steps, rising from zB towards decreasing Z
        for (k in 1..n) {
            // For k = 1 the riser stands at zB - sD and spans y from 0 to sH. Its tread then runs
            // back from that riser to zB at height sH.
            val zR  = zB - k * sD        // riser Z of this step
            val zPrv= zB - (k-1) * sD    // riser Z of the previous step
            val yLo = (k-1) * sH
            val yHi =  k    * sH
            quad(v, x0,yLo,zR, x1,yLo,zR, x1,yHi,zR, x0,yHi,zR, riser)  // riser face
            quad(v, x0,yHi,zR, x1,yHi,zR, x1,yHi,zPrv, x0,yHi,zPrv, tread) // tread face
        }

        // Side walls
        quad(v, x0,0f,zB, x0,0f,zT, x0,2.7f,zT, x0,2.7f,zB, side)  // west
        quad(v, x1,0f,zT, x1,0f,zB, x1,2.7f,zB, x1,2.7f,zT, side)  // east

        // Vertical face at zT spanning the lower level height (y 0..1.1), under the head
        quad(v, x1,0f,zT, x0,0f,zT, x0,1.1f,zT, x1,1.1f,zT, riser)
        // Vertical face at zB spanning the upper level height (y 1.6..2.7), over the foot
        quad(v, x0,1.6f,zB, x1,1.6f,zB, x1,2.7f,zB, x0,2.7f,zB, riser)
    }

    private fun quad(
        v: MutableList<Float>,
        x0:Float,y0:Float,z0:Float, x1:Float,y1:Float,z1:Float,
        x2:Float,y2:Float,z2:Float, x3:Float,y3:Float,z3:Float,
        c: FloatArray
    ) {
        // Splits the quad along the diagonal from corner 0 to corner 2 into triangles (0,1,2) and
        // (0,2,3), giving six vertices or 42 floats.
        vert(v,x0,y0,z0,c); vert(v,x1,y1,z1,c); vert(v,x2,y2,z2,c)
        vert(v,x0,y0,z0,c); vert(v,x2,y2,z2,c); vert(v,x3,y3,z3,c)
    }

    private fun vert(v: MutableList<Float>, x:Float,y:Float,z:Float, c: FloatArray) {
        v.add(x); v.add(y); v.add(z)
        v.add(c[0]); v.add(c[1]); v.add(c[2]); v.add(c[3])
    }
}
