/*
 * Runs a sliding-tile puzzle screen: it builds a gridSize×gridSize set of numbered tiles, restores
 * a saved board or shuffles a new one, lets the player drag or tap tiles toward the empty cell,
 * and records wins. The state is `board`, a row-major list where 0 marks the empty cell and a
 * value v is drawn by cells[v-1]. A gesture runs cellDown (findMovablePath fills selection), then
 * cellMove (drags the path, clamped), then cellUp or cellClick (shiftSelection or slideSelection).
 * Every finished animation ends in updateBoard, which snaps tiles and calls setupLevel; with a
 * non-null phase that call only checks for a win, while setPhase(null) beforehand forces a full
 * rebuild. Progress is written through GameProgress after a shuffle, on a win, on restart and in
 * onHiding.
 */
package app.ui

import android.content.Context
import app.engine.Director
import app.engine.Easing
import app.engine.GameEvent
import app.engine.NinePatchSprite
import app.engine.Point
import app.engine.Timer
import app.engine.Transition
import com.fendalor.fifteen.R
import java.util.Locale
import java.util.Random
import kotlin.math.abs
import kotlin.math.floor

/**
 * A widget that owns the puzzle tiles and the background, and writes the timer or title text and
 * the restart button state into the given navBar.
 */
class GameBoard(context: Context, private val navBar: GameHud) :
    EngineWidget(context) {

    /**
     * Touch handlers act only in INPUT. AUTO covers slide animations, DISTRIBUTION covers the
     * shuffle animation, and WIN is set once the board is solved. The timer counts only during
     * INPUT and AUTO.
     */
    enum class GamePhase { DISTRIBUTION, INPUT, AUTO, WIN }

    /**
     * The background panel; setupLevel later centres it on the grid and sizes it to the grid plus
     * 4 units of width and 8 of height.
     */
    private val grid = NinePatchSprite(
        this, 0f, 0f,
        Director.instance.stage.width + 4,
        Director.instance.stage.width + 8,
        Theme.gameBackground,
        LayoutMetrics.tallInsets
    )

    /**
     * 0 means free play, using GameProgress.currentMode and save4/5/6. A value n > 0 selects
     * packItems[n-1], packSaves[n-1] and Theme.packFarm[n-1].
     */
    var levelIndex: Int = 0
        private set

    private val cells = ArrayList<Tile>()
    private var gridSize: Int = 4
    /**
     * floor keeps cells a whole number of units. With a stage width of 320 and 6 cells this gives 53, and
     * gridLeft becomes (320 - 318) / 2 = 1.
     */
    private var cellSize = floor(Director.instance.stage.width / gridSize)
    /**
     * The height left after the ad (divided by stage.scale to convert to stage units), the header
     * and the grid is split evenly above and below, so the grid sits centred under the header.
     */
    private var paddingTop = (Director.instance.stage.height - context.resources.getDimensionPixelSize(R.dimen.ad_height) / Director.instance.stage.scale -
            LayoutMetrics.headerHeight - cellSize * gridSize) * 0.5f
    private var gridTop = LayoutMetrics.headerHeight + paddingTop
    private var gridLeft = (Director.instance.stage.width - gridSize * cellSize) * 0.5f

    /**
     * Row-major cell contents. board[i] = v means tile v sits in cell i. The board is solved when
     * cells 0..n-2 hold 1..n-1 and the last cell holds 0.
     */
    private var board: MutableList<Int> = ArrayList()
    /**
     * Cell indices of the current gesture, empty cell first and touched cell last. A non-empty
     * list means a drag or slide is in progress; slideSelection clears it once every tile has
     * landed.
     */
    private var selection: MutableList<Int> = ArrayList()
    /**
     * null means the next setupLevel call rebuilds the level from the save instead of only
     * checking for a win.
     */
    private var phase: GamePhase? = null
    private var timerTask: Timer? = null
    private var elapsedSeconds = 0

    /**
     * With a path from cellDown still pending in INPUT, a click commits the shift whatever the
     * drag distance was.
     */
    private fun handleCellClick(event: GameEvent): Boolean {
        if (event.target is Tile && phase == GamePhase.INPUT && selection.isNotEmpty()) {
            shiftSelection()
        }
        return true
    }

    private fun handleCellDown(event: GameEvent): Boolean {
        val tile = event.target
        if (tile is Tile) {
            if (phase == GamePhase.INPUT && selection.isEmpty()) {
                // Finds which cell holds the touched tile; if it is not found, cell 0 is used.
                val tileIndex = board.indexOf(tile.index).takeIf { it >= 0 } ?: 0
                selection = findMovablePath(tileIndex)
                if (selection.isNotEmpty()) {
                    // The first entry of the path is the empty cell
                    val emptyCell = selection.first()
                    // The sign and size of the index gap give the direction. On 4×4 with the empty
                    // cell at 5 and cell 7 touched, 7-5 = 2 lies in 1..3, so leftDrag. With the
                    // empty cell at 1 and cell 9 touched, 9-1 = 8 >= 4, so topDrag. Row gaps are
                    // always below gridSize and column gaps at least gridSize.
                    tile.leftDrag = tileIndex - emptyCell in 1..<gridSize
                    tile.rightDrag = emptyCell - tileIndex in 1..<gridSize
                    tile.topDrag = tileIndex - emptyCell >= gridSize
                    tile.bottomDrag = emptyCell - tileIndex >= gridSize
                    return true
                }
            }
            // Reached when there is no movable path or a gesture is already underway; clearing the
            // flags leaves this tile with no drag axis.
            tile.leftDrag = false
            tile.rightDrag = false
            tile.topDrag = false
            tile.bottomDrag = false
        }
        return true
    }

    private fun handleCellMove(event: GameEvent): Boolean {
        val tile = event.target
        if (tile is Tile) {
            if (phase == GamePhase.INPUT && selection.isNotEmpty()) {
                // Every tile in the path is moved by the same amount. The touched tile's flags
                // pick the clamp rule for all of them.
                val deltaPoint = event.params["deltaPoint"]
                if (deltaPoint is Point) {
                    for (cell in selection) {
                        // Skips the empty cell, which has no tile to move.
                        if (board[cell] > 0) {
                            val shiftableTile = cells[board[cell] - 1]
                            shiftableTile.x -= deltaPoint.x
                            shiftableTile.y -= deltaPoint.y
                            val cellPos = getCellPosition(cell)
                            // Keep the dragged tiles on their axis, at most one cell away
                            when {
                                tile.leftDrag -> {
                                    // Left drag keeps x between one tile size left of the home
                                    // cell and the home cell itself, and pins y to the row.
                                    if (shiftableTile.x < cellPos.x - shiftableTile.size)
                                        shiftableTile.x = cellPos.x - shiftableTile.size
                                    if (shiftableTile.x > cellPos.x)
                                        shiftableTile.x = cellPos.x
                                    if (shiftableTile.y != cellPos.y)
                                        shiftableTile.y = cellPos.y
                                }
                                tile.rightDrag -> {
                                    if (shiftableTile.x > cellPos.x + shiftableTile.size)
                                        shiftableTile.x = cellPos.x + shiftableTile.size
                                    if (shiftableTile.x < cellPos.x)
                                        shiftableTile.x = cellPos.x
                                    if (shiftableTile.y != cellPos.y)
                                        shiftableTile.y = cellPos.y
                                }
                                tile.topDrag -> {
                                    if (shiftableTile.y < cellPos.y - shiftableTile.size)
                                        shiftableTile.y = cellPos.y - shiftableTile.size
                                    if (shiftableTile.y > cellPos.y)
                                        shiftableTile.y = cellPos.y
                                    if (shiftableTile.x != cellPos.x)
                                        shiftableTile.x = cellPos.x
                                }
                                tile.bottomDrag -> {
                                    if (shiftableTile.y > cellPos.y + shiftableTile.size)
                                        shiftableTile.y = cellPos.y + shiftableTile.size
                                    if (shiftableTile.y < cellPos.y)
                                        shiftableTile.y = cellPos.y
                                    if (shiftableTile.x != cellPos.x)
                                        shiftableTile.x = cellPos.x
                                }
                            }
                        }
                    }
                }
            } else {
                tile.leftDrag = false
                tile.rightDrag = false
                tile.topDrag = false
                tile.bottomDrag = false
            }
        }
        return true
    }

    private fun handleCellUp(event: GameEvent): Boolean {
        val tile = event.target
        if (tile is Tile) {
            if (phase == GamePhase.INPUT && selection.isNotEmpty()) {
                // selection.last() is the touched tile's own cell, so this measures how far the
                // tile left its home. With tile size 80, the move commits at 20 units or more.
                val cellPos = getCellPosition(selection.last())
                // Dragged at least a quarter of a cell: commit the move, else slide back
                if ((((tile.leftDrag || tile.rightDrag) && abs(tile.x - cellPos.x) >= tile.size * 0.25f) ||
                            ((tile.topDrag || tile.bottomDrag) && abs(tile.y - cellPos.y) >= tile.size * 0.25f))) {
                    shiftSelection()
                } else {
                    slideSelection()
                }
            }
        }
        return true
    }

    /**
     * Runs a full rebuild when phase is null: it sizes the grid, loads the save, recreates the
     * tiles, and then either shuffles or shows the saved board. With any other phase it only
     * decides between WIN and INPUT.
     */
    private fun setupLevel() {
        if (phase == null) {
            gridSize = if (levelIndex == 0) GameProgress.currentMode else GameProgress.packItems[levelIndex - 1].mode
            cellSize = floor(Director.instance.stage.width / gridSize)
            paddingTop = (Director.instance.stage.height - context.resources.getDimensionPixelSize(R.dimen.ad_height) / Director.instance.stage.scale -
                    LayoutMetrics.headerHeight - cellSize * gridSize) * 0.5f
            gridTop = LayoutMetrics.headerHeight + paddingTop
            gridLeft = (Director.instance.stage.width - gridSize * cellSize) * 0.5f

            val levelData = if (levelIndex == 0) {
                when (gridSize) {
                    5 -> GameProgress.save5
                    6 -> GameProgress.save6
                    else -> GameProgress.save4
                }
            } else {
                GameProgress.packSaves[levelIndex - 1]
            }
            // The saved list itself becomes board, so later moves change the save's list in place.
            @Suppress("UNCHECKED_CAST")
            board = levelData["game"] as MutableList<Int>

            // A saved board sized for another grid is discarded. Free play then starts a fresh
            // shuffle, and a pack falls back to a copy of its defaultSave. An empty save passes
            // through and leads to a shuffle.
            if (board.isNotEmpty() && board.size != gridSize * gridSize) {
                board = if (levelIndex == 0)
                    ArrayList()
                else
                    GameProgress.packItems[levelIndex - 1].defaultSave.toMutableList()
            }

            elapsedSeconds = levelData["time"] as Int

            // Old tiles lose their listeners and are detached before new ones are built, so only
            // the new set reacts to touches.
            cells.forEach { cell ->
                cell.removeAllListeners()
                cell.detach()
            }
            cells.clear()

            grid.x = Director.instance.stage.getHalfWidth()
            grid.y = gridTop + cellSize * gridSize * 0.5f
            grid.width = cellSize * gridSize + 4
            grid.height = cellSize * gridSize + 8

            val texture = if (levelIndex == 0) null else Theme.packFarm[levelIndex - 1]
            for (y in 0..<gridSize) {
                for (x in 0..<gridSize) {
                    // Creates gridSize²-1 tiles: 15 on 4×4, where y=3, x=3 gives index 16 and is
                    // skipped. Tile v is stored at cells[v-1] and placed at cell v-1, which is the
                    // solved layout.
                    val index = y * gridSize + x + 1
                    if (index < gridSize * gridSize) {
                        val newTile = Tile(this, index, cellSize, gridSize, texture)
                        newTile.setPosition(getCellPosition(index - 1))
                        newTile.addEventListener("cellDown", ::handleCellDown)
                        newTile.addEventListener("cellMove", ::handleCellMove)
                        newTile.addEventListener("cellUp", ::handleCellUp)
                        newTile.addEventListener("cellClick", ::handleCellClick)
                        cells.add(newTile)
                    }
                }
            }

            // The board starts solved with 0 in the last cell. Each step swaps the empty cell with
            // a random neighbour inside the grid bounds.
            if (board.isEmpty()) {
                setPhase(GamePhase.DISTRIBUTION)
                for (i in 1..<gridSize * gridSize) {
                    board.add(i)
                }
                board.add(0)
                // Shuffle by random walks of the empty cell so the puzzle stays solvable
                val rnd = Random(System.nanoTime())
                var currentIndex = gridSize * gridSize - 1
                // gridSize² × 100 steps, for example 1600 on 4×4 or 3600 on 6×6.
                repeat(gridSize * 100 * gridSize) {
                    val neighbors = ArrayList<Int>()
                    if (currentIndex % gridSize > 0) neighbors.add(currentIndex - 1)
                    if (currentIndex % gridSize < gridSize - 1) neighbors.add(currentIndex + 1)
                    if (currentIndex / gridSize > 0) neighbors.add(currentIndex - gridSize)
                    if (currentIndex / gridSize < gridSize - 1) neighbors.add(currentIndex + gridSize)
                    val neighborIndex = neighbors[rnd.nextInt(neighbors.size)]
                    board[currentIndex] = board[neighborIndex]
                    board[neighborIndex] = 0
                    currentIndex = neighborIndex
                }

                // The new board is saved at once, with the restored time, before the animation
                // starts.
                if (levelIndex == 0) {
                    when (gridSize) {
                        4 -> GameProgress.save4 = mapOf("game" to board, "time" to elapsedSeconds)
                        5 -> GameProgress.save5 = mapOf("game" to board, "time" to elapsedSeconds)
                        6 -> GameProgress.save6 = mapOf("game" to board, "time" to elapsedSeconds)
                    }
                } else {
                    GameProgress.packSaves[levelIndex - 1] = mapOf("game" to board, "time" to elapsedSeconds)
                }
                GameProgress.saveProgress(context)
                // Tiles are still at their solved positions here; the two-stage animation gathers
                // them and then spreads them to their shuffled cells.
                animateCellsToCenter(false)
            } else {
                setPhase(GamePhase.INPUT)
                updateBoard()
            }
        } else {
            // Checks that cells 0..size-2 hold 1..size-1, for example 1..15 in cells 0..14 on 4×4.
            // The remaining cell must then be the 0.
            val complete = (1..<board.size).all { board[it - 1] == it }
            setPhase(if (complete) GamePhase.WIN else GamePhase.INPUT)
        }
    }

    /**
     * Places each tile at its cell's centre and refreshes the header label. The closing setupLevel
     * call performs the win check after every move, or the rebuild when phase is null.
     */
    private fun updateBoard() {
        if (board.isNotEmpty() && cells.isNotEmpty()) {
            for (index in board.indices) {
                if (board[index] > 0) {
                    cells[board[index] - 1].setPosition(getCellPosition(index))
                }
            }
        }
        if (levelIndex > 0) {
            val pack = GameProgress.packItems[levelIndex - 1]
            // A pack's title comes from a string resource found by the pack name, and it is shown
            // only once the pack is completed.
            val stringId = context.resources.getIdentifier(pack.name, "string", context.packageName)
            val title = context.getString(stringId)
            navBar.timerLabel.text = if (pack.isCompleted) title else "???"
        } else {
            navBar.timerLabel.text = if (GameProgress.optionTimer) formatTime() else "${gridSize}×$gridSize"
        }
        setupLevel()
    }

    /**
     * focusCounter starts at cells.size, which equals the number of non-zero board entries, so
     * animateCellsToGrid starts exactly when the last gather transition completes.
     */
    private fun animateCellsToCenter(shuffleMode: Boolean) {
        var focusCounter = cells.size
        for (i in board.indices) {
            if (board[i] > 0) {
                val tile = cells[board[i] - 1]
                val stageRef = Director.instance.stage
                val startX = stageRef.width / gridSize * 0.5f
                // Target offsets from (half the stage width, gridTop + the same) are the current offsets
                // divided by gridSize, e.g. 40 units becomes 10 on a 4×4 grid.
                val originNormX = (tile.x - stageRef.getHalfWidth()) / (stageRef.width * 0.5f)
                // The vertical centre used is gridTop plus half the stage width, the same as the
                // horizontal centre, as for a stage-width square.
                val originNormY = (tile.y - (gridTop + stageRef.getHalfWidth())) / (stageRef.width * 0.5f)
                Director.instance.transitions.add(
                    Transition(tile, 150L, 0L,
                        targetX = stageRef.getHalfWidth() + originNormX * startX,
                        targetY = gridTop + stageRef.getHalfWidth() + originNormY * startX,
                        easing = Easing.OUT_QUAD,
                        onComplete = {
                            focusCounter--
                            if (focusCounter == 0) animateCellsToGrid()
                        })
                )
            }
        }
    }

    /**
     * Moves every tile to its board cell. When the last one arrives, input opens and updateBoard
     * runs the usual win check.
     */
    private fun animateCellsToGrid() {
        var focusCount = cells.size
        for (i in board.indices) {
            if (board[i] > 0) {
                val tile = cells[board[i] - 1]
                val cellPos = getCellPosition(i)
                Director.instance.transitions.add(
                    Transition(tile, 150L, 0L,
                        targetX = cellPos.x,
                        targetY = cellPos.y,
                        easing = Easing.IN_QUAD,
                        onComplete = {
                            focusCount--
                            if (focusCount == 0) {
                                setPhase(GamePhase.INPUT)
                                updateBoard()
                            }
                        })
                )
            }
        }
    }

    /**
     * Returns the centre of a cell. On 6×6 with gridLeft 1 and cellSize 53, index 7 is row 1,
     * column 1, so x = 1 + 53 + 26.5 = 80.5 and y = gridTop + 79.5.
     */
    private fun getCellPosition(index: Int): Point {
        val row = index / gridSize
        val col = index % gridSize
        val x = gridLeft + col * cellSize + cellSize * 0.5f
        val y = gridTop + row * cellSize + cellSize * 0.5f
        return Point(x, y)
    }

    // Cells from the empty cell up to the touched one in the same row or column,
    // empty cell first and touched cell last; empty if nothing can move
    private fun findMovablePath(index: Int): MutableList<Int> {
        // Searches left, then right, then up, then down, and the first direction with an empty
        // cell wins. On 4×4 with cell 6 touched and cell 4 empty, col = 2 and idx = 2 hits
        // board[4] = 0, giving [4, 5, 6].
        val pathList = ArrayList<Int>()
        val col = index % gridSize
        if (col > 0) {
            for (idx in 1..col) {
                if (board[index - idx] == 0) {
                    for (p in index - idx..<index) pathList.add(p)
                    pathList.add(index)
                    break
                }
            }
        }
        if (pathList.isEmpty()) {
            val colWatch = gridSize - col - 1
            // For the last column colWatch is 0, so 1..0 is empty and the right search is skipped.
            for (idx in 1..colWatch) {
                if (board[index + idx] == 0) {
                    // Counts down from the empty cell so that it stays first in the list.
                    for (q in index + idx downTo index + 1) pathList.add(q)
                    pathList.add(index)
                    break
                }
            }
        }
        val row = index / gridSize
        if (pathList.isEmpty() && row > 0) {
            for (idx in 1..row) {
                if (board[index - gridSize * idx] == 0) {
                    for (jump in index - gridSize * idx..<index step gridSize) pathList.add(jump)
                    pathList.add(index)
                    break
                }
            }
        }
        if (pathList.isEmpty()) {
            val rowRef = gridSize - row - 1
            for (idx in 1..rowRef) {
                if (board[index + gridSize * idx] == 0) {
                    for (jump in index + gridSize * idx downTo index + gridSize step gridSize) pathList.add(jump)
                    pathList.add(index)
                    break
                }
            }
        }
        return pathList
    }

    /**
     * Each path cell takes the value of the next one, and the touched cell becomes empty. For path
     * [4, 5, 6] holding [0, a, b], the result is [a, b, 0]. AUTO is set first so touches are
     * ignored until the slide ends.
     */
    private fun shiftSelection() {
        setPhase(GamePhase.AUTO)
        for (i in 0..<selection.size - 1) {
            board[selection[i]] = board[selection[i + 1]]
        }
        board[selection.last()] = 0
        slideSelection()
    }

    /**
     * Replaces the current save with an empty one, stores it, resets phase and dispatches "Game".
     * Free play picks the save slot by GameProgress.currentMode rather than gridSize.
     */
    private fun restartLevel(event: GameEvent): Boolean {
        if (levelIndex == 0) {
            when (GameProgress.currentMode) {
                4 -> GameProgress.save4 = GameProgress.createEmptySave()
                5 -> GameProgress.save5 = GameProgress.createEmptySave()
                6 -> GameProgress.save6 = GameProgress.createEmptySave()
            }
        } else {
            GameProgress.packSaves[levelIndex - 1] = GameProgress.createEmptySave()
        }
        GameProgress.saveProgress(context)
        setPhase(null)
        dispatchEvent(GameEvent(this, "Game"))
        return true
    }

    /**
     * Acts only on a real change. The restart button accepts touches only in INPUT.
     */
    private fun setPhase(newPhase: GamePhase?) {
        if (phase != newPhase) {
            phase = newPhase
            navBar.rightButton.touchable = phase == GamePhase.INPUT
            if (phase == GamePhase.WIN) {
                if (levelIndex == 0) {
                    when (gridSize) {
                        5 -> GameProgress.save5 = GameProgress.createEmptySave()
                        6 -> GameProgress.save6 = GameProgress.createEmptySave()
                        else -> GameProgress.save4 = GameProgress.createEmptySave()
                    }
                    // The statistics list is changed in place, and saveProgress below writes it
                    // out.
                    val statsList = when (gridSize) {
                        5 -> GameProgress.statistics5
                        6 -> GameProgress.statistics6
                        else -> GameProgress.statistics4
                    } as MutableList<Map<String, Long>>
                    // Keep the five best times, fastest first
                    var replaced = false
                    for (i in statsList.indices) {
                        // The new time goes before the first entry with a strictly longer time, so
                        // ties keep the older entry first; a missing time counts as 0. With times
                        // [30, 45, 60, 70, 90], a win in 50 goes at position 2 and the 90 is
                        // dropped.
                        if (elapsedSeconds < (statsList[i]["time"] ?: 0L)) {
                            statsList.add(i, mapOf("date" to System.currentTimeMillis(), "time" to elapsedSeconds.toLong()))
                            replaced = true
                            if (statsList.size > 5) {
                                statsList.removeAt(statsList.size - 1)
                            }
                            break
                        }
                    }
                    // A time no faster than any entry is appended only while fewer than five are
                    // kept.
                    if (!replaced && statsList.size < 5) {
                        statsList.add(mapOf("date" to System.currentTimeMillis(), "time" to elapsedSeconds.toLong()))
                    }
                } else {
                    GameProgress.packItems[levelIndex - 1].isCompleted = true
                    GameProgress.packSaves[levelIndex - 1] = GameProgress.createEmptySave()
                }
                GameProgress.saveProgress(context)
                // Quick complete in free play skips the win menu. phase is set to null directly,
                // so the setPhase(null) inside restartLevel changes nothing.
                if (levelIndex == 0 && GameProgress.optionQuickComplete) {
                    phase = null
                    restartLevel(GameEvent(this, "click"))
                } else {
                    dispatchEvent(
                        GameEvent(this, "WinMenu",
                            mapOf("mode" to gridSize,
                                "time" to elapsedSeconds.toLong(),
                                "textureNumber" to levelIndex)
                        )
                    )
                }
            }
        }
    }

    /**
     * For example, 125 seconds gives mins = floor(2.08) = 2 and secs = 5, so "02:05". Digits
     * follow the locale named in the string resource.
     */
    private fun formatTime(): String {
        val mins = floor(elapsedSeconds / 60f)
        val secs = elapsedSeconds % 60
        val localeInstance = Locale(context.getString(R.string.locale))
        val minTxt = String.format(localeInstance, "%02d", mins.toInt())
        val secTxt = String.format(localeInstance, "%02d", secs)
        return "$minTxt:$secTxt"
    }

    /**
     * Counting stops during DISTRIBUTION and WIN. The label updates only in free play with the
     * timer option on.
     */
    private fun onTimerTick() {
        if (phase == GamePhase.INPUT || phase == GamePhase.AUTO)
            elapsedSeconds++
        if (GameProgress.optionTimer && levelIndex == 0)
            navBar.timerLabel.text = formatTime()
    }

    /**
     * counter starts at selection.size - 1, the number of tiles in the path, because exactly one
     * path cell is empty both before and after a shift. Duration is 50 ms per cell of distance: a
     * tile 40 units off with cellSize 80 takes 25 ms.
     */
    private fun slideSelection() {
        setPhase(GamePhase.AUTO)
        var counter = selection.size - 1
        selection.forEach { index ->
            if (board[index] > 0) {
                val tile = cells[board[index] - 1]
                val cellPos = getCellPosition(index)
                val moved = (abs(tile.x - cellPos.x) + abs(tile.y - cellPos.y))
                Director.instance.transitions.add(
                    Transition(tile, (moved / cellSize * 50f).toLong(), 0L,
                        targetX = cellPos.x,
                        targetY = cellPos.y,
                        easing = Easing.IN_OUT_QUAD,
                        onComplete = {
                            counter--
                            if (counter == 0) {
                                selection.clear()
                                setPhase(GamePhase.INPUT)
                                updateBoard()
                            }
                        })
                )
            }
        }
    }

    override fun onShown() {
        super.onShown()
        // A 1000 ms timer drives onTimerTick; onHiding removes it along with the restart listener.
        timerTask = Director.instance.timers.addTimer(1000f, { onTimerTick() }, 0)
        navBar.rightButton.addEventListener("click", ::restartLevel)
    }

    /**
     * Saves an unfinished board that has the right size, then drops the restart listener and the
     * tick timer that onShown added.
     */
    override fun onHiding() {
        super.onHiding()
        if (phase != null && phase != GamePhase.WIN && board.size == gridSize * gridSize) {
            if (levelIndex == 0) {
                when (gridSize) {
                    4 -> GameProgress.save4 = mapOf("game" to board, "time" to elapsedSeconds)
                    5 -> GameProgress.save5 = mapOf("game" to board, "time" to elapsedSeconds)
                    6 -> GameProgress.save6 = mapOf("game" to board, "time" to elapsedSeconds)
                }
            } else {
                GameProgress.packSaves[levelIndex - 1] = mapOf("game" to board, "time" to elapsedSeconds)
            }
            GameProgress.saveProgress(context)
        }
        navBar.rightButton.removeEventListeners("click")
        timerTask?.let { Director.instance.timers.removeTimer(it) }
    }

    /**
     * Clearing phase first makes the updateBoard → setupLevel call rebuild the level from its
     * save.
     */
    override fun onShowing() {
        super.onShowing()
        setPhase(null)
        updateBoard()
    }

    /**
     * Sets levelIndex before the rebuild; setupLevel derives gridSize again from the same source.
     */
    fun setLevelIndex(index: Int) {
        levelIndex = index
        gridSize = if (levelIndex == 0) GameProgress.currentMode else GameProgress.packItems[levelIndex - 1].mode
        onShowing()
    }
}
