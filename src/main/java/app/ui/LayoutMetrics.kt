/*
 * Collects shared layout measurements: navigation-bar sizes, nine-patch slice sets and a helper
 * that shrinks a dimension to 35 percent of its value. Values taken from Theme textures are
 * divided by the stage scale, which turns texture pixels into stage units.
 */
package app.ui

import app.engine.Director
import app.engine.NinePatchSprite
import kotlin.math.floor

object LayoutMetrics {
    /**
     * Every val here is computed once, on first access to the object, so Theme textures and
     * Director.instance.stage must already exist by then; a 96-pixel bar at scale 2 gives 48.
     */
    val headerHeight = Theme.navigationBarBackground.height / Director.instance.stage.scale
    val dividerWidth = Theme.navigationBarDivider.width / Director.instance.stage.scale
    val shadowHeight = Theme.navigationBarShadow.height / Director.instance.stage.scale

    val largeInsets = NinePatchSprite.Slices(16f, 4f, 16f, 4f, 2f, 4f)
    val smallInsets = NinePatchSprite.Slices(4f, 4f, 4f, 4f, 4f, 4f)
    val tallInsets = NinePatchSprite.Slices(6f, 4f, 6f, 8f, 4f, 8f)
    val wideInsets = NinePatchSprite.Slices(6f, 2f, 4f, 6f, 2f, 4f)
    val sliderInsets = NinePatchSprite.Slices(4f, 1f, 3f, 0f, Theme.statisticsDivider.height / Director.instance.stage.scale, 0f)
    val backgroundSlices = NinePatchSprite.Slices(0f, Theme.background.width / Director.instance.stage.scale, 0f, 0f, Theme.background.height / Director.instance.stage.scale, 0f)
    val headerSlices = NinePatchSprite.Slices(0f, Theme.navigationBarBackground.width / Director.instance.stage.scale, 0f, 0f, Theme.navigationBarBackground.height / Director.instance.stage.scale, 0f)
    val gameTextureSlices = NinePatchSprite.Slices(0f, Theme.gameTexture.width / Director.instance.stage.scale, 0f, 0f, Theme.gameTexture.height / Director.instance.stage.scale, 0f)
    
    /**
     * Floors after scaling, so 100 gives 35 and 10 gives 3 (from 3.5).
     */
    fun scaleDimension(dimension: Float): Int {
        return floor(dimension * 0.35f).toInt()
    }

    private var defaultPadding = 12
    private var borderWidth = 8f
    private var strokeWidth = 4f
    private var shadowRadius = 20f
}
