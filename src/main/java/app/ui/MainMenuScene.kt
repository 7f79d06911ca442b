/*
 * Lays out and wires a menu scene. A column of three board-size buttons sits left of the stage
 * center, beside a play button right of it, and below them is a centered stack of pack, settings
 * and statistics buttons, spaced to fill the height between the header and the menu_height band.
 * The mode buttons write the chosen size to GameProgress, save it and keep one button shown as
 * selected, and onShowing reapplies that selection from the stored mode. Each of the other buttons
 * raises a new event from this scene whose type is a screen name.
 */
package app.ui

import android.content.Context
import app.engine.Director
import app.engine.Event
import app.engine.StateButton
import app.engine.TextureSprite
import com.fendalor.fifteen.R

class MainMenuScene(context: Context) : EngineWidget(context)
{
    // 4×4  5×5  6×6
    private val mode4Button_: StateButton
    private val mode5Button_: StateButton
    private val mode6Button_: StateButton
    // Play  Pack  Statistics  Options
    private val playButton_: StateButton
    private val packButton_ : StateButton
    private val optionsButton_: StateButton
    private val statisticsButton_: StateButton

    init {

        mode4Button_ = StateButton(this, TextureSprite(null, Theme.button44Normal), TextureSprite(null, Theme.button44Pressed), content = TextLabel(null, 0.0f, 0.0f, "4×4", FontManager.font, 18, ShadowColors.strongShadow));
        mode5Button_ = StateButton(this, TextureSprite(null, Theme.button55Normal), TextureSprite(null, Theme.button55Pressed), content = TextLabel(null, 0.0f, 0.0f, "5×5", FontManager.font, 18, ShadowColors.strongShadow));
        mode6Button_ = StateButton(this, TextureSprite(null, Theme.button66Normal), TextureSprite(null, Theme.button66Pressed), content = TextLabel(null, 0.0f, 0.0f, "6×6", FontManager.font, 18, ShadowColors.strongShadow));

        // The play button has only its two textures and no label content.
        playButton_ = StateButton(this, TextureSprite(null, Theme.playButtonNormal), TextureSprite(null, Theme.playButtonPressed));
        packButton_ = StateButton(this, TextureSprite(null, Theme.buttonNormal), TextureSprite(null, Theme.buttonPressed), content = TextLabel(null, 0.0f, 0.0f, context.getString(R.string.FarmPack), FontManager.font, 18, ShadowColors.strongShadow));
        optionsButton_ = StateButton(this, TextureSprite(null, Theme.buttonNormal), TextureSprite(null, Theme.buttonPressed), content = TextLabel(null, 0.0f, 0.0f, context.getString(R.string.Settings), FontManager.font,18, ShadowColors.strongShadow));
        statisticsButton_ = StateButton(this, TextureSprite(null, Theme.buttonNormal), TextureSprite(null, Theme.buttonPressed), content = TextLabel(null, 0.0f, 0.0f, context.getString(R.string.Statistics), FontManager.font, 18, ShadowColors.strongShadow))

        // Height of each two-button group, including the 18-unit gap (22 - 4) that also separates
        // play from pack and options from statistics.
        val split: Float = playButton_.height + packButton_.height + 22.0f - 4.0f;
        val split2: Float = optionsButton_.height + statisticsButton_.height + 22.0f - 4.0f;
        // menu_height is read in device pixels, so it is divided by the stage scale to get stage
        // units before it is subtracted.
        val length: Float = Director.stage.height - context.resources.getDimensionPixelSize(R.dimen.menu_height)/ Director.stage.scale;
        // Leftover height split into three equal gaps: above play, between pack and options, and
        // below statistics. Example: length 480, headerHeight 44, play 60 tall and the others 40
        // tall give split 118 and split2 98, so vertical is (480 - 44 - 216) / 3 ≈ 73.3.
        val vertical: Float = (length - LayoutMetrics.headerHeight - (split + split2)) / 3.0f;

        // Positions are centers, so play's left edge lies on the stage center line and the button
        // sits right of center.
        playButton_.x = Director.stage.centerX + playButton_.width*0.5f
        playButton_.y = LayoutMetrics.headerHeight + vertical + playButton_.height*0.5f

        // Mode 5 shares play's row with its right edge on the center line; modes 4 and 6 stack
        // directly above and below it with no gap.
        mode5Button_.x = Director.stage.centerX - mode5Button_.width*0.5f
        mode5Button_.y = playButton_.y

        mode4Button_.x = mode5Button_.x
        mode4Button_.y = mode5Button_.y - mode5Button_.height*0.5f - mode4Button_.height*0.5f

        mode6Button_.x = mode5Button_.x
        mode6Button_.y = mode5Button_.y + mode5Button_.height*0.5f + mode6Button_.height*0.5f

        packButton_.x = Director.stage.centerX
        // Pack's top edge sits 18 units below play's bottom edge; options follow after one
        // vertical gap, and statistics sits 18 units under options.
        packButton_.y = playButton_.y + playButton_.height*0.5f + 22.0f - 4.0f + packButton_.height*0.5f

        optionsButton_.x = Director.stage.centerX
        optionsButton_.y = packButton_.y + packButton_.height*0.5f + vertical + optionsButton_.height*0.5f

        statisticsButton_.x = Director.stage.centerX
        statisticsButton_.y = optionsButton_.y + optionsButton_.height*0.5f + 22.0f - 4.0f + statisticsButton_.height*0.5f

        // All three mode buttons share one handler, which tells them apart by evt.target.
        mode4Button_.addEventListener("click", ::modeClick)
        mode5Button_.addEventListener("click", ::modeClick)
        mode6Button_.addEventListener("click", ::modeClick)

        playButton_.addEventListener("click", ::playClick)
        packButton_.addEventListener("click", ::packClick)
        optionsButton_.addEventListener("click", ::optionsClick)
        statisticsButton_.addEventListener("click", ::statisticsClick)

    }


    /**
     * Stores and saves the mode before the highlights change, then selects only the clicked button
     * and clears the other two.
     */
    private fun modeClick(evt: Event): Boolean {
        if (evt.target == mode4Button_) {
            GameProgress.currentMode = 4;
        }
        else if (evt.target == mode5Button_) {
            GameProgress.currentMode = 5;
        }
        else if (evt.target == mode6Button_) {
            GameProgress.currentMode = 6;
        }
        GameProgress.saveProgress(context)

        mode4Button_.setSelectedState(evt.target == mode4Button_)
        mode5Button_.setSelectedState(evt.target == mode5Button_)
        mode6Button_.setSelectedState(evt.target == mode6Button_)

        return true
    }
    
    /**
     * Raises a new event typed Game from this scene; the click event itself is not passed on.
     */
    private fun playClick(evt: Event): Boolean {
        dispatchEvent(Event(this, "Game"));
        return true
    }

    private fun packClick(evt: Event): Boolean {
        dispatchEvent(Event(this, "PackMenu"));
        return true
    }

    private fun statisticsClick(evt: Event): Boolean {
        dispatchEvent(Event(this, "StatisticsMenu"));
        return true
    }

    private fun optionsClick(evt: Event): Boolean {
        dispatchEvent(Event(this, "OptionsMenu"));
        return true
    }

    /**
     * Rebuilds the highlight from the stored mode every time the scene is shown, so it matches
     * GameProgress and not the last click; a mode other than 4, 5 or 6 leaves all three buttons
     * cleared.
     */
    override fun onShowing() {
        super.onShowing()

        mode4Button_.setSelectedState(GameProgress.currentMode == 4)
        mode5Button_.setSelectedState(GameProgress.currentMode == 5)
        mode6Button_.setSelectedState(GameProgress.currentMode == 6)
    }
}
