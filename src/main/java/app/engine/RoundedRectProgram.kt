/*
 * Builds the GLSL program that fills a rounded rectangle with an optional border, and looks up its
 * attribute and uniform locations once in the constructor. The vertex shader places a unit quad;
 * the fragment shader cuts out the rounded shape per pixel in window coordinates. Construction
 * needs a current GL context, since it compiles, links and queries the program immediately.
 */
package app.engine

import android.opengl.GLES20

class RoundedRectProgram {
    private var program = 0

    private var positionLocation = 0

    private var mvpMatrixLocation = 0

    private var matrixOriginLocation = 0

    private var matrixSizeLocation = 0

    private var colorLocation = 0

    private var alphaLocation = 0

    private var originLocation = 0

    private var sizeLocation = 0

    private var cornerLocation = 0

    private var borderLocation = 0

    private var borderColorLocation = 0

    /**
     * Builds the final matrix from uMVPMatrix: the translation column gains the MVP applied to
     * uMatrixOrigin, then the x and y columns are scaled by uMatrixSize, so the quad is moved to
     * the origin and stretched to the size before projection.
     */
    private val vertexShaderSource =
        "uniform mat4 uMVPMatrix;uniform vec2 uMatrixOrigin;uniform vec2 uMatrixSize;attribute vec4 vPosition;void main() {  mat4 matrix = mat4(0);  matrix[0][0] = uMVPMatrix[0][0];  matrix[0][1] = uMVPMatrix[0][1];  matrix[0][2] = uMVPMatrix[0][2];  matrix[0][3] = uMVPMatrix[0][3];  matrix[1][0] = uMVPMatrix[1][0];  matrix[1][1] = uMVPMatrix[1][1];  matrix[1][2] = uMVPMatrix[1][2];  matrix[1][3] = uMVPMatrix[1][3];  matrix[2][0] = uMVPMatrix[2][0];  matrix[2][1] = uMVPMatrix[2][1];  matrix[2][2] = uMVPMatrix[2][2];  matrix[2][3] = uMVPMatrix[2][3];  matrix[3][0] = uMVPMatrix[3][0] + uMVPMatrix[0][0] * uMatrixOrigin[0] + uMVPMatrix[1][0] * uMatrixOrigin[1];  matrix[3][1] = uMVPMatrix[3][1] + uMVPMatrix[0][1] * uMatrixOrigin[0] + uMVPMatrix[1][1] * uMatrixOrigin[1];  matrix[3][2] = uMVPMatrix[3][2] + uMVPMatrix[0][2] * uMatrixOrigin[0] + uMVPMatrix[1][2] * uMatrixOrigin[1];  matrix[3][3] = uMVPMatrix[3][3] + uMVPMatrix[0][3] * uMatrixOrigin[0] + uMVPMatrix[1][3] * uMatrixOrigin[1];  matrix[0][0] = matrix[0][0] * uMatrixSize[0];  matrix[0][1] = matrix[0][1] * uMatrixSize[0];  matrix[0][2] = matrix[0][2] * uMatrixSize[0];  matrix[0][3] = matrix[0][3] * uMatrixSize[0];  matrix[1][0] = matrix[1][0] * uMatrixSize[1];  matrix[1][1] = matrix[1][1] * uMatrixSize[1];  matrix[1][2] = matrix[1][2] * uMatrixSize[1];  matrix[1][3] = matrix[1][3] * uMatrixSize[1];  gl_Position = matrix * vPosition;}"

    /**
     * u_origin is the shape's center in window pixels, since dist comes from gl_FragCoord and is
     * tested symmetrically with abs. roundedRect gives 1 inside and 0 outside with a one-pixel
     * smoothstep edge: for size 100x40 and corner 10 the inner box has half extents 40 and 10; a
     * pixel at offset (45,15) is 7.07 from it, inside, while (50,20) is 14.1 away, outside. The
     * border is the outer shape minus the inner one, which is shrunk by 2*u_border+1 pixels
     * (border 2 gives 5) with its corner reduced by u_border.
     */
    private val fragmentShaderSource =
        "precision mediump float;uniform vec4 vColor;uniform float u_alpha;uniform vec2 u_origin;uniform vec2 u_size;uniform float u_corner;uniform float u_border;uniform vec4 u_borderColor;float roundedRect(in vec2 dist, in vec2 size, in float corner) {  vec2 resultSize = size * 0.5 - vec2(corner);  float d = length(max(abs(dist) - resultSize, 0.0));  return 1.0 - smoothstep(corner - 1.0, corner, d);}void main() {  vec2 dist = vec2(gl_FragCoord.x, gl_FragCoord.y) - vec2(u_origin.x, u_origin.y);  float borderSize = u_border * 2.0;  if (borderSize > 0.0) {    borderSize = borderSize + 1.0;  }  float background = roundedRect(dist, u_size - vec2(borderSize), u_corner - u_border);  float border = roundedRect(dist, u_size, u_corner);  gl_FragColor = vec4(vColor.rgb * background + u_borderColor.rgb * (border - background), (background * vColor.a + (border - background) * u_borderColor.a) * u_alpha);}"

    init {
        val vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource)
        val fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource)
        program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)
        positionLocation = GLES20.glGetAttribLocation(program, "vPosition")
        mvpMatrixLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix")
        matrixOriginLocation = GLES20.glGetUniformLocation(program, "uMatrixOrigin")
        matrixSizeLocation = GLES20.glGetUniformLocation(program, "uMatrixSize")
        colorLocation = GLES20.glGetUniformLocation(program, "vColor")
        alphaLocation = GLES20.glGetUniformLocation(program, "u_alpha")
        originLocation = GLES20.glGetUniformLocation(program, "u_origin")
        sizeLocation = GLES20.glGetUniformLocation(program, "u_size")
        cornerLocation = GLES20.glGetUniformLocation(program, "u_corner")
        borderLocation = GLES20.glGetUniformLocation(program, "u_border")
        borderColorLocation = GLES20.glGetUniformLocation(program, "u_borderColor")
    }


    private fun compileShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        return shader
    }
}
