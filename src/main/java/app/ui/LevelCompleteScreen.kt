/*
 * Shows the end-of-level overlay: a darkened panel, a results panel and three buttons that fade in
 * and slide into place, then slide back out. setLevelProgress stores the level, fills the results
 * panel and runs onShowing. onShowing works out the layout from the stage, header and widget
 * heights, parks each widget off screen and queues Director transitions to the final spots. Which
 * of the New Game and Next Game buttons shows depends on currentLevel. onShowing also advances a
 * persisted counter in GameProgress that starts the Play in-app review flow. Each button click
 * dispatches a named GameEvent to the screen's listeners.
 */
package app.ui

import android.content.Context
import app.engine.Director
import app.engine.FilledShape
import app.engine.GameEvent
import app.engine.StateButton
import app.engine.TextureSprite
import app.engine.Transition
import com.fendalor.fifteen.MainActivity
import com.fendalor.fifteen.R
import com.google.android.play.core.review.ReviewManagerFactory
import kotlin.math.floor

class LevelCompleteScreen(context: Context, navigationBar: GameHud) : EngineWidget(context) {

    private val navigationBar: GameHud = navigationBar
    /**
     * Covers the stage below the header; e.g. stage height 800 and header 100 give centerY 400, so
     * y is 450 and height 700, the midpoint and span of 100..800.
     */
    private var panel: FilledShape = FilledShape(
            this,
            Director.instance.stage.centerX,
            LayoutMetrics.headerHeight * 0.5f + Director.instance.stage.centerY,
            Director.instance.stage.width,
            Director.instance.stage.height - LayoutMetrics.headerHeight,
            ShadowColors.overlayShadow
    )
    private var resultsPanel: ResultsPanel = ResultsPanel(this, context)
    private val newGameButton = StateButton(
        parent = this,
        normalSprite = TextureSprite(null, Theme.buttonNormal),
        pressedSprite = TextureSprite(null, Theme.buttonPressed),
        label = TextLabel(null, 0f, 0f, context.getString(R.string.NewGame), FontManager.font, 18, ShadowColors.weakShadow))
    private val nextGameButton = StateButton(
            parent = this,
            normalSprite = TextureSprite(null, Theme.buttonNormal),
            pressedSprite = TextureSprite(null, Theme.buttonPressed),
            label = TextLabel(null, 0f, 0f, context.getString(R.string.NextGame), FontManager.font, 18, ShadowColors.weakShadow))
    private val mainMenuButton = StateButton(
            parent = this,
            normalSprite = TextureSprite(null, Theme.buttonNormal),
            pressedSprite = TextureSprite(null, Theme.buttonPressed),
            label = TextLabel(null, 0f, 0f, context.getString(R.string.MainMenu), FontManager.font, 18, ShadowColors.weakShadow))

    init {
        // Function references bind the handlers to this instance; each click turns into a
        // screen-level navigation event.
        newGameButton.addEventListener("click", ::newGameClick)
        nextGameButton.addEventListener("click", ::nextGameClick)
        mainMenuButton.addEventListener("click", ::mainMenuClick)
    }

    /**
     * Read by onShowing, so it must be set before onShowing runs; 0 and
     * GameProgress.packItems.size pick which buttons become visible.
     */
    private var currentLevel = 0

    /**
     * Reverses the entrance: everything fades to 0, the results panel moves up and the buttons
     * move down by the same offsets onShowing parked them at.
     */
    override fun onHiding() {
        super.onHiding()
        Director.instance.transitions.add(Transition(panel, 300, aFinish = 0f))
        Director.instance.transitions.add(Transition(resultsPanel, 300, yFinish = resultsPanel.getY() - Director.instance.stage.height - context.resources.getDimensionPixelSize(R.dimen.standardSize) / Director.instance.stage.scale, aFinish = 0f))
        Director.instance.transitions.add(Transition(newGameButton, 300, yFinish = newGameButton.getY() + Director.instance.stage.height - context.resources.getDimensionPixelSize(R.dimen.standardSize) / Director.instance.stage.scale, aFinish = 0f))
        Director.instance.transitions.add(Transition(nextGameButton, 300, yFinish = nextGameButton.getY() + Director.instance.stage.height - context.resources.getDimensionPixelSize(R.dimen.standardSize) / Director.instance.stage.scale, aFinish = 0f))
        Director.instance.transitions.add(Transition(mainMenuButton, 300, yFinish = mainMenuButton.getY() + Director.instance.stage.height - context.resources.getDimensionPixelSize(R.dimen.standardSize) / Director.instance.stage.scale, aFinish = 0f))
    }

    override fun onShowing() {
        super.onShowing()
        // Every show starts from full transparency so the transitions below always fade in from 0.
        panel.setAlpha(0f)
        resultsPanel.setAlpha(0f)
        newGameButton.setAlpha(0f)
        nextGameButton.setAlpha(0f)
        mainMenuButton.setAlpha(0f)
        // All widgets share the panel's x, so they line up on one vertical axis.
        resultsPanel.setX(panel.getX())
        newGameButton.setX(panel.getX())
        nextGameButton.setX(panel.getX())
        mainMenuButton.setX(panel.getX())
        val allGamesButtonHeight = newGameButton.getHeight() + 2 * 11 + mainMenuButton.getHeight() - 8
        val desiredPanelHeight = Director.instance.stage.height - context.resources.getDimensionPixelSize(R.dimen.standardSize) / Director.instance.stage.scale
        // Spreads the leftover height over three gaps, floored to whole units; e.g. 800 - 100 -
        // 300 - 160 = 240 gives padding 80.
        val padding = floor(((desiredPanelHeight - LayoutMetrics.headerHeight - resultsPanel.getHeight() - allGamesButtonHeight) / 3).toDouble()).toFloat()
        // Puts the results panel one padding below the header, corrected by how far its bottomY
        // sits from its vertical centre.
        val resultsPanelMaxY = LayoutMetrics.headerHeight + padding + resultsPanel.getHeight() * 0.5f - (resultsPanel.bottomY - resultsPanel.getHeight() * 0.5f)
        val newGameButtonMaxY = LayoutMetrics.headerHeight + padding + resultsPanel.getHeight() + padding + newGameButton.getHeight() * 0.5f - 2f
        // On the last level only the main-menu button is meant to show, so it is centred in the
        // whole button area; otherwise it sits below the New/Next row.
        val mainMenuButtonMaxY = if (currentLevel == GameProgress.packItems.size) LayoutMetrics.headerHeight + padding + resultsPanel.getHeight() + padding + allGamesButtonHeight * 0.5f
        else newGameButton.getHeight() * 0.5f + newGameButtonMaxY + 2 * 11 + mainMenuButton.getHeight() * 0.5f - 4
        // Start positions: the results panel begins one stage height plus the standardSize offset
        // above its target, and the buttons begin one stage height minus that offset below theirs.
        resultsPanel.setY(resultsPanelMaxY - Director.instance.stage.height - context.resources.getDimensionPixelSize(R.dimen.standardSize) / Director.instance.stage.scale)
        newGameButton.setY(Director.instance.stage.height + newGameButtonMaxY - context.resources.getDimensionPixelSize(R.dimen.standardSize) / Director.instance.stage.scale)
        nextGameButton.setY(Director.instance.stage.height + newGameButtonMaxY - context.resources.getDimensionPixelSize(R.dimen.standardSize) / Director.instance.stage.scale)
        mainMenuButton.setY(Director.instance.stage.height + mainMenuButtonMaxY - context.resources.getDimensionPixelSize(R.dimen.standardSize) / Director.instance.stage.scale)
        Director.instance.transitions.add(Transition(panel, 300, aFinish = 1f))
        Director.instance.transitions.add(Transition(resultsPanel, 300, yFinish = resultsPanelMaxY, aFinish = 1f))
        // New Game and Next Game share one y, and these alpha rules make at most one of them
        // visible: New Game only at level 0, Next Game only when level is neither 0 nor the last
        // pack index.
        Director.instance.transitions.add(Transition(newGameButton, 300, yFinish = newGameButtonMaxY, aFinish = if (currentLevel == 0) 1f else 0f))
        Director.instance.transitions.add(Transition(nextGameButton, 300, yFinish = newGameButtonMaxY, aFinish = if (currentLevel == 0 || currentLevel == GameProgress.packItems.size) 0f else 1f))
        Director.instance.transitions.add(Transition(mainMenuButton, 300, yFinish = mainMenuButtonMaxY, aFinish = 1f))
        // Ask for an in-app review once the counter reaches 5; -500 postpones the next request
        if (GameProgress.rate >= 5) {
            // The reset is saved before the review request, so a failed or unanswered request
            // still restarts the count from 0.
            GameProgress.rate = 0
            GameProgress.saveProgress(context)
            val manager = ReviewManagerFactory.create(context)
            val request = manager.requestReviewFlow()
            // If the request fails, nothing more happens and rate stays at 0.
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val reviewInfo = task.result
                    // Needs the screen to have been built with a MainActivity context; any other
                    // Context makes this cast throw.
                    val flow = manager.launchReviewFlow(context as MainActivity, reviewInfo)
                    flow.addOnCompleteListener {
                        GameProgress.rate = -500
                        GameProgress.saveProgress(context)
                    }
                }
            }
        } else if (GameProgress.rate >= 0) {
            // Only non-negative values count up, so e.g. 4 becomes 5 here and the next show
            // triggers the review; a negative rate is left as it is.
            GameProgress.rate = GameProgress.rate + 1
            GameProgress.saveProgress(context)
        }
    }

    /**
     * Order matters: currentLevel must be set before onShowing, which reads it for button
     * visibility.
     */
    fun setLevelProgress(steps: Int, time: Long, level: Int) {
        currentLevel = level
        resultsPanel.setResult(steps, false, time, level)
        onShowing()
    }

    fun getCurrentLevel(): Int {
        return currentLevel
    }

    private fun mainMenuClick(e: GameEvent): Boolean {
        dispatchEvent(GameEvent(this, "MainMenu"))
        return true
    }

    /**
     * Both New Game and Next Game emit the same "Game" event, so it carries no hint of which
     * button was pressed.
     */
    private fun newGameClick(e: GameEvent): Boolean {
        dispatchEvent(GameEvent(this, "Game"))
        return true
    }

    private fun nextGameClick(e: GameEvent): Boolean {
        dispatchEvent(GameEvent(this, "Game"))
        return true
    }
}
