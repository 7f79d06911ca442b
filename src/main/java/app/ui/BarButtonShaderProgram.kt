/*
 * Holds the GLES20 program for a bar button that can show a pressed side and a divider drawn from
 * the same texture. The vertex shader places the shape and passes two coordinate sets, one for the
 * button image and one for the divider. The fragment shader tints the image, darkens one side of
 * the divider box's midpoint while pressed, and soft-light blends the divider image inside its
 * box. The drawing code reads the public locations to supply three attribute arrays and the
 * uniforms, with the texture bound to the unit given in u_TextureUnit.
 */
package app.ui

import android.opengl.GLES20

/**
 * Compiles and links one GLES20 program at construction, so it has to be created on a thread with
 * a current GL context. All attribute and uniform locations are looked up once here.
 */
class BarButtonShaderProgram() {


    /**
     * Linked program handle, assigned once in init.
     */
    val program: Int
    /**
     * The first six locations cover the transform and tint and use the same names as the other
     * shader programs in the engine.
     */
    val positionLocation: Int
    val mvpMatrixLocation: Int
    val matrixOriginLocation: Int
    val matrixSizeLocation: Int
    val colorLocation: Int
    val alphaLocation: Int
    /**
     * textureLocation and textureDividerLocation are both attributes; each needs its own enabled
     * array and pointer, because a disabled attribute array makes the shader read one constant
     * value for every vertex.
     */
    val textureLocation: Int
    val textureDividerLocation: Int
    val textureUnitLocation: Int
    /**
     * Box in divider-coordinate space as left, top, right, bottom, and its midpoint also splits
     * the pressed darkening: borders 0.4 and 0.6 give a midpoint of 0.5, so a left press darkens
     * fragments whose divider x is below 0.5 and a right press darkens those above it.
     */
    val dividerAlphaBordersLocation: Int
    /**
     * Declared as vec2, so it takes a two-float upload such as glUniform2f; when x is not 1.0 the
     * pressed branch is skipped entirely and y is ignored.
     */
    val pressedLocation: Int

    /**
     * Builds uMVPMatrix * translate(uMatrixOrigin) * scale(uMatrixSize) with GLSL column-major
     * indexing (matrix[column][row]). Only x and y are translated and scaled. With an identity
     * MVP, origin (5,7) and size (2,3), vertex (1,1,0,1) lands at (7,10).
     */
    private val vertexShaderSource = ("uniform mat4 uMVPMatrix;"

            + "uniform vec2 uMatrixOrigin;"
            + "uniform vec2 uMatrixSize;"

            + "attribute vec4 vPosition;"
            + "attribute vec2 a_Texture;"

            + "attribute vec2 a_TextureDivider;"

            + "varying vec2 v_Texture;"

            + "varying vec2 v_TextureDivider;"

            + "void main() {"
            // uMVPMatrix * translate(uMatrixOrigin) * scale(uMatrixSize), written out by hand:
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
            + "  v_TextureDivider = a_TextureDivider;"
            + "}")

    /**
     * Tints the texture by vColor. While pressed, it soft-lights with black everything on the
     * selected side of the divider box's midpoint. Soft light with black at opacity 0.5 gives
     * 0.5*base*base + 0.5*base, so 0.8 becomes 0.72. Inside the borders, the divider image is
     * taken from the same texture unit at v_TextureDivider. It is un-premultiplied, then soft-light
     * blended by its alpha. u_pressed is compared with exactly 1.0, so callers must pass 1.0, not
     * merely a nonzero value.
     */
    private val fragmentShaderSource : String = ("precision mediump float;"
            + "uniform vec4 vColor;"
            + "uniform float u_alpha;"

            + "uniform sampler2D u_TextureUnit;"	// The input texture.

            + "uniform vec4 u_dividerAlphaBorders;"	// { r = left, g = top, b = right, a = bottom }

            + "uniform vec2 u_pressed;"	// x: 1 = pressed; y: 1 = left half, otherwise right half

            + "varying vec2 v_Texture;"
            + "varying vec2 v_TextureDivider;"

            // Calling this: blendSoftLight(a, b)
            // a = background image
            // b = foreground image
            + "float blendSoftLight(float base, float blend) {"
            + "  return (blend<0.5)?(2.0*base*blend+base*base*(1.0-2.0*blend)):(sqrt(base)*(2.0*blend-1.0)+2.0*base*(1.0-blend));"
            + "}"

            + "vec3 blendSoftLight(vec3 base, vec3 blend) {"
            + "  return vec3(blendSoftLight(base.r,blend.r),blendSoftLight(base.g,blend.g),blendSoftLight(base.b,blend.b));"
            + "}"

            + "vec3 blendSoftLight(vec3 base, vec3 blend, float opacity) {"
            + "  return (blendSoftLight(base, blend) * opacity + base * (1.0 - opacity));"
            + "}"

            + "void main() {"
            + "  vec4 tex = texture2D(u_TextureUnit, v_Texture);"
            + "  vec4 result = tex * vColor;"

            + "  float halfWidth = (u_dividerAlphaBorders.b - u_dividerAlphaBorders.r) / 2.0;"
            + "  float leftDivider = u_dividerAlphaBorders.r;"
            + "  float rightDivider = u_dividerAlphaBorders.b;"
            + "  if (u_pressed.x == 1.0) {"
            + "    if (u_pressed.y == 1.0) {"
            + "      if (v_TextureDivider.x < leftDivider + halfWidth) {"
            + "        result = vec4(blendSoftLight(result.rgb, vec3(0.0), 0.5), result.a);"
            + "      }"
            + "    } else {"
            + "      if (v_TextureDivider.x > rightDivider - halfWidth) {"
            + "        result = vec4(blendSoftLight(result.rgb, vec3(0.0), 0.5), result.a);"
            + "      }"
            + "    }"
            + "  }"

            + "  if (v_TextureDivider.x >= leftDivider && v_TextureDivider.x <= rightDivider && "
            + "v_TextureDivider.y >= u_dividerAlphaBorders.g && v_TextureDivider.y <= u_dividerAlphaBorders.a) {"
            + "    vec4 texDivider = texture2D(u_TextureUnit, v_TextureDivider);"
            + "    texDivider = vec4(texDivider.rgb/texDivider.a, texDivider.a);"
            + "    if (texDivider.a > 0.0) {"
            + "      result = vec4(blendSoftLight(result.rgb, texDivider.rgb, texDivider.a), result.a);"
            + "    }"
            + "  }"

            + "  gl_FragColor = vec4(result.rgb, result.a * u_alpha);"
            + "}")

    /**
     * The shaders must be attached before linking, and locations are queried only after
     * glLinkProgram. GL returns -1 for any name that is absent or unused after linking.
     */
    init {

        // Both shader handles are needed before the program can attach them, so compilation runs
        // first.
        val vertexShader: Int = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource)
        val fragmentShader: Int =
            compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource)

        program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)

        // vPosition, a_Texture and a_TextureDivider are attributes and need glGetAttribLocation.
        // Every other name is a uniform.
        positionLocation = GLES20.glGetAttribLocation(program, "vPosition")
        mvpMatrixLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix")
        matrixOriginLocation = GLES20.glGetUniformLocation(program, "uMatrixOrigin")
        matrixSizeLocation = GLES20.glGetUniformLocation(program, "uMatrixSize")
        colorLocation = GLES20.glGetUniformLocation(program, "vColor")
        alphaLocation = GLES20.glGetUniformLocation(program, "u_alpha")
        textureLocation = GLES20.glGetAttribLocation(program, "a_Texture")
        // a_TextureDivider passes unchanged into v_TextureDivider, which drives both the pressed
        // split and the divider box test.
        textureDividerLocation = GLES20.glGetAttribLocation(program, "a_TextureDivider")
        // One sampler serves both lookups: v_Texture reads the button image and v_TextureDivider
        // reads the divider from the same texture.
        textureUnitLocation = GLES20.glGetUniformLocation(program, "u_TextureUnit")
        // Inside the box the divider is blended with soft light, using its alpha as opacity: base
        // 0.8 under a white divider pixel gives sqrt(0.8) ≈ 0.894, and at alpha 0.5 the result is
        // 0.5 × 0.894 + 0.5 × 0.8 ≈ 0.847.
        dividerAlphaBordersLocation = GLES20.glGetUniformLocation(program, "u_dividerAlphaBorders")
        pressedLocation = GLES20.glGetUniformLocation(program, "u_pressed")
    }

    /**
     * Creates, loads and compiles one shader of the given GLES20 type and returns its handle.
     */
    private fun compileShader (type: Int, code: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, code)
        GLES20.glCompileShader(shader)
        return shader
    }
}
