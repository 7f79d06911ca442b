package app.ui

import app.engine.Color
import app.engine.DisplayContainer
import app.engine.DisplayObject
import app.engine.SpriteSheet
import app.engine.TextLabel

// Single-line text built from per-character glyph sprites with kerning; no word-wrapping.
class Label(parent: DisplayContainer?, x: Float, y: Float, text: String, font: SpriteSheet, fontScale: Int, fillColor: Color) : TextLabel(parent, x, y, text, font, fontScale, fillColor) {
    override fun onTextChanged() {
        // Code 32, the space glyph, stands in for missing characters; if the sheet lacks it, the
        // text is not rebuilt and the previous glyphs stay.
        val defaultCharacter = font.frames[32] ?: return
        val glyphs = mutableListOf<DisplayObject>()
        var previousX = 0f
        var previousCharacter: Char? = null
        for (c in text) {
            val atlasRegion = font.frames[c.code] ?: defaultCharacter
            var kerning = 0f
            if (previousCharacter != null) {
                // Kerning sits on the current glyph, keyed by the preceding character; if several
                // pairs match, the last wins.
                for (kerningPair in atlasRegion.kernings) {
                    if (kerningPair.character == previousCharacter.code) {
                        kerning = kerningPair.amount.toFloat()
                    }
                }
            }
            previousCharacter = c
            val glyph = SdfGlyphSprite(null, 0f, 0f, atlasRegion.texture.width * fontScale, atlasRegion.texture.height * fontScale, atlasRegion)
            glyph.x = previousX + (atlasRegion.fontSize + kerning) * fontScale + glyph.width * 0.5f
            glyph.y = atlasRegion.lineHeight * fontScale + glyph.height * 0.5f - font.height * fontScale * 0.5f - (font.height - font.depth) * fontScale * 0.5f
            glyph.fillColor = this.fillColor
            previousX = glyph.x + glyph.width * 0.5f + (atlasRegion.baseLine - (atlasRegion.texture.width + atlasRegion.fontSize)) * fontScale
            glyphs.add(glyph)
        }
        // After the loop previousX is the whole advance, so shifting by half centres the line on x
        // 0.
        for (glyph in glyphs) {
            glyph.x -= previousX * 0.5f
        }
        // Glyphs are built unparented and swapped in together.
        replaceChildren(glyphs)
    }
}
