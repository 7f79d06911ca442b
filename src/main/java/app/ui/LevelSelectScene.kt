package app.ui

import android.content.Context
import app.engine.DisplayContainer
import app.engine.DisplayObject
import app.engine.Director
import app.engine.Easing
import app.engine.GameEvent
import app.engine.TextureSprite
import app.engine.TouchEvent
import app.engine.TouchPhase
import app.engine.Transition
import app.ui.Theme.pointNormal as PointPassive
import app.ui.Theme.pointSelected as PointSelected
import com.fendalor.fifteen.R
import kotlin.math.abs
import kotlin.math.floor

/**
 * Сцена выбора набора уровней: карточки наборов прокручиваются по горизонтали,
 * под ними расположены точки навигации.
 */
class LevelSelectScene(context: Context) : EngineWidget(context) {
    /** Главный контейнер всех виджетов прокрутки. */
    private val root = DisplayContainer()
    /** Контейнеры-ячейки карточек наборов. */
    private val itemGroups = ArrayList<DisplayContainer>()
    /** Карточки наборов для прокрутки. */
    private val cards = ArrayList<PackPreview>()
    /** Спрайты точек, обозначающих активную ячейку. */
    private val dots = ArrayList<TextureSprite>()
    /** Индекс выбранной карточки. */
    var selectedIndex = 0
        private set
    /** Горизонтальная координата контейнера прокрутки в начале касания. */
    private var dragStartX = 0f
    /** Предыдущая X-координата касания. */
    private var lastTouchX = 0f
    /** X-координата в момент первого прикосновения. */
    private var touchDownX = 0f
    /** Y-координата в момент первого прикосновения. */
    private var touchDownY = 0f
    /** Признак того, что касание не сместилось дальше 10 единиц от начальной точки. */
    private var isTap = false

    init {
        // Stage height minus the gap1o2 dimension (pixels divided by Director.stage.scale to get
        // stage units) minus LayoutMetrics.headerHeight.
        val itemWidth = Director.stage.height - with(context) { resources.getDimensionPixelSize(R.dimen.gap1o2) / Director.stage.scale } - LayoutMetrics.headerHeight
        val topGap = (Director.stage.height - with(context) { resources.getDimensionPixelSize(R.dimen.gap1o2) / Director.stage.scale } - LayoutMetrics.headerHeight - Director.stage.width) / 2f
        val y = -itemWidth * 0.5f + topGap + Director.stage.width * 0.75f * 0.5f
        var frameWidth = 0f
        var gap = 0f
        var x = 0f
        var dotX = 0f

        for (index in 0 until GameProgress.packItems.size) {
            val pack = GameProgress.packItems[index]
            val group = DisplayContainer()
            root.addChild(group)
            val card = PackPreview(root, pack, context)
            val dot = TextureSprite(this, PointPassive)

            if (index == 0) {
                // Computed once from the first card, so every card is assumed to be that width.
                // Example: stage.width 480, card.width 300, 3 packs: gap = (480 - 300 - 44) * 0.5
                // = 68, frameWidth = 368, x = -(3 * 368 + 68 + 44) * 0.5 = -608.
                gap = (Director.stage.width - card.width - 44f) * 0.5f; frameWidth = card.width + gap; x = -(GameProgress.packItems.size * frameWidth + gap + 44f) * 0.5f
            }
            // Крайние ячейки шире на половину промежутка и отступ от края.
            group.width = frameWidth
            if (index == 0)
                // 22 is half of the 44 reserved in the start x, so each end cell takes its share.
                // With gap 68 each end cell grows by 56.
                group.width += (gap / 2 + 22f)
            if (index == GameProgress.packItems.size - 1)
                group.width += (gap / 2 + 22f)
            group.height = itemWidth
            // Ячейки выкладываются вплотную друг к другу слева направо.
            group.x = x + group.width * 0.5f
            // x now holds the right edge of this cell, which is the left edge of the next.
            x = group.x + group.width * 0.5f

            card.x = group.x
            if (index == 0)
                // Shifted by half the extra width so the card stays where a plain frameWidth cell
                // would centre it.
                card.x += (gap / 2 + 22f) / 2
            if (index == GameProgress.packItems.size - 1)
                card.x -= (gap / 2 + 22f) / 2
            card.y = y
            val dotsTop = LayoutMetrics.headerHeight + topGap + Director.stage.width * 0.75f * 0.5f + card.contentBottom
            // Ряд точек навигации центрируется на сцене.
            if (dotX == 0f)
                // Zero marks "not yet placed". The row spans packItems.size dot widths, and the
                // first centre sits half a dot in.
                dotX = Director.stage.centerX - dot.width * GameProgress.packItems.size * 0.5f + dot.width * 0.5f
            dot.x = dotX
            dot.y = Director.stage.height - with(context) { resources.getDimensionPixelSize(R.dimen.gap1o2) / Director.stage.scale } - (Director.stage.height - with(context) { resources.getDimensionPixelSize(R.dimen.gap1o2) / Director.stage.scale } - dotsTop) * 0.5f
            dotX = dot.x + dot.width

            itemGroups.add(group)
            cards.add(card)
            dots.add(dot)
        }

        // Read after all cells are added, so the height covers the whole row.
        root.y = LayoutMetrics.headerHeight + root.height * 0.5f

        // Only touches that reach root drive the scroll.
        root.addEventListener("touch", this::scroll)

        addChild(root)
    }

    /** Сценарий прокрутки списка. */
    private fun scroll(e: GameEvent): Boolean {
        if (e is TouchEvent) {
            when (e.phase) {
                TouchPhase.BEGUN -> {
                    dragStartX = root.x
                    lastTouchX = e.x
                    touchDownX = e.x
                    touchDownY = e.y
                    isTap = true
                }
                TouchPhase.MOVED -> {
                    // Whole units while moving; ENDED and CANCELED add the unrounded remainder.
                    root.x += floor(e.x - lastTouchX)
                    lastTouchX = e.x
                    // Once the touch leaves a 10-unit box on either axis, isTap stays false
                    // until the next BEGUN, so at release it means "this was a tap".
                    if (abs(e.x - touchDownX) > 10f || abs(e.y - touchDownY) > 10f)
                        isTap = false
                }
                TouchPhase.ENDED -> {
                    root.x += e.x - lastTouchX
                    lastTouchX = e.x
                }
                TouchPhase.CANCELED -> {
                    root.x += e.x - lastTouchX
                    lastTouchX = e.x
                }
                else -> {
                }
            }
            // Ограничение прокрутки краями списка.
            val rightBorderX = Director.stage.width - root.width * 0.5f
            // rightBorderX is the lowest allowed root.x and leftBorderX the highest. If root is
            // narrower than the bounds allow, the later left clamp wins.
            if (root.x < rightBorderX)
                root.x = rightBorderX
            val leftBorderX = root.width * 0.5f
            if (root.x > leftBorderX)
                root.x = leftBorderX
            if (e.phase == TouchPhase.ENDED || e.phase == TouchPhase.CANCELED)
                // Snapping runs only when the touch ends or is cancelled, after clamping.
                snapToNearestCard()
            // Every touch event is consumed, whatever its phase.
            return true
        }
        return false
    }

    /** Сценарий выбора ячейки по результатам прокрутки. */
    private fun snapToNearestCard() {
        val selectedCard = cards[selectedIndex]
        val bounds = selectedCard.bounds()
        val tappableTop = selectedCard.contentBottom - selectedCard.height * 0.5f
        if (isTap && touchDownX >= bounds.x - selectedCard.width * 0.5f && touchDownX <= bounds.x + selectedCard.width * 0.5f && touchDownY >= bounds.y - selectedCard.height * 0.5f + tappableTop && touchDownY <= bounds.y + selectedCard.height * 0.5f + tappableTop) {
            // Нажатие на выбранную карточку: переход в игру
            root.x = -selectedCard.x + Director.stage.width * 0.5f
            dispatchEvent(GameEvent(this, "Game"))
        } else {
            // Переход на соседнюю ячейку и анимация выравнивания
            val scrollDelta = root.x - dragStartX
            val itemWidth = selectedCard.width
            val minimumScrollDistance = (Director.stage.width - itemWidth) * 0.5f
            // The index moves by at most one per gesture, however far root was dragged.
            if (scrollDelta < -minimumScrollDistance && selectedIndex < GameProgress.packItems.size - 1)
                ++selectedIndex
            else if (scrollDelta > minimumScrollDistance && selectedIndex > 0)
                --selectedIndex
            val callback = { _: DisplayObject ->
                dots.forEachIndexed { index, dot ->
                    dot.texture = if (index == selectedIndex) PointSelected else PointPassive
                }
                cards.forEachIndexed { index, card ->
                    card.touchable = (index >= selectedIndex - 2) && (index <= selectedIndex + 2)
                    card.refresh()
                }
            }
            Director.transitions += Transition(
                    target = root,
                    duration = 100,
                    targetX = -cards[selectedIndex].x + Director.stage.width * 0.5f,
                    easing = Easing.OUT_QUAD,
                    onComplete = callback
            )
        }
    }

    override fun onShown() {
        super.onShown()
        cards.forEachIndexed { index, card ->
            card.touchable = index >= selectedIndex - 2 && index <= selectedIndex + 2
            card.refresh()
        }
    }

    override fun onHiding() {
        super.onHiding()
        // Доступна только выбранная карточка, последняя тоже проверяется.
        val lastItemIndex = cards.size - 1
        if (lastItemIndex > 0)
            for (index in 0..lastItemIndex)
                cards[index].touchable = index == selectedIndex
    }

    override fun onShowing() {
        super.onShowing()
        val selectedCard = cards[selectedIndex]
        selectedCard.refresh()
        // Centres the selected card at half of Director.stage.width, the same target the snap
        // tween uses.
        root.x = -selectedCard.x + Director.stage.width * 0.5f
        dots.forEachIndexed { index, dot ->
            dot.texture = if (index == selectedIndex) PointSelected else PointPassive
        }
    }
}
