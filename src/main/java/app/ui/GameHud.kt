/*
 * Builds a navigation header as a display container: two nine-patch strips stacked vertically, six
 * title labels that all sit on the upper strip's center, and three state buttons whose faces are
 * cut from the same background atlas texture as the strip. Construction order matters, because the
 * strip positions fix the y values of the labels and buttons, and the center button copies the
 * left button's position. The labels and buttons are public properties, while the two strips stay
 * private.
 */
package app.ui

import android.content.Context
import app.engine.AtlasRegion
import app.engine.DisplayContainer
import app.engine.Director
import app.engine.NinePatchSprite
import app.engine.StateButton
import app.engine.TextureSprite
import com.fendalor.fifteen.R

class GameHud(context: Context) : DisplayContainer()
{
    /**
     * Upper strip, the full stage width and headerHeight tall; its center anchors every label and
     * the buttons' y.
     */
    private val leftPanel: NinePatchSprite
    private val rightPanel: NinePatchSprite
    val fifteenLabel: TextLabel
    val timerLabel: TextLabel
    val winLabel: TextLabel
    val packLabel : TextLabel
    val settingsLabel : TextLabel
    val statisticsLabel : TextLabel
    lateinit var leftButton: StateButton
    lateinit var centerButton: StateButton
    lateinit var rightButton: StateButton

    init {
        leftPanel = NinePatchSprite(this, 0.0f, 0.0f, Director.stage.width, LayoutMetrics.headerHeight, Theme.navigationBarBackground, LayoutMetrics.headerSlices)
        rightPanel = NinePatchSprite(this, 0.0f, 0.0f, Director.stage.width, LayoutMetrics.shadowHeight, Theme.navigationBarShadow, LayoutMetrics.largeInsets)

        // Stacks the strips so the combined block is centered on this container's origin. With
        // headerHeight 44 and shadowHeight 4, height is 48. leftPanel.y is -24 + 22 = -2, so it
        // spans -24..20, and rightPanel.y is 24 - 2 = 22, so it spans 20..24; the two touch with
        // no gap.
        val height: Float = leftPanel.height + rightPanel.height;
        leftPanel.y = -height*0.5f + leftPanel.height*0.5f
        rightPanel.y = height*0.5f - rightPanel.height*0.5f

        // All six labels start at leftPanel's center with the same font and size 28, so they
        // overlap on one spot; timerLabel starts with fixed text instead of a string resource.
        fifteenLabel = TextLabel(this, leftPanel.x, leftPanel.y, context.getString(R.string.Fifteen), FontManager.fontTitle, 28, ShadowColors.strongShadow)
        timerLabel = TextLabel(this, leftPanel.x, leftPanel.y, "00:00", FontManager.fontTitle, 28, ShadowColors.strongShadow)
        winLabel = TextLabel(this, leftPanel.x, leftPanel.y, context.getString(R.string.Win), FontManager.fontTitle, 28, ShadowColors.strongShadow)
        packLabel = TextLabel(this, leftPanel.x, leftPanel.y, context.getString(R.string.FarmPack), FontManager.fontTitle, 28, ShadowColors.strongShadow)
        settingsLabel = TextLabel(this, leftPanel.x, leftPanel.y, context.getString(R.string.Settings), FontManager.fontTitle, 28, ShadowColors.strongShadow)
        statisticsLabel = TextLabel(this, leftPanel.x, leftPanel.y, context.getString(R.string.Statistics), FontManager.fontTitle, 28, ShadowColors.strongShadow)

        run {

            // Button width in atlas pixels. leftPanel's height is headerHeight, so this matches
            // BarButtonSprite's width (headerHeight + dividerWidth/2) times the scale.
            val screenWidth = (leftPanel.height + LayoutMetrics.dividerWidth*0.5f)*Director.stage.scale

            val screenRect = AtlasRegion(Theme.navigationBarBackground.atlas,
                Theme.navigationBarBackground.x,
                Theme.navigationBarBackground.y,
                screenWidth.toInt(),
                Theme.navigationBarBackground.height)

            // Normal and pressed states differ only by the pressed flag, which BarButtonSprite sends
            // to the shader.
            leftButton = StateButton(this, BarButtonSprite(null, screenRect, true, false),
                BarButtonSprite(null, screenRect, true, true),
                content = TextureSprite(null, -LayoutMetrics.dividerWidth*0.5f + 2.0f, 0.0f, Theme.backIcon))
            // Puts the button's left edge half a stage width left of this container's origin.
            leftButton.x = -Director.stage.width*0.5f + leftButton.width*0.5f
            leftButton.y = leftPanel.y
        }

        run {

            val screenWidth = (leftPanel.height + LayoutMetrics.dividerWidth*0.5f)*Director.stage.scale

            val screenRect = AtlasRegion(Theme.navigationBarBackground.atlas,
                Theme.navigationBarBackground.x,
                Theme.navigationBarBackground.y,
                screenWidth.toInt(),
                Theme.navigationBarBackground.height)

            centerButton = StateButton(this, BarButtonSprite(null, screenRect, true, false),
                BarButtonSprite(null, screenRect, true, true),
                content = TextureSprite(null, -LayoutMetrics.dividerWidth*0.5f + 2.0f, 0.0f, Theme.homeIcon))
            // Copies leftButton's position, so the first block must run before this one.
            centerButton.x = leftButton.x
            centerButton.y = leftButton.y

            // Offset of the right button's left edge from the stage's left edge, taken modulo the
            // header slices' horizontalCenter and then scaled to atlas pixels, because % and *
            // bind left to right. With stage width 320, headerHeight 44, dividerWidth 2,
            // horizontalCenter 10 and scale 2: 275 % 10 = 5, and 5 × 2 gives a 10-pixel shift of
            // the source x.
            val screenShift = (Director.stage.width - (leftPanel.height + LayoutMetrics.dividerWidth*0.5f)) %
                    LayoutMetrics.headerSlices.horizontalCenter*Director.stage.scale

            val screenRect5 = AtlasRegion(Theme.navigationBarBackground.atlas,
                Theme.navigationBarBackground.x + screenShift.toInt(),
                Theme.navigationBarBackground.y,
                screenWidth.toInt(),
                Theme.navigationBarBackground.height)

            // Uses the shifted region with the third flag false, and its icon offset mirrors that
            // of the other two buttons.
            rightButton = StateButton(this, BarButtonSprite(null, screenRect5, false, false),
                BarButtonSprite(null, screenRect5, false, true),
                content = TextureSprite(null, LayoutMetrics.dividerWidth*0.5f - 2.0f, 0.0f, Theme.reloadIcon))
            rightButton.x = Director.stage.width*0.5f - rightButton.width*0.5f
            rightButton.y = leftPanel.y
        }

    }
}
