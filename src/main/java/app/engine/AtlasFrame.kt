package app.engine

/**
 * Kerning offsets start empty and are added after construction.
 */
class AtlasFrame(region:AtlasRegion, val fontSize:Int, val lineHeight:Int, baseline:Int) {

    val texture = region
    val baseLine = baseline

    val kernings = mutableListOf<Kerning>()

}
