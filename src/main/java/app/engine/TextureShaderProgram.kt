/*
 * Compiles and links a GLES 2.0 program that draws a textured quad that can be rotated, applies a
 * global alpha factor and raises partial texture alpha. The vertex shader composes MVP *
 * translate(origin) * rotate(angle) * scale(size) from separate uniforms, so callers pass a
 * position, an angle and a size rather than a model matrix. All GL calls happen in the
 * constructor, which therefore needs a current GL context. The exposed fields give the program and
 * the locations that callers set before drawing. Unlike the bordered program, this one has no tint
 * color and does no clipping.
 */
package app.engine

import android.opengl.GLES20

class TextureShaderProgram {
    /**
     * The origin is folded into column 3 first, then a rotation is multiplied on the right, then
     * columns 0 and 1 are scaled. A vertex is therefore scaled, then rotated about the quad's
     * origin, then moved to that origin. The rotation is u_rotation radians, counter-clockwise in
     * x-y: with u_rotation = pi/2, a vertex scaled to (50, 0) becomes (0, 50) before translation.
     * An angle of exactly 0.0 skips the trigonometry.
     */
    private val vertexShaderSource = ("uniform mat4 uMVPMatrix;"
            + "uniform vec2 uMatrixOrigin;"
            + "uniform vec2 uMatrixSize;"
            + "uniform float u_rotation;"
            + "attribute vec4 vPosition;"
            + "attribute vec2 a_Texture;"
            + "varying vec2 v_Texture;"
            + "void main() {"
            + "  mat4 matrix = mat4(0.0);"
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
            + "  if (u_rotation != 0.0) {"
            + "    float c = cos(u_rotation);"
            + "    float s = sin(u_rotation);"
            + "    mat4 rotationMatrix = mat4(0.0);"
            + "    rotationMatrix[0][0] = c;"
            + "    rotationMatrix[0][1] = s;"
            + "    rotationMatrix[0][2] = 0.0;"
            + "    rotationMatrix[0][3] = 0.0;"
            + "    rotationMatrix[1][0] = -s;"
            + "    rotationMatrix[1][1] = c;"
            + "    rotationMatrix[1][2] = 0.0;"
            + "    rotationMatrix[1][3] = 0.0;"
            + "    rotationMatrix[2][0] = 0.0;"
            + "    rotationMatrix[2][1] = 0.0;"
            + "    rotationMatrix[2][2] = 1.0;"
            + "    rotationMatrix[2][3] = 0.0;"
            + "    rotationMatrix[3][0] = 0.0;"
            + "    rotationMatrix[3][1] = 0.0;"
            + "    rotationMatrix[3][2] = 0.0;"
            + "    rotationMatrix[3][3] = 1.0;"
            + "    matrix = matrix * rotationMatrix;"
            + "  }"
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
     * Alpha strictly between 0 and 1 is replaced by its square root, so partly transparent texels
     * become more opaque: 0.25 becomes 0.5, while 0 and 1 stay unchanged. Color channels pass
     * through as sampled, and only alpha is scaled by u_alpha.
     */
    private val fragmentShaderSource = ("precision mediump float;"
            + "uniform float u_alpha;"
            + "uniform sampler2D u_TextureUnit;"
            + "varying vec2 v_Texture;"
            + "void main() {"
            + "  vec4 tex = texture2D(u_TextureUnit, v_Texture);"
            + "  float alpha = tex.a;"
            + "  if (tex.a > 0.0 && tex.a < 1.0) {"
            + "    alpha = sqrt(tex.a);"
            + "  }"
            + "  gl_FragColor = vec4(tex.rgb, alpha * u_alpha);"
            + "}")

    // Handles
    val program: Int
    val positionAttrib: Int
    val alphaUniform: Int
    val rotationUniform: Int
    val mvpMatrixUniform: Int
    val matrixOriginUniform: Int
    val matrixSizeUniform: Int
    val texCoordAttrib: Int
    val textureUnitUniform: Int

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
        alphaUniform = GLES20.glGetUniformLocation(program, "u_alpha")
        rotationUniform = GLES20.glGetUniformLocation(program, "u_rotation")
        texCoordAttrib = GLES20.glGetAttribLocation(program, "a_Texture")
        textureUnitUniform = GLES20.glGetUniformLocation(program, "u_TextureUnit")
    }

    /**
     * Creates, loads and compiles one shader stage and returns its handle for attaching before the
     * link.
     */
    private fun compileShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        return shader
    }
}
