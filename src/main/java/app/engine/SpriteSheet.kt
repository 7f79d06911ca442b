/*
 * SpriteSheet reads a JSON asset in init, so the sheet is fully filled once it is constructed.
 * Header fields a, b and c set base, lineHeight and size. Each entry of array d becomes an
 * AtlasFrame, keyed by its field a, holding a region cut from the atlas plus offsets and an
 * advance. Each entry of array e then adds a Kerning to the frame whose key equals its field b.
 */
package app.engine

import android.content.Context
import com.google.gson.JsonParser
import java.nio.charset.Charset

/**
 * Glyphs read from a JSON asset, keyed by their "a" code, with regions cut from one atlas.
 */
class SpriteSheet(
    context: Context,
    atlas: Texture,
    jsonFilename: String
) {
    val frames = mutableMapOf<Int, AtlasFrame>()

    val base: Int
    val lineHeight: Int
    val size: Int

    /**
     * This constructor loads the atlas Texture from atlasFilename before the primary constructor
     * parses the JSON.
     */
    constructor(context: Context, atlasFilename: String, jsonFilename: String): this(
        context = context,
        atlas = Texture(context, atlasFilename),
        jsonFilename = jsonFilename
    )

    init {
        // Load the JSON file from assets
        val inputStream = context.assets.open(jsonFilename)
        val buffer = ByteArray(inputStream.available())
        inputStream.read(buffer)
        inputStream.close()
        val jsonString = String(buffer, Charset.forName("UTF-8"))

        // Parse errors, and a missing key whose null get result is read with asInt, throw out of
        // the constructor.
        val rootObj = JsonParser.parseString(jsonString).asJsonObject

        this.base  = rootObj.get("a").asInt
        this.lineHeight = rootObj.get("b").asInt
        this.size  = rootObj.get("c").asInt

        rootObj.getAsJsonArray("d").forEach { g ->
            val obj = g.asJsonObject

            val charCode = obj.get("a").asInt
            val x          = obj.get("b").asInt
            val y          = obj.get("c").asInt
            val w          = obj.get("d").asInt
            val h          = obj.get("e").asInt

            val region = AtlasRegion(atlas, x, y, w, h)

            val xOffset     = obj.get("f").asInt
            val yOffset     = obj.get("g").asInt
            val xAdvance    = obj.get("h").asInt
            // If two entries share a char code, the later entry replaces the earlier one.
            frames[charCode] = AtlasFrame(
                region      =   region,
                xOffset     =   xOffset,
                yOffset     =   yOffset,
                xAdvance    =   xAdvance,
            )
        }

        // Kernings are read after every frame exists, so the order of entries in e does not
        // matter.
        rootObj.getAsJsonArray("e").forEach { k ->
            val obj = k.asJsonObject
            val frame = frames[obj.get("b").asInt]
            // Kernings whose frame is absent are skipped without error.
            if (frame != null)
            frame.kernings.apply {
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
