/*
 * Builds a GLES 2.0 shader program that draws multi-channel signed distance field glyphs with a
 * soft shadow, and records where its inputs live. The constructor compiles both shader sources,
 * links them, and looks up each attribute and uniform location once. The getters hand the program
 * handle and these locations to drawing code, which binds the program and fills the inputs before
 * each draw. Because construction issues GL calls, an instance can only be made on a thread with a
 * current GL context.
 */
package app.ui

import android.opengl.GLES20

class MsdfProgram {
    /**
     * Program handle, 0 until init links it.
     */
    private var glProgram: Int = 0

    /**
     * GL returns −1 for any name that is not active in the linked program, and GL ignores uniform
     * calls made at location −1.
     */
    private var aPositionLocation = 0 // positionHandle
    private var vColorLoc = 0 // colorHandle
    private var uAlphaLocation = 0
    private var uMVPMatrixLocation = 0 // vPMatrixHandle
    private var uMatrixOriginLocation = 0
    private var uMatrixSizeLocation = 0
    private var aTextureLocation = 0
    private var uTextureUnitLocation = 0
    private var uAlphaBordersLocation = 0
    private var uTextureSizeLocation = 0
    private var uObjectSizeLocation = 0
    private var uShadowSizeLocation = 0

    // Moves uMVPMatrix to uMatrixOrigin and scales its x and y columns by uMatrixSize
    private val vertexShaderSource = "uniform mat4 uMVPMatrix;uniform vec2 uMatrixOrigin;uniform vec2 uMatrixSize;attribute vec4 vPosition;attribute vec2 a_Texture;varying vec2 v_Texture;void main() {  mat4 matrix = mat4(0);  matrix[0][0] = uMVPMatrix[0][0];  matrix[0][1] = uMVPMatrix[0][1];  matrix[0][2] = uMVPMatrix[0][2];  matrix[0][3] = uMVPMatrix[0][3];  matrix[1][0] = uMVPMatrix[1][0];  matrix[1][1] = uMVPMatrix[1][1];  matrix[1][2] = uMVPMatrix[1][2];  matrix[1][3] = uMVPMatrix[1][3];  matrix[2][0] = uMVPMatrix[2][0];  matrix[2][1] = uMVPMatrix[2][1];  matrix[2][2] = uMVPMatrix[2][2];  matrix[2][3] = uMVPMatrix[2][3];  matrix[3][0] = uMVPMatrix[3][0] + uMVPMatrix[0][0] * uMatrixOrigin[0] + uMVPMatrix[1][0] * uMatrixOrigin[1];  matrix[3][1] = uMVPMatrix[3][1] + uMVPMatrix[0][1] * uMatrixOrigin[0] + uMVPMatrix[1][1] * uMatrixOrigin[1];  matrix[3][2] = uMVPMatrix[3][2] + uMVPMatrix[0][2] * uMatrixOrigin[0] + uMVPMatrix[1][2] * uMatrixOrigin[1];  matrix[3][3] = uMVPMatrix[3][3] + uMVPMatrix[0][3] * uMatrixOrigin[0] + uMVPMatrix[1][3] * uMatrixOrigin[1];  matrix[0][0] = matrix[0][0] * uMatrixSize[0];  matrix[0][1] = matrix[0][1] * uMatrixSize[0];  matrix[0][2] = matrix[0][2] * uMatrixSize[0];  matrix[0][3] = matrix[0][3] * uMatrixSize[0];  matrix[1][0] = matrix[1][0] * uMatrixSize[1];  matrix[1][1] = matrix[1][1] * uMatrixSize[1];  matrix[1][2] = matrix[1][2] * uMatrixSize[1];  matrix[1][3] = matrix[1][3] * uMatrixSize[1];  gl_Position = matrix * vPosition;  v_Texture = a_Texture;}"

    // Multi-channel signed distance field text with a shadow offset by u_ShadowSize
    private val fragmentShaderSource = "precision mediump float;uniform vec4 vColor;uniform float u_alpha;uniform sampler2D u_TextureUnit;uniform vec4 u_alphaBorders;uniform vec2 u_TextureSize;uniform vec2 u_ObjectSize;uniform vec2 u_ShadowSize;varying vec2 v_Texture;float median(float r, float g, float b) {  return max(min(r, g), min(max(r, g), b));}float sampleCoordinate(vec2 p){  return p.x;}float msdf(vec2 myTexture, vec2 msdfUnit) {  vec3 sample = texture2D(u_TextureUnit, myTexture).rgb;  float sigDist = median(sample.r, sample.g, sample.b) - 0.5;  vec2 pixel_step = vec2(1.0/u_ObjectSize.x, 1.0/u_ObjectSize.y);  float current = sampleCoordinate(myTexture);  float dfdx = sampleCoordinate(myTexture + pixel_step.x) - current;  float dfdy = sampleCoordinate(myTexture + pixel_step.y) - current;  float fwidth = abs(dfdx) + abs(dfdy);  sigDist *= dot(msdfUnit, vec2(0.5/fwidth));  return clamp(sigDist + 0.5, 0.0, 1.0);}void main() {  float pxRange = 4.0;  vec2 msdfUnit = pxRange/u_TextureSize;  float opacity = msdf(v_Texture, msdfUnit);  float shadowOpacity = msdf(vec2(v_Texture.x - u_ShadowSize.x, v_Texture.y - u_ShadowSize.y), msdfUnit) * 0.5;  vec4 color = vec4(vColor.rgb, opacity * vColor.a * u_alpha);  if (opacity > 0.0 && shadowOpacity < 0.5) {    color.a = min(color.a + color.a * (1.0 - shadowOpacity) * 0.5, 1.0);  }  if (opacity < 1.0 && shadowOpacity > 0.0) {    color = vec4(min(color.rgb + vec3(1.0, 1.0, 1.0), vec3(1.0)) * shadowOpacity + color.rgb * (1.0 - shadowOpacity), min(color.a + shadowOpacity * u_alpha, 1.0));  }  color = vec4(color.rgb/color.a, color.a);  gl_FragColor = color;}"

    init {
        // The vertex shader sets the matrix translation to uMVPMatrix·(origin, 0, 1) and scales
        // its first two columns by uMatrixSize. A vertex (x, y) therefore lands at uMVPMatrix
        // applied to origin + size·(x, y). For example, origin (10, 20), size (100, 50) and vertex
        // (1, 1) give uMVPMatrix·(110, 70, 0, 1).
        val vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource)
        // The fragment shader takes the median of the sampled rgb minus 0.5 as the signed
        // distance. It scales this by msdfUnit (4 / u_TextureSize) and by 0.5 over a width
        // estimated from steps of 1/u_ObjectSize, then clamps distance + 0.5 into 0..1 as opacity.
        // A second sample, shifted by −u_ShadowSize and halved, raises alpha and blends toward
        // white at glyph edges. Finally, rgb is divided by alpha.
        val fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource)
        glProgram = GLES20.glCreateProgram()
        GLES20.glAttachShader(glProgram, vertexShader)
        GLES20.glAttachShader(glProgram, fragmentShader)
        // Linking must follow attaching both shaders, and locations are only valid after the link,
        // so every lookup comes after it.
        GLES20.glLinkProgram(glProgram)
        // Each lookup uses the exact variable name in the shader strings, so renaming a shader
        // variable means changing the matching string here too.
        aPositionLocation = GLES20.glGetAttribLocation(glProgram, "vPosition")
        uMVPMatrixLocation = GLES20.glGetUniformLocation(glProgram, "uMVPMatrix")
        uMatrixOriginLocation = GLES20.glGetUniformLocation(glProgram, "uMatrixOrigin")
        uMatrixSizeLocation = GLES20.glGetUniformLocation(glProgram, "uMatrixSize")
        vColorLoc = GLES20.glGetUniformLocation(glProgram, "vColor")
        uAlphaLocation = GLES20.glGetUniformLocation(glProgram, "u_alpha")
        aTextureLocation = GLES20.glGetAttribLocation(glProgram, "a_Texture")
        uTextureUnitLocation = GLES20.glGetUniformLocation(glProgram, "u_TextureUnit")
        uAlphaBordersLocation = GLES20.glGetUniformLocation(glProgram, "u_alphaBorders")
        uTextureSizeLocation = GLES20.glGetUniformLocation(glProgram, "u_TextureSize")
        uObjectSizeLocation = GLES20.glGetUniformLocation(glProgram, "u_ObjectSize")
        uShadowSizeLocation = GLES20.glGetUniformLocation(glProgram, "u_ShadowSize")
    }

    /**
     * Creates a shader object of the given type, loads and compiles source into it, and returns
     * its handle for init to attach.
     */
    private fun compileShader(type: Int, source: String?): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        return shader
    }

    fun getAlphaBordersLocation(): Int {
        return uAlphaBordersLocation
    }

    fun getAlphaLocation(): Int {
        return uAlphaLocation
    }

    fun getColorLocation(): Int {
        return vColorLoc
    }

    fun getMvpMatrixLocation(): Int {
        return uMVPMatrixLocation
    }

    fun getMatrixOriginLocation(): Int {
        return uMatrixOriginLocation
    }

    fun getMatrixSizeLocation(): Int {
        return uMatrixSizeLocation
    }

    fun getObjectSizeLocation(): Int {
        return uObjectSizeLocation
    }

    fun getPositionLocation(): Int {
        return aPositionLocation
    }

    /**
     * Callers must pass this to glUseProgram before setting uniforms at these locations, because
     * glUniform calls apply to the program currently in use.
     */
    fun getProgram(): Int {
        return glProgram
    }

    fun getShadowSizeLocation(): Int {
        return uShadowSizeLocation
    }

    fun getTextureLocation(): Int {
        return aTextureLocation
    }

    fun getTextureSizeLocation(): Int {
        return uTextureSizeLocation
    }

    fun getTextureUnitLocation(): Int {
        return uTextureUnitLocation
    }
}
