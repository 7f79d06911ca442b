/*
 * Compiles and links the GLES20 program that fills a texture region by tiling it rather than
 * stretching it. The vertex shader places the shape with MVP, origin and size and passes texture
 * coordinates through unchanged. The fragment shader remaps each coordinate so the start slice
 * shows once, the middle slice repeats and the end slice lines up with the region's far edge, then
 * un-premultiplies and tints the sample. init does all GL work, so construct only with a current
 * context; NinePatchSprite reads the public locations and supplies the attribute data and
 * uniforms.
 */
package app.engine

import android.opengl.GLES20

/**
 * Worked horizontal case with the region's u running from 0 to 0.8 and slices (0.1, 0.2, 0.1): u =
 * 0.5 lies in the middle, so its width of 0.4 wraps to 0 and the sample is taken at 0.1, while u =
 * 0.75 is past 0.7, so it samples 0.1 + 0.2 + 0.05 = 0.35 in the end slice. Rows follow the same
 * rule with g, a and the vertical slices.
 */
class NinePatchShaderProgram {
    /**
     * Builds MVP * translate(uMatrixOrigin) * scale(uMatrixSize) on the GPU. For example, origin
     * (10, 20) and size (2, 3) send vertex (1, 1) through MVP as (12, 23).
     */
    private val vertexSource: String = ("uniform mat4 uMVPMatrix;" +
        "uniform vec2 uMatrixOrigin;" +
        "uniform vec2 uMatrixSize;" +
        "attribute vec4 vPosition;" +
        "attribute vec2 a_Texture;" +
        "varying vec2 v_Texture;" +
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
        "  v_Texture = a_Texture;" +
        "}")
    /**
     * Tiles a sliced texture region. u_vertices .r/.g and .b/.a bound the region; slices hold
     * start inset, repeating middle span and end inset.
     */
    private val fragmentSource: String = ("precision mediump float;" +
        "uniform vec4 vColor;" +
        "uniform float u_alpha;" +
        "uniform sampler2D u_TextureUnit;" +
        "uniform vec3 u_horizontalSlices;" +
        "uniform vec3 u_verticalSlices;" +
        "uniform vec4 u_vertices;" +
        "varying vec2 v_Texture;" +
        "void main() {" +
        "  float x = v_Texture.x;" +
        "  if (x >= u_vertices.b - u_horizontalSlices.z) {" +
        "    x = u_vertices.r + u_horizontalSlices.x + u_horizontalSlices.y + v_Texture.x - (u_vertices.b - u_horizontalSlices.z);" +
        "  } else if (x >= u_vertices.r + u_horizontalSlices.x) {" +
        "    float width = v_Texture.x - u_vertices.r - u_horizontalSlices.x;" +
        "    x = u_vertices.r + u_horizontalSlices.x + (width - floor(width / u_horizontalSlices.y) * u_horizontalSlices.y);" +
        "  }" +
        "  float y = v_Texture.y;" +
        "  if (y >= u_vertices.a - u_verticalSlices.z) {" +
        "    y = u_vertices.g + u_verticalSlices.x + u_verticalSlices.y + v_Texture.y - (u_vertices.a - u_verticalSlices.z);" +
        "  } else if (y >= u_vertices.g + u_verticalSlices.x) {" +
        "    float height = v_Texture.y - u_vertices.g - u_verticalSlices.x;" +
        "    y = u_vertices.g + u_verticalSlices.x + (height - floor(height / u_verticalSlices.y) * u_verticalSlices.y);" +
        "  }" +
        "  vec4 tex = texture2D(u_TextureUnit, vec2(x, y));" +
        "  if (tex.a > 0.0) tex = vec4(tex.rgb/tex.a, tex.a);" +
        "  vec4 result = tex * vColor;" +
        "  gl_FragColor = vec4(result.rgb, result.a * u_alpha);" +
        "}")
    /**
     * Program handle shared by every NinePatchSprite that finds this instance through the
     * director.
     */
    val program: Int
    /**
     * Locations are public and read-only; a sprite copies them once when it is built, and any of
     * them is -1 if the linked program has no active variable of that name.
     */
    val positionLocation: Int
    val mvpMatrixLocation: Int
    val matrixOriginLocation: Int
    val matrixSizeLocation: Int
    val colorLocation: Int
    val alphaLocation: Int
    /**
     * textureCoordLocation is an attribute (a_Texture); the four locations after it are uniforms
     * for the sampler, the two slice triples and the region bounds.
     */
    val textureCoordLocation: Int
    val textureUnitLocation: Int
    val horizontalSlicesLocation: Int
    val verticalSlicesLocation: Int
    val verticesLocation: Int

    init {
        val vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource)
        val fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)

        // Both shaders must be compiled and attached before linking.
        program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)

        // Locations are queried only after linking, and GL returns -1 for any name that is not an
        // active variable.
        positionLocation = GLES20.glGetAttribLocation(program, "vPosition")
        mvpMatrixLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix")
        matrixOriginLocation = GLES20.glGetUniformLocation(program, "uMatrixOrigin")
        matrixSizeLocation = GLES20.glGetUniformLocation(program, "uMatrixSize")
        colorLocation = GLES20.glGetUniformLocation(program, "vColor")
        alphaLocation = GLES20.glGetUniformLocation(program, "u_alpha")
        textureCoordLocation = GLES20.glGetAttribLocation(program, "a_Texture")
        // The sampler uniform holds a texture unit index, not a texture id; the sprite sets it to
        // 0 to match GL_TEXTURE0.
        textureUnitLocation = GLES20.glGetUniformLocation(program, "u_TextureUnit")
        horizontalSlicesLocation = GLES20.glGetUniformLocation(program, "u_horizontalSlices")
        verticalSlicesLocation = GLES20.glGetUniformLocation(program, "u_verticalSlices")
        verticesLocation = GLES20.glGetUniformLocation(program, "u_vertices")
    }

    /**
     * Creates a shader of the given type, loads the source and compiles it, returning the handle
     * for init to attach.
     */
    private fun compileShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        return shader
    }
}
