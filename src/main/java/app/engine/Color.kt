/*
 * Holds an RGBA color as 0–255 integer channels plus a float alpha, precomputes each channel
 * divided by 255 for rendering, and compares and hashes by the four raw values.
 */
package app.engine

class Color(
    private val red: Int = 255,
    private val green: Int = 255,
    private val blue: Int = 255,
    private val alpha: Float = 1F
) {
    /**
     * No clamping is done: 128 gives about 0.502, and 300 would give about 1.18.
     */
    private val redNormalized = red / 255F
    private val greenNormalized = green / 255F
    private val blueNormalized = blue / 255F


    fun getAlpha(): Float {
        return this.alpha
    }

    fun getBlueNormalized(): Float {
        return this.blueNormalized
    }

    fun getGreenNormalized(): Float {
        return this.greenNormalized
    }

    fun getRedNormalized(): Float {
        return this.redNormalized
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Color) return false

        if (red != other.red) return false
        if (green != other.green) return false
        if (blue != other.blue) return false
        if (alpha != other.alpha) return false
        return true
    }

    /**
     * Standard 31-multiplier combination of the channels; alpha enters through its raw IEEE bit
     * pattern.
     */
    override fun hashCode(): Int {
        var result = red
        result = 31 * result + green
        result = 31 * result + blue
        result = 31 * result + alpha.toBits()
        return result
    }

    override fun toString(): String {
        return "Color(red=$red, green=$green, blue=$blue, alpha=$alpha)"
    }
}
