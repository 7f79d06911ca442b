package app.engine

import android.content.Context
import k2.g_2
import java.nio.charset.Charset

/**
 * Glyph pages read from a JSON asset, keyed by their "a" code, with regions cut from one atlas.
 */
class SpriteSheet(
    context: Context,
    atlas: Texture,
    jsonFilename: String
) {
    val frames = mutableMapOf<Int, FontPage>()

    val depth: Int
    val height: Int
    val width: Int

    /**
     * Loads the atlas from a file before parsing.
     */
    constructor(context: Context, atlasFilename: String, jsonFilename: String): this(
        context = context,
        atlas = Texture(context, atlasFilename),
        jsonFilename = jsonFilename
    )

    init {
        // 1. Load the JSON file from assets
        val inputStream = context.assets.open(jsonFilename)
        // The whole asset is read in one call, sized by available().
        val buffer = ByteArray(inputStream.available())
        inputStream.read(buffer)
        inputStream.close()
        // The bytes are decoded as UTF-8.
        val jsonString = String(buffer, Charset.forName("UTF-8"))

        // 2. Parse the JSON
        val rootObj = g_2.d(jsonString).k()

        // --- Parse Header ---
        this.depth  = rootObj.u("a").h()
        this.height = rootObj.u("b").h()
        this.width  = rootObj.u("c").h()

        // --- Parse Entries (Glyphs) ---
        rootObj.v("d").forEach { g ->
            val obj = g.k()

            // If two entries share a code, the later one replaces the earlier.
            val featureCode = obj.u("a").h()
            val x          = obj.u("b").h()
            val y          = obj.u("c").h()
            val w          = obj.u("d").h()
            val h          = obj.u("e").h()

            // x, y, w and h come from keys "b" to "e" and are passed unchanged.
            val region = AtlasRegion(atlas, x, y, w, h)

            val fontsize    = obj.u("f").h()
            val lineHeight  = obj.u("g").h()
            val baseline    = obj.u("h").h()
            frames[featureCode] = FontPage(
                region      =   region,
                fontSize    =   fontsize,
                lineHeight  =   lineHeight,
                baseline    =   baseline,
            )
        }

        // --- Parse Kernings ---
        rootObj.v("e").forEach { k ->
            val obj = k.k()
            // A kerning is attached to the frame named by "b".
            val frame = frames[obj.u("b").h()]
            // Kernings whose frame is absent, or whose kernings list is null, are skipped without
            // error.
            if (frame != null)
            frame.kernings?.apply {
                add(
                    Kerning(
                        first   =   obj.u("a").h(),
                        amount  =   obj.u("c").h()
                    )
                )
            }
        }
    }
}
