/*
 * Builds a GLES 2.0 program that fills geometry with one flat color. The constructor compiles both
 * shader sources, attaches them and links. The public fields then look up attribute and uniform
 * locations in the linked program. On the GPU, the vertex shader folds a translation and a
 * per-axis scale into the supplied MVP matrix. The fragment shader multiplies the color's alpha by
 * a separate opacity uniform, and callers set every uniform through these locations before
 * drawing.
 */
package app.engine

import android.opengl.GLES20

class ColorProgram {
    val program: Int

    /**
     * The shader builds MVP times a translation by uMatrixOrigin times a scale by uMatrixSize.
     * Column 3 gains column0*origin.x + column1*origin.y, then columns 0 and 1 are multiplied by
     * size.x and size.y. Every element is assigned, so the mat4(0) start value never reaches
     * gl_Position. Example: identity MVP, origin (20, -40) and size (50, 30) map vertex (1, 1, 0,
     * 1) to (70, -10, 0, 1).
     */
    private val vertexSource = "uniform mat4 uMVPMatrix;" +
                "uniform vec2 uMatrixOrigin;" +
                "uniform vec2 uMatrixSize;" +
                "attribute vec4 vPosition;" +
                "void main() {" +
                "  mat4 matrix = mat4(0);" +
                "  matrix[0][0] = uMVPMatrix[0][0];" +
                "  matrix[0][1] = uMVPMatrix[0][1];" +
                "  matrix[0][2] = uMVPMatrix[0][2];" +
                "  matrix[0][3] = uMVPMatrix[0][3];" +
                "  matrix[1][0] = uMVPMatrix[1][0];" +
                "  matrix[1][1] = uMVPMatrix[1][1];" +
                "  matrix[1][2] = uMVPMatrix[1][2];" +
                "  matrix[1][3] = uMVPMatrix[1][3];" +
                "  matrix[2][0] = uMVPMatrix[2][0];" +
                "  matrix[2][1] = uMVPMatrix[2][1];" +
                "  matrix[2][2] = uMVPMatrix[2][2];" +
                "  matrix[2][3] = uMVPMatrix[2][3];" +               
                "  matrix[3][0] = uMVPMatrix[3][0] + uMVPMatrix[0][0] * uMatrixOrigin[0] + uMVPMatrix[1][0] * uMatrixOrigin[1];" +
                "  matrix[3][1] = uMVPMatrix[3][1] + uMVPMatrix[0][1] * uMatrixOrigin[0] + uMVPMatrix[1][1] * uMatrixOrigin[1];" +
                "  matrix[3][2] = uMVPMatrix[3][2] + uMVPMatrix[0][2] * uMatrixOrigin[0] + uMVPMatrix[1][2] * uMatrixOrigin[1];" +
                "  matrix[3][3] = uMVPMatrix[3][3] + uMVPMatrix[0][3] * uMatrixOrigin[0] + uMVPMatrix[1][3] * uMatrixOrigin[1];" +
                
                "  matrix[0][0] = matrix[0][0] * uMatrixSize[0];" +
                "  matrix[0][1] = matrix[0][1] * uMatrixSize[0];" +
                "  matrix[0][2] = matrix[0][2] * uMatrixSize[0];" +
                "  matrix[0][3] = matrix[0][3] * uMatrixSize[0];" +

                "  matrix[1][0] = matrix[1][0] * uMatrixSize[1];" +
                "  matrix[1][1] = matrix[1][1] * uMatrixSize[1];" +
                "  matrix[1][2] = matrix[1][2] * uMatrixSize[1];" +
                "  matrix[1][3] = matrix[1][3] * uMatrixSize[1];" + 
                "  gl_Position = matrix * vPosition;" +                
                "}"

    /**
     * Output alpha is vColor.a * u_alpha, so a color alpha of 0.5 with u_alpha 0.4 draws at 0.2,
     * while RGB passes through unchanged.
     */
    private val fragmentSource =
                "precision mediump float;" +
                "uniform vec4 vColor;" +
                "uniform float u_alpha;" +
                "void main() {" +
                "  gl_FragColor = vec4(vColor.rgb, vColor.a * u_alpha);" +
                "}"

    init {
        val vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource)
        val fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)

        program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)
    }
    
    private fun compileShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        return shader
    }

    // Attribute and uniform locations, looked up once the program is linked
    val position = GLES20.glGetAttribLocation(program, "vPosition")
    /**
     * These lookups sit after the init block, and Kotlin runs initializers in declaration order,
     * so they query the program only after it is linked; moving them above init would query
     * program before it is assigned.
     */
    val mvpMatrix = GLES20.glGetUniformLocation(program, "uMVPMatrix")
    val matrixOrigin = GLES20.glGetUniformLocation(program, "uMatrixOrigin")
    val matrixSize = GLES20.glGetUniformLocation(program, "uMatrixSize")
    val color = GLES20.glGetUniformLocation(program, "vColor")
    val alpha = GLES20.glGetUniformLocation(program, "u_alpha")
}
