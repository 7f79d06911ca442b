/*
 * Holds an atlas region with its drawing offsets, advance and kerning list.
 */
package app.engine

class AtlasFrame(region:AtlasRegion, val xOffset:Int, val yOffset:Int, xAdvance:Int) {

    val region = region
    val xAdvance = xAdvance

    val kernings = mutableListOf<Kerning>()

}
