/*
 * Builds the two SpriteSheet fonts, each from a WebP image and a JSON asset; loadFonts must run
 * before either lateinit field is read.
 */
package app.ui

import android.content.Context
import app.engine.SpriteSheet

object FontManager {
    lateinit var font: SpriteSheet
    lateinit var fontTitle: SpriteSheet

    fun loadFonts(context: Context) {
        font = SpriteSheet(context, "font.webp", "font.json")
        fontTitle = SpriteSheet(context, "fonttitle.webp", "fonttitle.json")
    }
}
