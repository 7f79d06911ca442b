/*
 * Shows three result panels on a horizontally dragged track, one per page, with three indicator
 * dots and previous and next icons. The constructor lays everything out from the stage size.
 * Touches on track go to scroll, which moves track by finger deltas and clamps it, and calls
 * snapToPage on release. snapToPage picks the new pageIndex and animates track there, then
 * refreshes the dots and the icons' touchability. onShowing resets all of this to page 0.
 */
package app.ui

import android.content.Context
import app.engine.DisplayContainer
import app.engine.Director
import app.engine.Easing
import app.engine.GameEvent
import app.engine.TextureSprite
import app.engine.TouchEvent
import app.engine.TouchPhase
import app.engine.Transition
import com.fendalor.fifteen.R
import kotlin.math.floor

/**
 * Three pages sit side by side on track, each stage.width (W) wide. pageIndex stays within 0..2.
 */
class CarouselWidget(context: Context) : EngineWidget(context) {
    /**
     * The current page: 0 is left, 1 is center, 2 is right. Only snapToPage changes it, and
     * onShowing resets it.
     */
    private var pageIndex = 0
    /**
     * track.x when the touch began. snapToPage measures the drag from here.
     */
    private var dragStartX = 0F
    /**
     * Finger x at the previous event, so each event moves track by only the new delta.
     */
    private var lastTouchX = 0F
    private val track = DisplayContainer()
    private val pageLeft = DisplayContainer()
    private val pageCenter = DisplayContainer()
    private val pageRight = DisplayContainer()

    private val panel4 = ResultsPanel(track, context)
    private val panel5 = ResultsPanel(track, context)
    private val panel6 = ResultsPanel(track, context)

    private val indicatorLeft: TextureSprite;
    private val indicatorCenter: TextureSprite
    private val indicatorRight: TextureSprite
    private val navPrev: TextureSprite
    private val navNext: TextureSprite

    init {
        indicatorLeft = TextureSprite(this, Theme.pointSelected)
        indicatorCenter = TextureSprite(this, Theme.pointNormal)
        indicatorRight = TextureSprite(this, Theme.pointNormal)
        navPrev = TextureSprite(this, Theme.statisticsLeftIcon)
        navNext = TextureSprite(this, Theme.statisticsRightIcon)

        val director = Director.instance

        pageLeft.width = director.stage.width

        val stageHeight = director.stage.height
        val statusBarHeight = context.resources.getDimensionPixelSize(R.dimen.status_bar_height) / director.stage.scale

        pageLeft.height = stageHeight - statusBarHeight - LayoutMetrics.headerHeight
        pageCenter.width = pageLeft.width
        pageCenter.height = pageLeft.height
        pageRight.width = pageLeft.width
        pageRight.height = pageLeft.height

        // With W as stage width, W/2 − 3W/2 = −W, so the pages sit at −W, 0 and W inside track.
        pageLeft.x = pageLeft.width * 0.5f - director.stage.width * 3f * 0.5f
        pageCenter.x = pageLeft.x + director.stage.width
        pageRight.x = pageCenter.x + director.stage.width

        track.addChild(pageLeft)
        track.addChild(pageCenter)
        track.addChild(pageRight)
        track.y = track.height * 0.5f + LayoutMetrics.headerHeight
        addChild(track)

        // Margin that centers a W-tall square below the status bar and header. For example, height
        // 720, status bar 40, header 40 and W 360 give (720 − 40 − 40 − 360) / 2 = 140.
        val topY = (stageHeight - statusBarHeight - LayoutMetrics.headerHeight - director.stage.width) / 2

        panel4.x = pageLeft.x
        // Panel y is relative to its page: start at the page's top edge, then move down by topY
        // plus 0.375W.
        panel4.y = -pageLeft.height * 0.5f + topY + director.stage.width * 0.75f * 0.5f

        panel5.x = pageCenter.x
        panel5.y = panel4.y

        panel6.x = pageRight.x
        panel6.y = panel4.y

        track.addEventListener("touch", this::scroll)

        // centerX − 1.5w + 0.5w = centerX − w, so dots of width w sit at centerX − w, centerX and
        // centerX + w.
        indicatorLeft.x = director.stage.centerX - indicatorLeft.width * 3f * 0.5f + indicatorLeft.width * 0.5f
        indicatorCenter.x = indicatorLeft.x + indicatorLeft.width
        indicatorRight.x = indicatorCenter.x + indicatorLeft.width

        val indicatorPanelHeight = LayoutMetrics.headerHeight + topY + director.stage.width * 0.75f * 0.5f + panel4.bottomY
        // Equals (usable height + indicatorPanelHeight) / 2, which puts the dots halfway between
        // the panel bottom and the bottom of the area under the status bar.
        indicatorLeft.y = stageHeight - statusBarHeight - (stageHeight - statusBarHeight - indicatorPanelHeight) * 0.5f
        indicatorCenter.y = indicatorLeft.y
        indicatorRight.y = indicatorLeft.y

        // The icons sit 8 units in from each edge and level with the panel centers in stage
        // coordinates.
        navPrev.x = navPrev.width * 0.5f + 8f
        navPrev.y = track.y + panel4.y

        navNext.x = director.stage.width - 8f - navNext.width * 0.5f
        navNext.y = navPrev.y
    }

    private fun scroll(event: GameEvent): Boolean {
        // Only touch events carry a phase.
        if (event !is TouchEvent)
            return false

        when (event.phase) {
            TouchPhase.BEGUN -> {
                dragStartX = track.x
                lastTouchX = event.x
            }
            TouchPhase.MOVED -> {
                // Moves are floored: a delta of 3.7 moves 3, and −3.2 moves −4. lastTouchX still
                // takes the full x, so the dropped fraction is not carried forward.
                track.x += floor(event.x - lastTouchX)
                lastTouchX = event.x
            }
            TouchPhase.ENDED -> {
                track.x += event.x - lastTouchX
                lastTouchX = event.x
            }
            TouchPhase.CANCELED -> {
                track.x += event.x - lastTouchX
                lastTouchX = event.x
            }
            else -> {
            }
        }

        val director = Director.instance
        // The clamp range is W − track.width/2 to track.width/2. With track.width 3W and W 360,
        // that is −180 to 540, the same as the page 2 and page 0 snap targets.
        val minX = director.stage.width - track.width * 0.5f
        if (track.x < minX) {
            track.x = minX
        }

        val maxX = track.width * 0.5f
        if (track.x > maxX) {
            track.x = maxX
        }

        if (event.phase == TouchPhase.ENDED || event.phase == TouchPhase.CANCELED) {
            snapToPage()
        }

        return true
    }

    /**
     * A drag longer than (W − panel4.width) / 2 changes the page by exactly one. Shorter drags
     * spring back to the current page.
     */
    private fun snapToPage() {
        val director = Director.instance
        // Measured after clamping, so a drag past either end counts only up to the clamp.
        val dragX = track.x - dragStartX
        val threshold = (director.stage.width - panel4.width) * 0.5f

        // For example, W 360 and panel width 300 give a threshold of 30. A drag of −40 from page 0
        // moves to page 1, while −25 springs back. A release moves at most one page, however long
        // the drag.
        if (dragX < -threshold && pageIndex < 2) {
            ++pageIndex
        } else if (dragX > threshold) {
            if (pageIndex > 0) {
                --pageIndex
            }
        }

        // Page 0 lands at track.width/2, the clamp maximum, and each later page lands W further
        // left.
        val destinationX = track.width * 0.5f - director.stage.width * pageIndex
        // The dots and icons update only when the transition completes, so they lag behind the
        // slide.
        director.transitions.addTransition(Transition(track, 100, 0, destinationX, easing = Easing.OUT_QUAD, onComplete = {
            navPrev.touchable = pageIndex > 0
            navNext.touchable = pageIndex < 2

            if (pageIndex == 0) {
                indicatorLeft.texture = Theme.pointSelected
                indicatorCenter.texture = Theme.pointNormal
                indicatorRight.texture = Theme.pointNormal
            } else if (pageIndex == 1) {
                indicatorLeft.texture = Theme.pointNormal
                indicatorCenter.texture = Theme.pointSelected
                indicatorRight.texture = Theme.pointNormal
            } else if (pageIndex == 2) {
                indicatorLeft.texture = Theme.pointNormal
                indicatorCenter.texture = Theme.pointNormal
                indicatorRight.texture = Theme.pointSelected
            }
        }))
    }

    override fun onHiding() {
        super.onHiding()

        // As the screen leaves, only the visible page's panel stays touchable.
        panel4.touchable = pageIndex == 0
        panel5.touchable = pageIndex == 1
        panel6.touchable = pageIndex == 2
    }

    override fun onShowing() {
        super.onShowing()

        panel4.setResult(4, true)
        panel5.setResult(5, true)
        panel6.setResult(6, true)

        // Every panel is made touchable here, and onHiding narrows this back to the visible page's
        // panel.
        panel4.touchable = true
        panel5.touchable = true
        panel6.touchable = true

        // Matches snapToPage's page 0 target, so the screen always opens on the left page. The dot
        // and icon state below must mirror the pageIndex == 0 branch of snapToPage's onComplete.
        track.x = track.width * 0.5f
        pageIndex = 0

        indicatorLeft.texture = Theme.pointSelected
        indicatorCenter.texture = Theme.pointNormal
        indicatorRight.texture = Theme.pointNormal
        navPrev.touchable = false
        navNext.touchable = true
    }
}
