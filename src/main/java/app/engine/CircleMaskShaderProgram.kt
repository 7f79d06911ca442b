/*
 * Compiles and links a GLES20 program that places a shape through an MVP matrix plus a per-draw
 * origin and size, then fades its fragments out beyond a circle given in window pixels. All GL
 * work happens in init: both shaders are compiled, attached and linked, and then every attribute
 * and uniform location is read into a private field. Nothing is recompiled later, so one instance
 * holds one program handle for its whole life, and a handle stays -1 if linking dropped that name.
 */
package app.engine

import android.opengl.GLES20

/**
 * Draws geometry masked to a soft-edged circle. Build only on a thread with a current GL ES 2.0
 * context.
 */
class CircleMaskShaderProgram {
    /**
     * Holds 0 from its initializer until init, which runs later in the same construction, replaces
     * it with the glCreateProgram handle.
     */
    private var program = 0;
    /**
     * These location fields start at 0 and are overwritten in init; 0 is itself a valid location,
     * so the starting value cannot mark a handle as unset.
     */
    private var positionHandle = 0;
    private var colorHandle = 0;
    private var alphaHandle = 0;
    private var mvpMatrixHandle = 0;
    private var matrixOriginHandle = 0;
    private var matrixSizeHandle = 0;
    /**
     * originHandle, radiusHandle and scaleHandle feed the circle test in the fragment shader, not
     * the vertex transform: origin and radius are in window pixels, and scale sets the width of
     * the soft band in the d²/r measure.
     */
    private var originHandle = 0;
    private var radiusHandle = 0;
    private var scaleHandle = 0;
    /**
     * Computes uMVPMatrix * translate(uMatrixOrigin) * scale(uMatrixSize). The origin goes into
     * column 3, then columns 0 and 1 are scaled. A vertex (x, y) becomes origin + (x * size.x, y *
     * size.y) before the MVP. For example, origin (10, 20), size (50, 30) and vertex (1, 1) give
     * (60, 50).
     */
    private val vertexSource =
        "uniform mat4 uMVPMatrix;" +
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
     * u_origin is compared with gl_FragCoord, so it is in window pixels. Squared distance is
     * divided by u_radius. Alpha is 1 while d² <= r(r - u_scale) and 0 from d = r. For example, r
     * = 10 and u_scale = 2 give full alpha up to d ≈ 8.9 and none from 10.
     */
    private val fragmentSource =
        "precision mediump float;" +
            "uniform vec4 vColor;" +
            "uniform float u_alpha;" +
            "uniform vec2 u_origin;" +
            "uniform float u_radius;" +
            "uniform float u_scale;" +
            "float circle(in vec2 _st) {" +
            "  vec2 dist = _st - u_origin;" +
            "  return 1. - smoothstep(u_radius - u_scale, " +
            " u_radius, " +
            " dot(dist, dist) / u_radius);" +
            "}" +
            "void main() {" +
            "  gl_FragColor = vec4(vColor.rgb, vColor.a * circle(gl_FragCoord.xy) * u_alpha);" +
            "}"

    /**
     * Both shaders are compiled first because glAttachShader needs their handles, and both must be
     * attached before glLinkProgram.
     */
    init {
        val vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        val fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        // Locations are assigned at link time, so every query below must follow linking. A name
        // dropped as unused returns -1.
        GLES20.glLinkProgram(program)
        // vPosition is the only attribute here, so it alone is read with glGetAttribLocation; the
        // other eight names are uniforms.
        positionHandle = GLES20.glGetAttribLocation(program, "vPosition")
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix")
        matrixOriginHandle = GLES20.glGetUniformLocation(program, "uMatrixOrigin")
        matrixSizeHandle = GLES20.glGetUniformLocation(program, "uMatrixSize")
        colorHandle = GLES20.glGetUniformLocation(program, "vColor")
        alphaHandle = GLES20.glGetUniformLocation(program, "u_alpha")
        originHandle = GLES20.glGetUniformLocation(program, "u_origin")
        radiusHandle = GLES20.glGetUniformLocation(program, "u_radius")
        scaleHandle = GLES20.glGetUniformLocation(program, "u_scale")
    }
    /**
     * Creates a shader object of the given GLES20 type, gives it the source, compiles it and
     * returns the handle for init to attach.
     */
    private fun compileShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        return shader
    }
}
