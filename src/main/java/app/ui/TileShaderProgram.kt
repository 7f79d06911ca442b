/*
 * Holds one linked GL program, built in init from three GLSL strings. The first holds soft-light
 * helpers that are spliced into the fragment source. The vertex shader folds an origin offset and
 * a size scale into the MVP matrix. The fragment shader tints one texture sample and soft-light
 * blends up to two more from the same unit. After linking, init looks up every attribute and
 * uniform by name and stores the result, and the getters hand these ints out unchanged. The class
 * never sets a uniform or attribute itself, so each draw must call glUseProgram(program) and
 * supply all inputs through these locations.
 */
package app.ui

import android.opengl.GLES20

/**
 * Compiles and links the sprite shaders once and keeps their attribute and uniform locations.
 * Construction issues GL calls, so it needs a current GL context on the calling thread.
 */
class TileShaderProgram {

    // Handle to the linked shader program.
    var program = 0
        /**
         * Readable by callers but assigned only in init, so the id never changes after
         * construction.
         */
        private set

    // Handles to the shader attributes and uniforms.
    private var positionAttrib = 0
    private var colorUniform = 0
    private var alphaUniform = 0
    private var matrixUniform = 0
    private var originUniform = 0
    private var sizeUniform = 0
    private var textureAttrib = 0
    private var textureBorderAttrib = 0
    private var textureCircleAttrib = 0
    private var textureUnitUniform = 0
    private var alphaBordersUniform = 0
    private var textureAlphaBordersUniform = 0
    private var horizontalSlicesUniform = 0
    private var verticalSlicesUniform = 0
    private var verticesUniform = 0
    private var isNumberUniform = 0

    /**
     * The vertex shader computes uMVPMatrix * translate(uMatrixOrigin) * scale(uMatrixSize) on the
     * GPU, so vPosition is in unit coordinates. With origin (10, 20) and size (50, 50), vertex (1,
     * 1) lands where uMVPMatrix puts (60, 70). In soft light, both branches return the base
     * unchanged at blend 0.5 (base 0.25 stays 0.25). Blend 0 gives base squared, blend 1 gives
     * sqrt(base), and the opacity form mixes linearly with the base.
     */
    init {
        // Soft-light blend functions used by the fragment shader
        val blendSoftLightShader = "float blendSoftLight(float base, float blend) {" +
            "  return (blend<0.5)?(2.0*base*blend+base*base*(1.0-2.0*blend)):(sqrt(base)*(2.0*blend-1.0)+2.0*base*(1.0-blend));" +
        "}" +
        "vec3 blendSoftLight(vec3 base, vec3 blend) {" +                       
            "  return vec3(blendSoftLight(base.r,blend.r),blendSoftLight(base.g,blend.g),blendSoftLight(base.b,blend.b));" +   
        "}" +
        "vec3 blendSoftLight(vec3 base, vec3 blend, float opacity) {" +                            
            "  return (blendSoftLight(base, blend) * opacity + base * (1.0 - opacity));" +   
        "}"
        
        // Vertex shader
        val vertexShader = "" +
            "uniform mat4 uMVPMatrix;" +
            "uniform vec2 uMatrixOrigin;" +
            "uniform vec2 uMatrixSize;" +
            "attribute vec4 vPosition;" +
            "attribute vec2 a_Texture;" +
            "attribute vec2 a_TextureBorder;" +
            "attribute vec2 a_TextureCircle;" +
            "varying vec2 v_Texture;" +
            "varying vec2 v_TextureBorder;" +
            "varying vec2 v_TextureCircle;" +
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
            "  v_TextureBorder = a_TextureBorder;" +
            "  v_TextureCircle = a_TextureCircle;" +
            "}"

        // Fragment shader
        val orangeFragmentShader = "" +
            "precision mediump float;" +
            "uniform vec4 vColor;" +
            "uniform float u_alpha;" +
            "uniform sampler2D u_TextureUnit;" +
            "uniform vec4 u_alphaBorders;" +
            "uniform vec4 u_textureAlphaBorders;" +
            "uniform vec3 u_horizontalSlices;" +
            "uniform vec3 u_verticalSlices;" +
            "uniform vec4 u_vertices;" +
            "uniform int u_isNumber;" +
            "varying vec2 v_Texture;" +
            "varying vec2 v_TextureBorder;" +
            "varying vec2 v_TextureCircle;" +
            "$blendSoftLightShader" +
            "void main() {" +
            "    float x = v_Texture.x;" + 
            "    if (x > u_textureAlphaBorders.b) {" + 
            "      x -= u_textureAlphaBorders.b - u_textureAlphaBorders.r;" + 
            "    }" + 
            "    float y = v_Texture.y;" + 
            "    if (y > u_textureAlphaBorders.a) {" + 
            "      y -= u_textureAlphaBorders.a - u_textureAlphaBorders.g;" + 
            "    }" + 
            "  vec4 tex = texture2D(u_TextureUnit, vec2(x, y));" +
            "  vec4 result = tex * vColor;" +
            "  float xBorder = v_TextureBorder.x;" +
            "  if (xBorder >= u_vertices.b - u_horizontalSlices.z) {" + 
            "    xBorder = u_vertices.r + u_horizontalSlices.x + u_horizontalSlices.y + v_TextureBorder.x - (u_vertices.b - u_horizontalSlices.z);" + 
            "  } else if (xBorder >= u_vertices.r + u_horizontalSlices.x) {" + 
            "    float width = v_TextureBorder.x - u_vertices.r - u_horizontalSlices.x;" + 
            "    xBorder = u_vertices.r + u_horizontalSlices.x + (width - floor(width / u_horizontalSlices.y) * u_horizontalSlices.y);" + 
            "  }" + 
            "  float yBorder = v_TextureBorder.y;" +
            "  if (yBorder >= u_vertices.a - u_verticalSlices.z) {" + 
            "    yBorder = u_vertices.g + u_verticalSlices.x + u_verticalSlices.y + v_TextureBorder.y - (u_vertices.a - u_verticalSlices.z);" + 
            "  } else if (yBorder >= u_vertices.g + u_verticalSlices.x) {" + 
            "    float height = v_TextureBorder.y - u_vertices.g - u_verticalSlices.x;" + 
            "    yBorder = u_vertices.g + u_verticalSlices.x + (height - floor(height / u_verticalSlices.y) * u_verticalSlices.y);" + 
            "  }" + 
            "  vec4 texBorder = texture2D(u_TextureUnit, vec2(xBorder, yBorder));" + 
            "  texBorder = vec4(texBorder.rgb/texBorder.a, texBorder.a);" + 
            "  if (texBorder.a > 0.0) {" + 
            "    result = vec4(blendSoftLight(result.rgb, texBorder.rgb, texBorder.a), result.a);" + 
            "  }" + 
            "  if (u_isNumber == 1) {" + 
            "    if (v_TextureCircle.x >= u_alphaBorders.r && v_TextureCircle.x <= u_alphaBorders.b && v_TextureCircle.y >= u_alphaBorders.g && v_TextureCircle.y <= u_alphaBorders.a) {" +
            "      vec4 texCircle = texture2D(u_TextureUnit, v_TextureCircle);" +
            "      texCircle = vec4(texCircle.rgb/texCircle.a, texCircle.a);" + 
            "      if (texCircle.a > 0.0) {" + 
            "        result = vec4(blendSoftLight(result.rgb, texCircle.rgb, texCircle.a), result.a);" + 
            "      }" + 
            "    }" + 
            "  }" + 
            "  gl_FragColor = vec4(result.rgb, result.a * u_alpha);" +
            "}"

        // Compile both shaders and link them into a program.
        val vertexShaderHandle = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER)
        // The fragment shader samples one texture unit three times. The main sample is tinted by
        // vColor. Its coordinates past the right or bottom edge of u_textureAlphaBorders are
        // pulled back by that region's width or height. The border sample tiles a_TextureBorder as
        // a nine-slice inside u_vertices: the left part is kept, the middle wraps modulo the
        // center slice, and the right part follows one center tile. Overlay colors are divided by
        // alpha, and an overlay with alpha 0 is ignored. The circle overlay applies only when
        // u_isNumber is 1 and its coordinate lies inside u_alphaBorders. The final alpha is
        // multiplied by u_alpha.
        GLES20.glShaderSource(vertexShaderHandle, vertexShader)
        // In the vertex shader, uMatrixSize scales only matrix columns 0 and 1, and uMatrixOrigin
        // shifts only column 3, so vPosition.z passes through uMVPMatrix unscaled and the origin
        // is not multiplied by the size.
        GLES20.glCompileShader(vertexShaderHandle)
        // Overlay divide example: a border texel with rgb 0.25 and alpha 0.5 becomes rgb 0.5
        // before blending at opacity 0.5, so the soft-light result is mixed half and half with the
        // tinted base, and result.a is kept from the main sample.
        val fragmentShaderHandle = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER)
        // Main-sample wrap with u_textureAlphaBorders (0.2, 0.3, 0.6, 0.7): x = 0.75 exceeds 0.6
        // and moves back by 0.4 to 0.35, while y = 0.5 is left alone; coordinates at or below the
        // right and bottom bounds are never changed.
        GLES20.glShaderSource(fragmentShaderHandle, orangeFragmentShader)
        // Nine-slice example with u_vertices.r = 0, u_vertices.b = 100 and u_horizontalSlices (10,
        // 20, 10): x = 5 stays 5. For x = 55 the width is 45, and 45 mod 20 = 5, giving 15. x = 95
        // is past 90 and maps to 0 + 10 + 20 + 95 − 90 = 35. The vertical axis works the same way
        // with g, a and u_verticalSlices.
        GLES20.glCompileShader(fragmentShaderHandle)

        // glLinkProgram resolves both shaders into this program; the varyings v_Texture,
        // v_TextureBorder and v_TextureCircle must match in name and type across the two sources
        // for the link to succeed.
        program = GLES20.glCreateProgram()
        // Both shaders must be attached before glLinkProgram runs; the order of the two attach
        // calls does not matter.
        GLES20.glAttachShader(program, vertexShaderHandle)
        GLES20.glAttachShader(program, fragmentShaderHandle)
        // Locations exist only after a successful link, so the lookups follow it. A name the
        // linker drops or never sees gives -1, and glUniform calls on -1 are silently ignored.
        GLES20.glLinkProgram(program)

        // Look up attribute and uniform locations.
        positionAttrib = GLES20.glGetAttribLocation(program, "vPosition")
        
        // TexturedSprite passes these three to its base class as mvpMatrixHandle,
        // matrixOriginHandle and matrixSizeHandle.
        matrixUniform = GLES20.glGetUniformLocation(program, "uMVPMatrix")
        // uMatrixOrigin is added to the translation column and uMatrixSize scales the x and y
        // columns; both are vec2, so callers set them with glUniform2f.
        originUniform = GLES20.glGetUniformLocation(program, "uMatrixOrigin")
        sizeUniform = GLES20.glGetUniformLocation(program, "uMatrixSize")

        // vColor tints only the main sample; the overlays are blended onto that tinted colour
        // afterwards.
        colorUniform = GLES20.glGetUniformLocation(program, "vColor")
        alphaUniform = GLES20.glGetUniformLocation(program, "u_alpha")
        
        // No glBindAttribLocation precedes the link, so the linker picks these attribute
        // locations, and callers must read them from the getters rather than assume fixed numbers.
        textureAttrib = GLES20.glGetAttribLocation(program, "a_Texture")
        textureBorderAttrib = GLES20.glGetAttribLocation(program, "a_TextureBorder")
        textureCircleAttrib = GLES20.glGetAttribLocation(program, "a_TextureCircle")
        // All three texture2D reads in the fragment shader use this sampler, so the main image,
        // border and circle must all lie in the texture bound to this unit.
        textureUnitUniform = GLES20.glGetUniformLocation(program, "u_TextureUnit")
        // Bounds (r, g, b, a) = min x, min y, max x, max y for the circle coordinate, inclusive at
        // both ends.
        alphaBordersUniform = GLES20.glGetUniformLocation(program, "u_alphaBorders")
        textureAlphaBordersUniform = GLES20.glGetUniformLocation(program, "u_textureAlphaBorders")
        // x, y and z act as the left, repeating and right slice widths, in a_TextureBorder's
        // units.
        horizontalSlicesUniform = GLES20.glGetUniformLocation(program, "u_horizontalSlices")
        verticalSlicesUniform = GLES20.glGetUniformLocation(program, "u_verticalSlices")
        // Edges of the nine-slice area: r and b bound the horizontal test, and g and a bound the
        // vertical one.
        verticesUniform = GLES20.glGetUniformLocation(program, "u_vertices")
        // u_isNumber is an int uniform and must be set with glUniform1i.
        isNumberUniform = GLES20.glGetUniformLocation(program, "u_isNumber")
        
    }

    /**
     * The getters only return stored ints and make no GL call, so they need no current context.
     */
    fun getAlphaBordersLocation(): Int {
        return alphaBordersUniform
    }

    fun getAlphaLocation(): Int {
        return alphaUniform
    }

    fun getColorLocation(): Int {
        return colorUniform
    }

    fun getHorizontalSlicesLocation(): Int {
        return horizontalSlicesUniform
    }

    /**
     * getMatrixLocation, getOriginLocation and getSizeLocation return the uMVPMatrix,
     * uMatrixOrigin and uMatrixSize locations.
     */
    fun getMatrixLocation(): Int {
        return matrixUniform
    }

    fun getOriginLocation(): Int {
        return originUniform
    }

    fun getSizeLocation(): Int {
        return sizeUniform
    }

    fun getPositionLocation(): Int {
        return positionAttrib
    }

    fun getTextureAlphaBordersLocation(): Int {
        return textureAlphaBordersUniform
    }

    fun getTextureBorderLocation(): Int {
        return textureBorderAttrib
    }

    fun getTextureCircleLocation(): Int {
        return textureCircleAttrib
    }

    fun getTextureLocation(): Int {
        return textureAttrib
    }

    fun getTextureUnitLocation(): Int {
        return textureUnitUniform
    }

    fun getVerticalSlicesLocation(): Int {
        return verticalSlicesUniform
    }

    fun getVerticesLocation(): Int {
        return verticesUniform
    }

    /**
     * Only the int value exactly 1 enables the circle overlay; 0 or any other value skips it.
     */
    fun getIsNumberLocation(): Int {
        return isNumberUniform
    }

}
