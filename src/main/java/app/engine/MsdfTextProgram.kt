/*
 * Builds the GLES 2.0 program for text drawn from a multi-channel signed distance field atlas. Its
 * vertex stage builds the same origin-and-size matrix as the flat-color program and also forwards
 * a_Texture to the fragment stage as v_Texture. The fragment stage samples the atlas and takes the
 * median channel as the distance. It scales that distance by texture and object size and turns it
 * into opacity, which is multiplied with vColor.a and u_alpha. The constructor compiles and links,
 * and the location fields, declared after init, read the linked program.
 */
package app.engine

import android.opengl.GLES20

class MsdfTextProgram {
    val program: Int

    /**
     * All sixteen matrix elements are assigned below, so mat4(1.0) here and mat4(0) in the
     * flat-color program give the same result. The texture coordinate is passed through unchanged
     * for interpolation.
     */
    private val vertexSource = "uniform mat4 uMVPMatrix;" +
               "uniform vec2 uMatrixOrigin;" +
               "uniform vec2 uMatrixSize;" +
               "attribute vec4 vPosition;" +
               "attribute vec2 a_Texture;" +
                "varying vec2 v_Texture;" +
               "void main() {" +
               "  mat4 matrix = mat4(1.0);" +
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
                "  v_Texture = a_Texture;" +
               "}"

    /**
     * Each channel stores a distance. The median of the three recovers the edge, which sits at
     * 0.5. pxRange is taken as the distance range in texels, so a 512-texel-wide atlas gives
     * msdfUnit 4/512 = 0.0078125. Screen-space width comes from finite differences of sampleCoordinate over
     * offsets of 1/u_ObjectSize. Opacity is clamped to 0..1, and a median of exactly 0.5 gives
     * opacity 0.5.
     */
    private val fragmentSource = "precision mediump float;" +
            "uniform vec4 vColor;" +
            "uniform float u_alpha;" +
            "uniform sampler2D u_TextureUnit;" +
            "uniform vec4 u_alphaBorders;" +
            "uniform vec2 u_TextureSize;" +
            "uniform vec2 u_ObjectSize;" +
            "varying vec2 v_Texture;" +

            "float median(float r, float g, float b) {" +
            "  return max(min(r, g), min(max(r, g), b));" +
            "}" +

            "float sampleCoordinate(vec2 p)" +
            "{" +
            "  return p.x;" +
            "}" +

            "void main() {" +

            "  float pxRange = 4.0;" +
           "  vec2 msdfUnit = pxRange/u_TextureSize;" +
            "  vec3 sample = texture2D(u_TextureUnit, v_Texture).rgb;" +
            "  float sigDist = median(sample.r, sample.g, sample.b) - 0.5;" +

            "  vec2 pixel_step = vec2(1.0/u_ObjectSize.x, 1.0/u_ObjectSize.y);" +
            "  float current = sampleCoordinate(v_Texture);" +
            "  float dfdx = sampleCoordinate(v_Texture + pixel_step.x) - current;" +
            "  float dfdy = sampleCoordinate(v_Texture + pixel_step.y) - current;" +
            "  float fwidth = abs(dfdx) + abs(dfdy);" +

            "  sigDist *= dot(msdfUnit, vec2(0.5/fwidth));" +
            "  float opacity = clamp(sigDist + 0.5, 0.0, 1.0);" +
            "  vec4 color = vec4(vColor.rgb, opacity * vColor.a * u_alpha);" +
            "  gl_FragColor = color;" +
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
    val mvpMatrix = GLES20.glGetUniformLocation(program, "uMVPMatrix")
    val matrixOrigin = GLES20.glGetUniformLocation(program, "uMatrixOrigin")
    val matrixSize = GLES20.glGetUniformLocation(program, "uMatrixSize")
    val color = GLES20.glGetUniformLocation(program, "vColor")
    /**
     * u_alpha multiplies the final alpha together with vColor.a and the distance-derived opacity.
     */
    val alpha = GLES20.glGetUniformLocation(program, "u_alpha")
    /**
     * a_Texture is an attribute, so it is looked up like vPosition and needs its own vertex array
     * setup beside the position attribute.
     */
    val texCoord = GLES20.glGetAttribLocation(program, "a_Texture")
    val textureUnit = GLES20.glGetUniformLocation(program, "u_TextureUnit")
    val alphaBorders = GLES20.glGetUniformLocation(program, "u_alphaBorders")
    /**
     * u_TextureSize sets msdfUnit = 4.0 / size, so a 512 by 512 atlas gives (0.0078125,
     * 0.0078125); a zero component divides by zero in the shader.
     */
    val textureSize = GLES20.glGetUniformLocation(program, "u_TextureSize")
    /**
     * sampleCoordinate returns only p.x, and adding pixel_step.x or pixel_step.y to v_Texture
     * shifts x by that amount. So dfdx and dfdy come out as 1/width and 1/height of u_ObjectSize.
     * Example: a 100 by 50 object and a 512 atlas give fwidth 0.03 and a scale of 2 * 0.0078125 *
     * 0.5/0.03 ≈ 0.26. A median of 1.0 then yields sigDist ≈ 0.13 and opacity ≈ 0.63, while a
     * median of 0 yields opacity ≈ 0.37.
     */
    val objectSize = GLES20.glGetUniformLocation(program, "u_ObjectSize")    
}
