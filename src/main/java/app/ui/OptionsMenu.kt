/*
 * Builds a scrollable options screen of three on/off rows stacked in one container that is centred
 * horizontally on the stage. Dragging the container, or a row that passes its touch on through
 * scrollTakeFocus, changes the container's y, clamped between the header and the bottom buttons.
 * Flipping a row's switch writes the matching GameProgress option and saves it. Each time the
 * screen is shown, onShowing loads the stored options into the switches and scrolls the list back
 * to the top.
 */
package app.ui

import android.content.Context
import app.engine.Director
import app.engine.DisplayContainer
import app.engine.Event
import app.engine.TouchEvent
import app.engine.TouchPhase
import com.fendalor.fifteen.R

class OptionsMenu(context: Context) : EngineWidget(context) {

    private var lastTouchY: Float = 0.0f

    private val timerRow:TitledTextPanel
    private val quickStartRow:TitledTextPanel
    private val quickCompleteRow:TitledTextPanel
    private val bottomSpacer: DisplayContainer

    /**
     * Holds the rows and the bottom spacer, so moving its y scrolls them all together.
     */
    private val scrollContainer: DisplayContainer = DisplayContainer()

    init {
        var titleText = context.getString(R.string.OptionsTimerTitle)
        var descriptionText = context.getString(R.string.OptionsTimerDescription)
        timerRow = TitledTextPanel(scrollContainer, titleText, descriptionText, false)

        titleText = context.getString(R.string.OptionsQuickStartTitle)
        descriptionText = context.getString(R.string.OptionsQuickStartDescription)
        quickStartRow = TitledTextPanel(scrollContainer, titleText, descriptionText, false)

        titleText = context.getString(R.string.OptionsQuickCompleteTitle)
        descriptionText = context.getString(R.string.OptionsQuickCompleteDescription)
        quickCompleteRow = TitledTextPanel(scrollContainer, titleText, descriptionText, false)

        bottomSpacer = DisplayContainer()

        scrollContainer.x = Director.instance.stage.centerX
        addChild(scrollContainer)

        // Rows are 94 units apart (8 gap plus 86), so the rows sit at -119.5, -25.5 and 68.5
        // within the container.
        timerRow.y = -8.0f - 111.5f

        timerRow.addEventListener("scrollTakeFocus", this::scrollTakeFocus)
        timerRow.addEventListener("switch", this::switch)

        quickStartRow.y = timerRow.y + 8.0f + 86.0f
        quickStartRow.addEventListener("scrollTakeFocus", this::scrollTakeFocus)
        quickStartRow.addEventListener("switch", this::switch)

        quickCompleteRow.y = quickStartRow.y + 8.0f + 86.0f
        quickCompleteRow.addEventListener("scrollTakeFocus", this::scrollTakeFocus)
        quickCompleteRow.addEventListener("switch", this::switch)

        bottomSpacer.width = quickCompleteRow.width
        bottomSpacer.height = 43.0f
        // Places the 43-unit spacer 8 units below the last row's lower edge, taking y as a centre.
        // For example, a row height h gives 68.5 + h/2 + 8 + 21.5.
        bottomSpacer.y = quickCompleteRow.y + quickCompleteRow.height*0.5f + 8.0f + bottomSpacer.height*0.5f
        scrollContainer.addChild(bottomSpacer)

        // Drags that reach the container go to scroll, as do drags a row hands over through
        // scrollTakeFocus.
        scrollContainer.addEventListener("touch", this::scroll)
    }

    /**
     * lastTouchY holds the touch y, and its changes move the container's y. MOVED floors
     * each step, while ENDED and CANCELED add the exact remainder. Non-touch events return false.
     */
    private fun scroll(event: Event): Boolean {
        var result = true
        if (event is TouchEvent) {
            when (event.phase) {
                TouchPhase.BEGUN -> {
                    lastTouchY = event.y
                }
                TouchPhase.MOVED -> {
                    // Example: a move from 100.0 to 103.7 shifts the list by 3. Because lastTouchY
                    // then becomes 103.7, the dropped 0.7 is not carried into the next step.
                    scrollContainer.y += Math.floor((event.y - lastTouchY).toDouble()).toFloat()
                    lastTouchY = event.y
                }
                TouchPhase.ENDED -> {
                    scrollContainer.y += event.y - lastTouchY
                    lastTouchY = event.y
                }
                TouchPhase.CANCELED -> {
                    scrollContainer.y += event.y - lastTouchY
                    lastTouchY = event.y
                }
            }

            // keep the list between the bottom buttons and the top of the screen
            val director = Director.instance
            // Converts the button height from pixels to stage units by dividing by the stage scale. The
            // minimum is applied before the maximum, so maxY wins if the two cross.
            var minY = director.stage.height - context.resources.getDimensionPixelSize(R.dimen.save_read_load_buttons_height)/director.stage.scale
            // Subtracting half the height treats y as the container's centre, so its lower edge
            // can rise no higher than the top of the bottom buttons.
            minY -= scrollContainer.height*0.5f
            if (scrollContainer.y < minY) {
                scrollContainer.y = minY
            }
            // This limit keeps the container's top edge no lower than 8 units below the header.
            val maxY = LayoutMetrics.headerHeight + 8.0f + scrollContainer.height*0.5f
            if (scrollContainer.y > maxY) {
                scrollContainer.y = maxY
            }
        } else {
            // Reporting false leaves non-touch events unhandled by this listener.
            result = false
        }

        return result
    }

    /**
     * A row hands the drag to the scroll container. Resetting lastTouchY makes the first MOVED
     * delta start from this touch, not from an earlier one.
     */
    private fun scrollTakeFocus(event: Event): Boolean {
        val touchEvent = event.params.get("touch")
        if (touchEvent is TouchEvent) {
            val director = Director.instance
            director.stage.setListener(scrollContainer)
            lastTouchY = touchEvent.y
        }

        return true
    }

    /**
     * Finds the row that raised the event by comparing event.target with each row, then copies
     * that row's switch state into its option.
     */
    private fun switch(event: Event): Boolean {
        val thisObject = event.target
        if (thisObject == timerRow) {
            GameProgress.optionTimer = timerRow.isSwitchOn
        } else if (thisObject == quickStartRow) {
            GameProgress.optionQuickStart = quickStartRow.isSwitchOn
        } else if (thisObject == quickCompleteRow) {
            GameProgress.optionQuickComplete = quickCompleteRow.isSwitchOn
        }
        // The save runs after every switch event, even when the target matches none of the three
        // rows.
        GameProgress.saveProgress(context)
        return true
    }

    override fun onShowing() {
        super.onShowing()
        timerRow.isSwitchOn = GameProgress.optionTimer
        quickStartRow.isSwitchOn = GameProgress.optionQuickStart
        quickCompleteRow.isSwitchOn = GameProgress.optionQuickComplete

        // Uses the same value as maxY in scroll, so the list always opens scrolled to its top.
        scrollContainer.y = LayoutMetrics.headerHeight + 8.0f + scrollContainer.height*0.5f
    }
}
