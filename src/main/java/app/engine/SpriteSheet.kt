package app.engine

import android.content.Context
import com.google.gson.JsonParser
import java.nio.charset.Charset

/**
 * Glyph pages read from a JSON asset, keyed by their "a" code, with regions cut from one atlas.
 */
class SpriteSheet(
    context: Context,
    atlas: Texture,
    jsonFilename: String
) {
    val frames = mutableMapOf<Int, AtlasFrame>()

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
        val rootObj = JsonParser.parseString(jsonString).asJsonObject

        // --- Parse Header ---
        this.depth  = rootObj.get("a").asInt
        this.height = rootObj.get("b").asInt
        this.width  = rootObj.get("c").asInt

        // --- Parse Entries (Glyphs) ---
        rootObj.getAsJsonArray("d").forEach { g ->
            val obj = g.asJsonObject

            // If two entries share a code, the later one replaces the earlier.
            val featureCode = obj.get("a").asInt
            val x          = obj.get("b").asInt
            val y          = obj.get("c").asInt
            val w          = obj.get("d").asInt
            val h          = obj.get("e").asInt

            // x, y, w and h come from keys "b" to "e" and are passed unchanged.
            val region = AtlasRegion(atlas, x, y, w, h)

            val fontsize    = obj.get("f").asInt
            val lineHeight  = obj.get("g").asInt
            val baseline    = obj.get("h").asInt
            frames[featureCode] = AtlasFrame(
                region      =   region,
                fontSize    =   fontsize,
                lineHeight  =   lineHeight,
                baseline    =   baseline,
            )
        }

        // --- Parse Kernings ---
        rootObj.getAsJsonArray("e").forEach { k ->
            val obj = k.asJsonObject
            // A kerning is attached to the frame named by "b".
            val frame = frames[obj.get("b").asInt]
            // Kernings whose frame is absent, or whose kernings list is null, are skipped without
            // error.
            if (frame != null)
            frame.kernings?.apply {
                add(
                    Kerning(
                        character   =   obj.get("a").asInt,
                        amount  =   obj.get("c").asInt
                    )
                )
            }
        }
    }
}
