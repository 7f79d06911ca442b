/*
 * Builds a 208-unit square preview of one pack: a nine-patch frame, the pack image, four edge
 * borders and a label box holding the name and grid size. For an unfinished pack, init also cuts
 * the image into mode×mode−1 tiles, each paired with a slice of the game texture, laid out in
 * row-major order with the last cell empty. refresh() then moves those pairs to the cells given by
 * the pack's saved "game" list. Completed packs show their localized name and unfinished ones
 * "???", and contentBottom gives callers the label box's lower edge.
 */
package app.ui

import android.content.Context
import app.engine.DisplayContainer
import app.engine.Director
import app.engine.NinePatchSprite
import app.engine.TextureSprite
import app.engine.AtlasRegion
import kotlin.math.floor

/** Миниатюра одной упаковки. */
class PackPreview(
    parent: DisplayContainer,
    private val pack: GameProgress.PackItem,
    private val activity: Context,
) : DisplayContainer() {

    /**
     * Background frame whose width and height drive every tile, border and label position;
     * positions are centre-based around the container origin, as the −width×0.5 offsets show.
     */
    private val nineImage = NinePatchSprite(
        this,
        x = 0F,
        y = 0F,
        width = 208F,
        height = 208F,
        texture = Theme.gameTexture,
        insets = LayoutMetrics.gameTextureSlices,
    )

    /**
     * textureNumber is 1-based, so a value of 0 would index −1 and throw.
     */
    private val prevImage = TextureSprite(this, Theme.packFarm[pack.textureNumber - 1])
    /**
     * Tile k stands for tile number k+1 in the saved list; refresh relies on that mapping.
     */
    private val tiles = ArrayList<TexturedSprite>()
    /**
     * Kept parallel to tiles: the image slice at index k always sits on tiles[k].
     */
    private val tileImages = ArrayList<TextureSprite>()

    private val leftBorder = TextureSprite(this, Theme.panelBorderLeft)
    private val topBorder = TextureSprite(this, Theme.panelBorderTop)
    private val rightBorder = TextureSprite(this, Theme.panelBorderRight)
    private val bottomBorder = TextureSprite(this, Theme.panelBorderBottom)
    private val labelBox = TextureSprite(this, Theme.subPanel)

    private val nameText = TextLabel(
        this, x = 0F, y = 0F,
        text = if (pack.isCompleted) {
            // If no string resource matches pack.name, getIdentifier returns 0 and getString
            // throws Resources.NotFoundException.
            val resId = activity.resources.getIdentifier(pack.name, "string", activity.packageName)
            activity.getString(resId)
        } else {
            "???"
        },
        font = FontManager.font,
        fontSize = 14,
        textColor = ShadowColors.strongShadow,
    )

    /**
     * Only modes 4, 5 and 6 get a size label; any other mode leaves it empty.
     */
    private val sizeText = TextLabel(
        this, x = 0F, y = 0F,
        text = when (pack.mode) {
            4 -> "4×4"
            5 -> "5×5"
            6 -> "6×6"
            else -> ""
        },
        font = FontManager.font,
        fontSize = 18,
        textColor = ShadowColors.strongShadow,
    )

    /**
     * Lower edge of the label box, assigned once in init; larger y is further down, since the
     * bottom border sits at +height.
     */
    val contentBottom: Float

    init {
        // The preview attaches itself, so callers only construct it and must not add it again.
        setParent(parent)
        parent.addChild(this)

        prevImage.setAlpha(0.8F)
        prevImage.setTouchable(pack.isCompleted)

        // Completed packs get no tiles at all, so refresh must never see such a pack become
        // unfinished or tiles[...] would be out of range.
        if (!pack.isCompleted) {
            // Нарезаем превью на плитки в исходном порядке.
            val save = GameProgress.packSaves[pack.textureNumber - 1]

            val bg = nineImage
            // One tile fewer than cells: with mode 4, i runs 0..14 and cell 15 stays empty.
            for (i in 0 until (pack.mode * pack.mode - 1)) {
                val atlasColor = Theme.gameTexture.atlas
                // Integer division drops any remainder: an originalWidth of 512 in mode 3 gives
                // 170.
                val tileSize = prevImage.texture.originalWidth / pack.mode
                // Column and row offsets wrap modulo the game texture's size; Kotlin reads i %
                // mode * tileSize % width left to right as ((i % mode) × tileSize) % width.
                val tileRegion = AtlasRegion(
                    atlasColor,
                    Theme.gameTexture.x +
                        i % pack.mode * tileSize % Theme.gameTexture.width,
                    Theme.gameTexture.y +
                        i / pack.mode * tileSize % Theme.gameTexture.height,
                    tileSize,
                    tileSize,
                )
                val tile = TexturedSprite(this, 208F / pack.mode.toFloat(), tileRegion, false)
                // For mode 4, i = 5 is column 1, row 1: x = −104 + 52 + tile.width/2, which is −26
                // if the tile is 52 wide.
                val offsetX = -bg.width * 0.5F + bg.width * (i % pack.mode).toFloat() /
                    pack.mode.toFloat() + tile.width * 0.5F
                val offsetY = -bg.height * 0.5F + bg.height * (i / pack.mode).toFloat() /
                    pack.mode.toFloat() + tile.height * 0.5F
                tile.setX(offsetX)
                tile.setY(offsetY)
                tiles.add(tile)

                // Координаты и размер куска превью для плитки с учётом обрезки текстуры.
                var cropX = 0
                var cropY = 0
                // Tile origin in the image's untrimmed frame: texture position minus its offset,
                // plus column or row times tileSize.
                val tileX = prevImage.texture.x - prevImage.texture.offsetX +
                    i % pack.mode * tileSize
                val tileY = prevImage.texture.y - prevImage.texture.offsetY +
                    i / pack.mode * tileSize
                // Trim on the left: if texture.x is 100 and offsetX is 10, column 0 starts at 90,
                // so cropX is 10.
                if (prevImage.texture.x > tileX) cropX = prevImage.texture.x - tileX
                if (prevImage.texture.y > tileY) cropY = prevImage.texture.y - tileY
                // Width left after cutting the left trim and any overhang past the texture's right
                // edge; cropH does the same vertically.
                val cropW = tileSize - cropX - (
                    if (tileX + tileSize > prevImage.texture.x + prevImage.texture.width)
                        tileX + tileSize - (prevImage.texture.x + prevImage.texture.width)
                    else 0
                    )
                val cropH = tileSize - cropY - (
                    if (tileY + tileSize > prevImage.texture.y + prevImage.texture.height)
                        tileY + tileSize - (prevImage.texture.y + prevImage.texture.height)
                    else 0
                    )
                val atlasImg = prevImage.texture.atlas
                // The cropped rectangle is passed together with cropX, cropY and the uncropped
                // tileSize.
                val imgRegion = AtlasRegion(
                    atlasImg, tileX + cropX, tileY + cropY, cropW, cropH,
                    cropX, cropY, tileSize, tileSize,
                )

                // The slice copies its tile's centre and size, and uses the same 0.8 alpha as the
                // full image.
                val preview = TextureSprite(this, imgRegion)
                preview.setX(tile.x)
                preview.setY(tile.y)
                preview.setWidth(tile.width)
                preview.setHeight(tile.height)
                preview.setAlpha(0.8F)
                tileImages.add(preview)
            }
        }

        // The shadow is held only as a child, not in a field, and matches the frame's size.
        NinePatchSprite(
            this,
            x = 0F,
            y = 0F,
            width = nineImage.width,
            height = nineImage.height,
            texture = Theme.panelShadow,
            insets = LayoutMetrics.wideInsets,
        )

        // Each border sits just outside its edge: an 8-wide left border gets x = −104 − 4 = −108.
        leftBorder.setX(-nineImage.width * 0.5F - leftBorder.width * 0.5F)
        rightBorder.setX(nineImage.width * 0.5F + rightBorder.width * 0.5F)
        topBorder.setY(-nineImage.height * 0.5F - topBorder.height * 0.5F)
        bottomBorder.setY(nineImage.height * 0.5F + bottomBorder.height * 0.5F)

        // Half the stage height left over: a 480 stage minus 208 + 8 + 8 leaves 256, giving 128.
        val emptyHeight =
            (Director.instance.stage.height -
                (nineImage.height + topBorder.height + bottomBorder.height)) * 0.5F
        // The label box's top lands floor(emptyHeight/2) below the bottom border, so 64 units in
        // that example.
        labelBox.setY(
            bottomBorder.y + bottomBorder.height * 0.5F +
                floor(emptyHeight * 0.5F) + labelBox.height * 0.5F,
        )

        contentBottom = labelBox.y + labelBox.height * 0.5F

        // The name sits 18 units below the box's top and the size text 18 above its bottom.
        nameText.setY(labelBox.y - labelBox.height * 0.5F + 18F)
        sizeText.setY(labelBox.y + labelBox.height * 0.5F - 18F)
    }

    /** Обновляет вид по текущему состоянию упаковки. */
    fun refresh() {
        prevImage.setTouchable(pack.isCompleted)
        // Unlike init, this lookup runs even for unfinished packs, so the resource must exist
        // either way.
        val resId = activity.resources.getIdentifier(pack.name, "string", activity.packageName)
        val name = activity.getString(resId)
        nameText.text =
            if (pack.isCompleted) {
                name
            } else {
                "???"
            }

        if (!pack.isCompleted) {
            val save = GameProgress.packSaves[pack.textureNumber - 1]
            // The save must hold a list under "game", or the cast throws.
            var arraySave: List<Int> = save["game"] as MutableList<Int>

            // A non-empty list of the wrong length falls back to defaultSave; an empty list is
            // kept, and tiles stay at their init layout.
            if (arraySave.isNotEmpty() && arraySave.size != pack.mode * pack.mode) {
                arraySave = pack.defaultSave
            }

            // Index i is the cell in row-major order and value v is a tile number, with 0 marking
            // the empty cell; in mode 4, arraySave[0] = 3 moves tiles[2] to the top-left. Values
            // above mode×mode−1 would overrun tiles.
            for (i in 0 until arraySave.size) {
                if (arraySave[i] != 0) {
                    val tile = tiles[arraySave[i] - 1]
                    val bg = nineImage
                    val offsetX = -bg.width * 0.5F + bg.width * (i % pack.mode).toFloat() /
                        pack.mode.toFloat() + tile.width * 0.5F
                    val offsetY = -bg.height * 0.5F + bg.height * (i / pack.mode).toFloat() /
                        pack.mode.toFloat() + tile.height * 0.5F
                    tile.setX(offsetX)
                    tile.setY(offsetY)

                    // The image slice follows its tile, so both lists must stay the same length.
                    val preview = tileImages[arraySave[i] - 1]
                    preview.setX(tile.x)
                    preview.setY(tile.y)
                }
            }
        }

        // Tiles take touches only while the pack is unfinished, the reverse of prevImage.
        for (tile in tiles) {
            tile.setTouchable(!pack.isCompleted)
        }

        for (preview in tileImages) {
            preview.setTouchable(!pack.isCompleted)
        }
    }
}
