package app.engine

/**
 * Kerning offsets start empty and are added after construction.
 */
class AtlasFrame(val texture:TextureRegion, val fontSize:Int, val lineHeight:Int, val baseLine:Int) {

    val kernings = mutableListOf<FrameOffset>()

}
