package app.ui

import app.engine.Color
import app.engine.DisplayContainer
import app.engine.DisplayObject
import app.engine.SpriteSheet
import app.engine.TextLabel

// Single-line text built from per-character glyph sprites with kerning; no word-wrapping.
class Label(parent: DisplayContainer?, x: Float, y: Float, text: String, font: SpriteSheet, fontSize: Int, fillColor: Color) : TextLabel(parent, x, y, text, font, fontSize, fillColor) {
    override fun onTextChanged() {
        // Unknown characters use the frame at code 32. If the font lacks that frame, the method
        // returns early and the current children stay.
        val defaultCharacter = font.frames[32] ?: return
        val glyphs = mutableListOf<DisplayObject>()
        var previousX = 0f
        var previousCharacter: Char? = null
        for (c in text) {
            val frame = font.frames[c.code] ?: defaultCharacter
            var kerning = 0f
            if (previousCharacter != null) {
                // The kerning pair is stored on the current glyph and keyed by the previous
                // character. If several pairs match, the last one wins.
                for (kerningPair in frame.kernings) {
                    if (kerningPair.character == previousCharacter.code) {
                        kerning = kerningPair.amount.toFloat()
                    }
                }
            }
            previousCharacter = c
            val glyph = SdfGlyphSprite(null, 0f, 0f, frame.region.width * fontScale, frame.region.height * fontScale, frame)
            // Glyph positions are centres, so half the width is added to the pen position plus the
            // scaled offset and kerning.
            glyph.x = previousX + (frame.xOffset + kerning) * fontScale + glyph.width * 0.5f
            glyph.y = frame.yOffset * fontScale + glyph.height * 0.5f - font.lineHeight * fontScale * 0.5f - (font.lineHeight - font.base) * fontScale * 0.5f
            glyph.fillColor = this.fillColor
            // This works out to the old pen plus (xAdvance + kerning) * fontScale. For example,
            // xAdvance 10, kerning -1 and scale 0.5 advance the pen by 4.5.
            previousX = glyph.x + glyph.width * 0.5f + (frame.xAdvance - (frame.region.width + frame.xOffset)) * fontScale
            glyphs.add(glyph)
        }
        // After the loop previousX is the line's total advance, so shifting by half centres the
        // text on x = 0.
        for (glyph in glyphs) {
            glyph.x -= previousX * 0.5f
        }
        replaceChildren(glyphs)
    }
}
