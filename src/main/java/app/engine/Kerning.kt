/*
 * Immutable value pairing a character code with a kerning amount; equality, hashing and toString
 * are all built from both fields, so two instances with equal fields act as one map key.
 */
package app.engine

/**
 * Two offsets are equal when both character and amount match. The hash for (65, -2) is 31×65 − 2 =
 * 2013.
 */
class Kerning(val character:Int, val amount:Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Kerning) return false
        if(character != other.character) return false
        if(amount != other.amount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = character
        result = 31 * result + amount
        return result
    }

    override fun toString(): String {
        return "Kerning(char=$character, amount=$amount)"
    }

}
