/*
 * Drives the whole app through Device: each test writes the state it needs into the app's shared
 * preferences, launches, then taps or drags at on-screen items found by their text and checks the
 * scene Device reports as current, the board order and what was stored. find and tap turn a label
 * into a screen point, cell and tapCell turn a board cell into the centre of the tile it holds,
 * and timer turns the bar's mm:ss label into seconds. Pack progress is reset before each test and
 * the device is closed after it, so a test may close and relaunch part-way through.
 */
package com.fendalor.fifteen

import android.content.SharedPreferences
import android.view.ViewGroup
import app.engine.Director
import app.engine.DisplayObject
import app.engine.GameView
import app.ui.CarouselWidget
import app.ui.GameBoard
import app.ui.GameProgress
import app.ui.LevelCompleteScreen
import app.ui.LevelSelectScene
import app.ui.MainMenuScene
import app.ui.OptionsMenu
import com.applovin.mediation.ads.MaxAdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * One test per screen feature, each through the running app: [Device] acts as the
 * GL thread and the screen, and the asserts read end states.
 */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    /**
     * Set by launch; tests that relaunch part-way replace it with a new device.
     */
    private lateinit var device: Device
    /**
     * Read afresh on every use from the file the app keeps its saves, statistics and options in,
     * so edits made before launch are what the app reads at start.
     */
    private val prefs: SharedPreferences
        get() = RuntimeEnvironment.getApplication().getSharedPreferences("com.fendalor.fifteen_preferences", 0)

    /** Pack progress lives in GameProgress between tests (app data does not): start each test afresh. */
    @Before
    fun freshPack() {
        Device.resetPackProgress()
    }

    @After
    fun close() {
        // Closes only a device that was launched and not already destroyed, so a test that closed
        // its device itself is not closed twice.
        if (::device.isInitialized && !device.controller.get().isDestroyed) device.close()
    }

    private fun launch() {
        // launch returns the device, so one line both builds it and starts the activity.
        device = Device().launch()
    }

    private fun find(text: String): Pair<Float, Float> {
        // Items are (text, x, y) triples and the first exact text match wins; a miss fails with
        // the whole screen described, so the log shows what was there instead.
        val found = device.items().firstOrNull { it.first == text } ?: throw AssertionError("no \"$text\" in\n" + device.describe())
        return Pair(found.second, found.third)
    }

    private fun tap(text: String) {
        val (x, y) = find(text)
        device.tap(x, y)
    }

    /**
     * Exact match only: "[4×4]" is the button, while "4×4" is a plain label.
     */
    private fun has(text: String) = device.items().any { it.first == text }

    /** Seconds on the bar's mm:ss timer label. */
    private fun timer(): Int = device.items().map { it.first }.first { it.matches(Regex("\\d\\d:\\d\\d")) }
        .split(":").let { it[0].toInt() * 60 + it[1].toInt() }

    /**
     * A save that was never written reads as the empty string.
     */
    private fun save(mode: Int): String = prefs.getString("save$mode", "")!!

    /** Centre in pixels of the tile in board cell [index]. */
    private fun cell(index: Int): Pair<Float, Float> =
        device.centre((Device.field(device.currentMenu, "cells") as List<*>)[device.board[index] - 1] as DisplayObject)

    private fun tapCell(index: Int) {
        // cell maps a board cell to the tile it holds: board[index] is the tile number and cells
        // is indexed by that number minus one, so with nearlySolved cell 15 holds tile 15 and uses
        // cells[14].
        val (x, y) = cell(index)
        device.tap(x, y)
    }

    /** A 4×4 board one move from solved: tile 15 sits right of the empty cell. */
    private val nearlySolved = "{\"game\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,0,15],\"time\":42}"

    @Test
    fun startLaysOutTheViewAndBannerAndRunsTheLoop() {
        launch()
        // The application object Robolectric built is the app's own class.
        assertTrue(RuntimeEnvironment.getApplication() is GameApplication)
        // The content view holds one layout with the game view as child 0 and the banner as child
        // 1.
        val layout = device.controller.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val banner = layout.getChildAt(1) as MaxAdView
        assertTrue(layout.getChildAt(0) is GameView)
        // The banner fills the layout's width, ends at its bottom edge and is 150 px high.
        assertEquals(layout.width, banner.width)
        assertEquals(layout.height, banner.bottom)
        assertEquals(150, banner.height)
        assertTrue(Director.running)
        assertTrue(device.currentMenu is MainMenuScene)
        assertTrue(has("Fifteen") && has("[Settings]") && has("[4×4]"))
        // The loop runs: on the board the timer counts while frames draw.
        tap("[playButtonNormal]")
        // A new game starts at 00:00.
        assertEquals(0, timer())
        // 1300 ms covers at least one whole second, so the label must have moved on.
        device.idle(1300)
        assertTrue(timer() >= 1)
        // The board (tile centres plus half a 270 px cell) stays clear of the banner.
        val lowest = device.items().filter { it.first.toIntOrNull() != null }.maxOf { it.third } + 135f
        assertTrue(lowest <= banner.top)
    }

    @Test
    fun mainMenuSelectsOneModeAndLeadsToEachScreen() {
        launch()
        // Reads each mode button's selected flag by reflection, in 4, 5, 6 order.
        fun selected() = listOf("mode4Button_", "mode5Button_", "mode6Button_")
            .map { Device.field(Device.field(device.currentMenu, it)!!, "selected") }
        assertEquals(listOf(true, false, false), selected())
        // Choosing 6×6 clears the other two and stores 6 as currentMode.
        tap("[6×6]")
        assertEquals(listOf(false, false, true), selected())
        assertEquals(6, prefs.getInt("currentMode", 0))
        // Each main-menu button opens its own scene, and back returns to the menu every time.
        for ((button, screen) in listOf(
            "[playButtonNormal]" to GameBoard::class, "[Farm pack]" to LevelSelectScene::class,
            "[Settings]" to OptionsMenu::class, "[Statistics]" to CarouselWidget::class)) {
            tap(button)
            assertEquals(screen, device.currentMenu::class)
            device.back()
            assertTrue(device.currentMenu is MainMenuScene)
        }
        // The board was built for the chosen mode: 6×6 gives 36 cells.
        assertEquals(36, device.board.size)
    }

    /** Whether [board] can be solved: inversions, plus the empty cell's row from the bottom on even sizes. */
    private fun solvable(board: List<Int>, n: Int): Boolean {
        // The empty cell, 0, takes no part in the inversion count.
        val tiles = board.filter { it > 0 }
        // Counts pairs i < j with tiles[j] < tiles[i]; for example [2, 1, 3] gives 1.
        val inversions = tiles.indices.sumOf { i -> (i + 1 until tiles.size).count { tiles[it] < tiles[i] } }
        // Odd n needs an even count. For even n, n - index/n is the empty cell's row counted from
        // the bottom starting at 1, and the sum must be odd: the solved 4×4 board has 0 inversions
        // and 0 at index 15, row 4 - 3 = 1, sum 1, solvable.
        return if (n % 2 == 1) inversions % 2 == 0 else (inversions + n - board.indexOf(0) / n) % 2 == 1
    }

    @Test
    fun freeGameIsShuffledSolvableSavedAndTimed() {
        launch()
        tap("[5×5]")
        tap("[playButtonNormal]")
        val board = device.board.toList()
        // Every number 0..24 appears exactly once.
        assertEquals((0..24).toList(), board.sorted())
        // Not the solved order, tiles 1..24 then the empty cell.
        assertNotEquals((1..24).toList() + 0, board)
        assertTrue(solvable(board, 5))
        // The new game is saved at once; List.toString writes "[a, b]" while the JSON has no
        // spaces, so the spaces are stripped before comparing.
        assertTrue(save(5).startsWith("{\"game\":" + board.toString().replace(" ", "")))
        assertEquals(0, timer())
        // 2200 ms covers at least two whole seconds.
        device.idle(2200)
        assertTrue(timer() >= 2)
        // With the timer option off the label names the mode.
        device.back()
        tap("[Settings]")
        // The first switch is the timer option, shown on (see the settings test); this turns it
        // off.
        tap("[switch on]")
        device.back()
        tap("[playButtonNormal]")
        // With the timer off the bar shows the mode name instead of mm:ss.
        assertTrue(has("5×5"))
        // Going back to the board resumes the saved game instead of shuffling a new one.
        assertEquals(board, device.board)
    }

    @Test
    fun tapShiftsARunDragCommitsOrSlidesBackRestartReshuffles() {
        // The empty cell starts at index 0, so the top row reads 0, 1, 2, 3.
        prefs.edit().putString("save4", "{\"game\":[0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15],\"time\":0}").commit()
        launch()
        tap("[playButtonNormal]")
        // Tapping cell 3, in the empty cell's row, slides tiles 1, 2 and 3 left as one run,
        // leaving the empty cell at index 3.
        tapCell(3)
        assertEquals(listOf(1, 2, 3, 0, 4, 5, 6, 7), device.board.take(8))
        // Cell 7 holds tile 7, right under the empty cell at index 3.
        val (x, y) = cell(7)
        // A 55 px drag upward is too short to commit: the board is unchanged and the tile is back
        // at its y within 1 px.
        device.drag(x, y, x, y - 55f)
        assertEquals(listOf(1, 2, 3, 0, 4, 5, 6, 7), device.board.take(8))
        assertEquals(y, cell(7).second, 1f)
        // A 120 px drag commits: tile 7 moves up into index 3 and the empty cell drops to 7.
        device.drag(x, y, x, y - 120f)
        assertEquals(listOf(1, 2, 3, 7, 4, 5, 6, 0), device.board.take(8))
        val before = device.board.toList()
        // The tap at this point must reshuffle: after 600 ms the board differs but still holds
        // 0..15 and is solvable.
        device.tap(1002f, 72f)
        device.idle(600)
        assertNotEquals(before, device.board)
        assertEquals((0..15).toList(), device.board.sorted())
        assertTrue(solvable(device.board, 4))
    }

    @Test
    fun winningRecordsTheTimeClearsTheSaveAndShowsTheWinScreen() {
        // Five stored best times, 30 to 70 s, in ascending order.
        val best = listOf(30, 40, 50, 60, 70).joinToString(",", "[", "]") { "{\"date\":1,\"time\":$it}" }
        // A board one move from solved with 42 s already on the clock, plus those five records.
        prefs.edit().putString("save4", nearlySolved).putString("statistics4", best).commit()
        launch()
        tap("[playButtonNormal]")
        // Cell 15 holds tile 15, next to the empty cell at 14, so this tap solves the board.
        tapCell(15)
        device.idle(300)
        assertTrue(device.currentMenu is LevelCompleteScreen)
        assertTrue(has("You won!") && has("[New game]") && has("[Main menu]") && has("Your result"))
        // A free game offers no Next; only pack games do (see the pack test).
        assertFalse(has("[Next]"))
        val times = GameProgress.statistics4.map { it["time"]!! }
        val time = times[2]
        // The game resumed at 42 s and ran only briefly before the win.
        assertTrue(time in 42L..60L)
        // The list stays sorted and holds five: the new time goes between 40 and 50, and 70 falls
        // off.
        assertEquals(listOf(30L, 40L, time, 50L, 60L), times)
        // The win screen lists the kept times but not the dropped 01:10; the new time is formatted
        // the same way, for example 45 s as 00:45.
        assertTrue(has("00:30") && has("01:00") && !has("01:10") && has("%02d:%02d".format(time / 60, time % 60)))
        // A won game's save is emptied, so the next Play cannot resume it.
        assertEquals("{\"game\":[],\"time\":0}", save(4))
        assertTrue(prefs.getString("statistics4", "")!!.contains("\"time\":$time"))
        tap("[New game]")
        assertTrue(device.currentMenu is GameBoard)
        // New game gives a fresh board holding all 16 values.
        assertEquals((0..15).toList(), device.board.sorted())

        // With quick complete on, a won free game starts again at once.
        device.close()
        // Empty statistics and quick complete on, from the same near-win.
        prefs.edit().putString("save4", nearlySolved).putString("statistics4", "[]").putBoolean("optionQuickComplete", true).commit()
        launch()
        tap("[playButtonNormal]")
        tapCell(15)
        // 600 ms lets the win pass and the next game come up without the win screen.
        device.idle(600)
        assertTrue(device.currentMenu is GameBoard)
        // The win was still recorded.
        assertEquals(1, GameProgress.statistics4.size)
        assertNotEquals((1..15).toList() + 0, device.board)
        // The new game is saved, not left as the emptied save.
        assertFalse(save(4).startsWith("{\"game\":[]"))
    }

    @Test
    fun packCardPlaysItsPictureAndWinningLeadsToTheNext() {
        // The first pack card's board, one move from solved.
        val beehive = "[1,2,3,4,5,6,7,8,9,10,11,12,13,14,0,15]"
        // packSaves is a JSON array of strings, each one a save escaped inside quotes; only the
        // first card gets one here.
        prefs.edit().putString("packSaves", "[\"{\\\"game\\\":$beehive,\\\"time\\\":0}\"]").commit()
        launch()
        tap("[Farm pack]")
        val pack = device.currentMenu as LevelSelectScene
        // The pack has 23 cards, and an unsolved card's name shows as ???.
        assertEquals(23, (Device.field(pack, "cards") as List<*>).size)
        assertTrue(has("???"))
        // A 700 px swipe to the left selects the next card; the swipe back returns to the first.
        device.drag(900f, 900f, 200f, 900f)
        assertEquals(1, pack.selectedIndex)
        device.drag(200f, 900f, 900f, 900f)
        assertEquals(0, pack.selectedIndex)
        // Tapping the card plays its saved board.
        tap("[card]")
        assertTrue(device.currentMenu is GameBoard)
        // The picture's name stays hidden while it is played.
        assertTrue(has("???"))
        tapCell(15)
        device.idle(300)
        assertTrue(device.currentMenu is LevelCompleteScreen)
        // Winning reveals the name and offers Next.
        assertTrue(has("Beehive") && has("[Next]"))
        assertTrue(GameProgress.packItems[0].isCompleted)
        // Completion is stored as a JSON array of booleans, one per card in order.
        assertTrue(prefs.getString("packItems", "")!!.startsWith("[true,false"))
        tap("[Next]")
        assertTrue(device.currentMenu is GameBoard)
        // Next opens the second card on its default board, since no save was given for it.
        assertEquals(GameProgress.packItems[1].defaultSave, device.board)
        assertTrue(has("???"))
    }

    @Test
    fun settingsSwitchesFlipAndSaveAndADragGoesToTheList() {
        launch()
        tap("[Settings]")
        // Re-reads the screen on each call, because tapping a switch changes its label.
        val switches = { device.items().filter { it.first.startsWith("[switch") } }
        // Order is timer, quick start, quick complete, as the preference checks below show.
        assertEquals(listOf("[switch on]", "[switch off]", "[switch off]"), switches().map { it.first })
        for (s in switches()) device.tap(s.second, s.third)
        assertEquals(listOf("[switch off]", "[switch on]", "[switch on]"), switches().map { it.first })
        assertFalse(prefs.getBoolean("optionTimer", true))
        assertTrue(prefs.getBoolean("optionQuickStart", false))
        assertTrue(prefs.getBoolean("optionQuickComplete", false))
        // A vertical drag that starts on a switch goes to the list, which fits this phone and stays put.
        val timer = find("Timer")
        val first = switches().first()
        // A 300 px drag downward that starts on the first switch.
        device.drag(first.second, first.third, first.second, first.third + 300f)
        // The switch was not toggled by the drag.
        assertEquals("[switch off]", switches().first().first)
        // The Timer label did not move, so the list did not scroll.
        assertEquals(timer, find("Timer"))
    }

    @Test
    fun statisticsPagesShowBestTimesAndSwitchBySwipe() {
        val date = 1_600_000_000_000L // 13 Sep 2020
        // Two 4×4 times and one 5×5 time; 6×6 has none.
        prefs.edit().putString("statistics4", "[{\"date\":$date,\"time\":65},{\"date\":$date,\"time\":70}]")
            .putString("statistics5", "[{\"date\":$date,\"time\":125}]").commit()
        launch()
        tap("[Statistics]")
        // Times show as mm:ss: 65 s is 01:05.
        assertTrue(has("4×4") && has("01:05") && has("01:10") && has("Sep 13, 2020"))
        // A swipe to the left shows the next mode's page.
        device.drag(900f, 900f, 200f, 900f)
        assertTrue(has("5×5") && has("02:05") && !has("01:05"))
        device.drag(900f, 900f, 200f, 900f)
        // A mode with no times shows a placeholder.
        assertTrue(has("6×6") && !has("02:05") && has("No result yet"))
        // A swipe to the right goes back a page.
        device.drag(200f, 900f, 900f, 900f)
        assertTrue(has("5×5") && has("02:05"))
    }

    @Test
    fun barButtonsAndBackKeyLeadToTheMainMenuAndBackLeaves() {
        // A near-win save so the board can be won later in this test.
        prefs.edit().putString("save4", nearlySolved).commit()
        launch()
        // Each screen's bar button leads back: the back icon on pack, settings and statistics, the
        // home icon on the board.
        for ((button, back) in listOf("[Farm pack]" to "[backIcon]", "[Settings]" to "[backIcon]",
            "[Statistics]" to "[backIcon]", "[playButtonNormal]" to "[homeIcon]")) {
            tap(button)
            tap(back)
            assertTrue(device.currentMenu is MainMenuScene)
        }
        // The win screen's own button leads there too.
        tap("[playButtonNormal]")
        tapCell(15)
        device.idle(300)
        tap("[Main menu]")
        assertTrue(device.currentMenu is MainMenuScene)
        // Back on the main menu finishes the activity.
        assertFalse(device.controller.get().isFinishing)
        device.back()
        assertTrue(device.controller.get().isFinishing)

        // With quick start on, the app opens on the board; home leads to the menu.
        device.close()
        // Quick start opens straight on the board; no mode was chosen, so it is 4×4 with 16 cells.
        prefs.edit().putBoolean("optionQuickStart", true).commit()
        launch()
        assertTrue(device.currentMenu is GameBoard)
        assertEquals(16, device.board.size)
        tap("[homeIcon]")
        assertTrue(device.currentMenu is MainMenuScene)
    }

    @Test
    fun boardsAndProgressAreSavedAndRestored() {
        // Solved except that tiles 1 and 2 are swapped.
        val custom = "[2,1,3,4,5,6,7,8,9,10,11,12,13,14,15,0]"
        // Eight pack saves carrying that board, with times 1 to 8.
        val packSaves = (1..8).joinToString(",", "[", "]") { "\"{\\\"game\\\":$custom,\\\"time\\\":$it}\"" }
        prefs.edit().putString("version", "1.1.5").putString("packSaves", packSaves).putString("packItems", "[false,true]")
            .putString("statistics6", "[{\"date\":1,\"time\":99}]").putInt("currentMode", 6).putBoolean("optionTimer", false).commit()
        launch()
        assertEquals(custom, GameProgress.packSaves[6]["game"].toString().replace(" ", ""))
        // With version 1.1.5 stored, index 6 keeps the custom board while the eighth save, index
        // 7, is replaced by its card's default board.
        assertEquals(GameProgress.packItems[7].defaultSave, GameProgress.packSaves[7]["game"])
        // A packItems array of only two entries still loads.
        assertTrue(GameProgress.packItems[1].isCompleted)
        assertEquals(99L, GameProgress.statistics6.single()["time"])
        tap("[playButtonNormal]")
        // currentMode 6 opens a 6×6 game, and with the timer off the bar shows 6×6.
        assertTrue(has("6×6"))
        val board = device.board.toList()
        device.idle(1500)
        tap("[homeIcon]")
        // Leaving by home saves the board as it was.
        assertTrue(save(6).startsWith("{\"game\":" + board.toString().replace(" ", "")))
        // The saved time is no longer 0 after 1.5 s of play.
        assertFalse(save(6).endsWith("\"time\":0}"))

        // Later versions keep the eighth pack save; the board comes back as it was left.
        device.close()
        // With version 1.1.6 stored the same eighth save is kept.
        prefs.edit().putString("version", "1.1.6").putString("packSaves", packSaves).commit()
        launch()
        assertEquals(custom, GameProgress.packSaves[7]["game"].toString().replace(" ", ""))
        tap("[playButtonNormal]")
        // The free 6×6 game comes back exactly as it was left.
        assertEquals(board, device.board)
    }

    @Test
    fun pauseStopsTheLoopAndSavesResumeStartsItDestroyResets() {
        launch()
        tap("[playButtonNormal]")
        device.idle(1200)
        // Pause stops Director and writes the save with the seconds played so far.
        device.pause()
        assertFalse(Director.running)
        // Takes the number after "time": in the save; time is the last field, so trimming the
        // closing brace leaves just the digits.
        val time = save(4).substringAfter("\"time\":").trimEnd('}').toInt()
        assertTrue(time >= 1)
        val shown = timer()
        device.idle(1500)
        // While paused the shown time does not change.
        assertEquals(shown, timer())
        device.resume()
        assertTrue(Director.running)
        device.idle(2200)
        // After resume the timer counts on from where it stopped.
        assertTrue(timer() > shown)
        val stage = Director.stage
        device.close()
        // Destroying the activity replaces Director's stage with a new object.
        assertFalse(stage === Director.stage)
    }
}
