/*
 * Compiles and links a GLES 2.0 program that draws a textured quad, clips texture samples to a
 * rectangle, and tints them with a color and an extra alpha. The vertex shader folds a translation
 * and a 2D scale into the supplied matrix, so callers pass an origin and a size instead of
 * building a model matrix. The constructor does all the GL work, so it must run on a thread with a
 * current GL context. Afterwards the public fields hold the program and the locations that callers
 * set before drawing.
 */
package app.engine

import android.opengl.GLES20

class BorderedTextureShaderProgram {
    /**
     * Builds MVP * translate(origin) * scale(size) in place: column 3 gains MVP's x and y columns
     * weighted by the origin, then columns 0 and 1 are multiplied by the size. For origin (10, 20)
     * and size (50, 30), the vertex (1, 1) becomes (50, 30) after scaling and (60, 50) after
     * translation, before MVP is applied.
     */
    private val vertexShaderSource = ("uniform mat4 uMVPMatrix;"
            + "uniform vec2 uMatrixOrigin;"
            + "uniform vec2 uMatrixSize;"
            + "attribute vec4 vPosition;"
            + "attribute vec2 a_Texture;"
            + "varying vec2 v_Texture;"
            + "void main() {"
            + "  mat4 matrix = mat4(0);"
            + "  matrix[0][0] = uMVPMatrix[0][0];"
            + "  matrix[0][1] = uMVPMatrix[0][1];"
            + "  matrix[0][2] = uMVPMatrix[0][2];"
            + "  matrix[0][3] = uMVPMatrix[0][3];"
            + "  matrix[1][0] = uMVPMatrix[1][0];"
            + "  matrix[1][1] = uMVPMatrix[1][1];"
            + "  matrix[1][2] = uMVPMatrix[1][2];"
            + "  matrix[1][3] = uMVPMatrix[1][3];"
            + "  matrix[2][0] = uMVPMatrix[2][0];"
            + "  matrix[2][1] = uMVPMatrix[2][1];"
            + "  matrix[2][2] = uMVPMatrix[2][2];"
            + "  matrix[2][3] = uMVPMatrix[2][3];"
            + "  matrix[3][0] = uMVPMatrix[3][0] + uMVPMatrix[0][0] * uMatrixOrigin[0] + uMVPMatrix[1][0] * uMatrixOrigin[1];"
            + "  matrix[3][1] = uMVPMatrix[3][1] + uMVPMatrix[0][1] * uMatrixOrigin[0] + uMVPMatrix[1][1] * uMatrixOrigin[1];"
            + "  matrix[3][2] = uMVPMatrix[3][2] + uMVPMatrix[0][2] * uMatrixOrigin[0] + uMVPMatrix[1][2] * uMatrixOrigin[1];"
            + "  matrix[3][3] = uMVPMatrix[3][3] + uMVPMatrix[0][3] * uMatrixOrigin[0] + uMVPMatrix[1][3] * uMatrixOrigin[1];"
            + "  matrix[0][0] = matrix[0][0] * uMatrixSize[0];"
            + "  matrix[0][1] = matrix[0][1] * uMatrixSize[0];"
            + "  matrix[0][2] = matrix[0][2] * uMatrixSize[0];"
            + "  matrix[0][3] = matrix[0][3] * uMatrixSize[0];"
            + "  matrix[1][0] = matrix[1][0] * uMatrixSize[1];"
            + "  matrix[1][1] = matrix[1][1] * uMatrixSize[1];"
            + "  matrix[1][2] = matrix[1][2] * uMatrixSize[1];"
            + "  matrix[1][3] = matrix[1][3] * uMatrixSize[1];"
            + "  gl_Position = matrix * vPosition;"
            + "  v_Texture = a_Texture;"
            + "}")

    /**
     * A fragment whose texture coordinate falls outside the rectangle in u_alphaBorders (r = min
     * u, g = min v, b = max u, a = max v) is written as transparent black. Inside that rectangle
     * the sample's color is divided by its alpha, then multiplied by vColor, and the final alpha
     * is also scaled by u_alpha. A sample with zero alpha skips the division, which avoids
     * dividing by zero.
     */
    private val fragmentShaderSource = ("precision mediump float;"
            + "uniform vec4 vColor;"
            + "uniform float u_alpha;"
            + "uniform sampler2D u_TextureUnit;"
            + "uniform vec4 u_alphaBorders;"
            + "varying vec2 v_Texture;"
            + "void main() {"
            + "  if (v_Texture.x < u_alphaBorders.r || v_Texture.x > u_alphaBorders.b || v_Texture.y < u_alphaBorders.g || v_Texture.y > u_alphaBorders.a) {"
            + "    gl_FragColor = vec4(0);"
            + "  } else {"
            + "    vec4 tex = texture2D(u_TextureUnit, v_Texture);"
            + "    if (tex.a > 0.0) tex = vec4(tex.rgb/tex.a, tex.a);" //un-premultiply alpha
            + "    vec4 result = tex * vColor;"
            + "    gl_FragColor = vec4(result.rgb, result.a * u_alpha);"
            + "  }"
            + "}")
    // Handles
    val program: Int
    val positionAttrib: Int
    val colorUniform: Int
    val alphaUniform: Int
    val mvpMatrixUniform: Int
    val matrixOriginUniform: Int
    val matrixSizeUniform: Int
    val texCoordAttrib: Int
    val textureUnitUniform: Int
    val alphaBordersUniform: Int

    init {
        val vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource)
        val fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource)

        // Create program
        program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)

        // Get handles
        positionAttrib = GLES20.glGetAttribLocation(program, "vPosition")
        mvpMatrixUniform = GLES20.glGetUniformLocation(program, "uMVPMatrix")
        matrixOriginUniform = GLES20.glGetUniformLocation(program, "uMatrixOrigin")
        matrixSizeUniform = GLES20.glGetUniformLocation(program, "uMatrixSize")
        colorUniform = GLES20.glGetUniformLocation(program, "vColor")
        alphaUniform = GLES20.glGetUniformLocation(program, "u_alpha")
        texCoordAttrib = GLES20.glGetAttribLocation(program, "a_Texture")
        textureUnitUniform = GLES20.glGetUniformLocation(program, "u_TextureUnit")
        alphaBordersUniform = GLES20.glGetUniformLocation(program, "u_alphaBorders")
    }

    /**
     * Creates, loads and compiles one shader stage and returns its handle for attaching to the
     * program.
     */
    private fun compileShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        return shader
    }
}
