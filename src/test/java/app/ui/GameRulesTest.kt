/*
 * Drives the whole app through Device: each test seeds preferences, launches, taps in pixels on
 * the 1080 × 1920 screen, and then reads the board, the current menu and GameProgress. Every test
 * closes its activity and clears pack progress, so no test sees another's state.
 */
package app.ui

import android.content.SharedPreferences
import app.engine.Director
import app.engine.GameEvent
import app.engine.Timer
import com.fendalor.fifteen.Device
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The rules the screens rest on: moves on the board, the five best times, dropped saves, the clock,
 * the transition lock and the back key, the version rule and the progress strings.
 */
@RunWith(RobolectricTestRunner::class)
class GameRulesTest {
    private var device: Device? = null
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The default preferences file, named by the package name plus "_preferences", opened in
     * private mode (0); writes use commit, so they are stored before launch.
     */
    private val prefs: SharedPreferences get() = app.getSharedPreferences(app.packageName + "_preferences", 0)

    /** GameProgress lives on between tests while app data does not. */
    @Before
    fun freshProgress() {
        Device.resetPackProgress()
    }

    @After
    fun close() {
        device?.close()
        freshProgress()
    }

    private fun launch(): Device = Device().launch().also { device = it }

    /** Centre in pixels of cell [index] of the 4×4 board on the 1080×1920 screen. */
    private fun cell(index: Int) = Pair(135f + 270f * (index % 4), 552f + 270f * (index / 4))

    private fun has(text: String) = device!!.items().any { it.first == text }

    private val gameMenu get() = Device.field(device!!.screen, "gameMenu") as GameBoard

    /** Stops the board's clock once it runs, so the time at the win is the one read here. */
    private fun stopClock(): Long {
        // Waits for the board's clock to start, then removes its timer under Director.lock, the
        // same lock Device.items takes.
        device!!.idle(300)
        synchronized(Director.lock) { Director.timers.removeTimer(Device.field(gameMenu, "timerTask") as Timer) }
        // The seconds counted so far then stay fixed for the rest of the test.
        return (Device.field(gameMenu, "elapsedSeconds") as Int).toLong()
    }

    @Test
    fun tapsShiftTheRunTowardTheEmptyCellInRowsAndColumnsAndDragsKeepToTheirAxis() {
        // The saved 4 × 4 board has its empty cell at index 3, to the right of tiles 1, 2 and 3.
        prefs.edit().putString("save4", "{\"game\":[1,2,3,0,4,5,6,7,8,9,10,11,12,13,14,15],\"time\":0}").commit()
        val device = launch()
        // This tap shows the board; the board is then read after each move.
        device.tap(705f, 292f)
        val emptyFirst = (0..15).toList()
        // The empty cell right of the run in a row: three tiles move right.
        device.tap(cell(0).first, cell(0).second)
        assertEquals(emptyFirst, device.board)
        // The empty cell above the run in a column: three tiles move up.
        device.tap(cell(12).first, cell(12).second)
        // Column 0 held 0, 4, 8, 12, so tapping 12 slides 4, 8 and 12 up and leaves the empty cell
        // at index 12.
        assertEquals(listOf(4, 1, 2, 3, 8, 5, 6, 7, 12, 9, 10, 11, 0, 13, 14, 15), device.board)
        // The empty cell below the run: they move back down.
        device.tap(cell(0).first, cell(0).second)
        assertEquals(emptyFirst, device.board)
        // A tile in neither line of the empty cell stays.
        device.tap(cell(5).first, cell(5).second)
        assertEquals(emptyFirst, device.board)
        // Tile 1 may only slide left: dragged right or down it stays in its cell.
        val (x, y) = cell(1)
        // Each drag makes eight moves of 25 pixels toward a point 200 pixels away.
        device.drag(x, y, x + 200f, y)
        device.drag(x, y, x, y + 200f)
        assertEquals(emptyFirst, device.board)
        // The tile labelled 1 is back within a pixel of its cell's centre, not left partway.
        assertTrue(device.items().any { it.first == "1" && Math.abs(it.second - x) < 1f && Math.abs(it.third - y) < 1f })
    }

    @Test
    fun winsKeepTheFiveBestTimesFastestFirstWithTiesAfterOlderOnes() {
        // Only 15, sitting at index 15, is out of place, so one tap on it solves the board.
        val nearlySolved = mutableListOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 0, 15)
        prefs.edit().putString("save4", "{\"game\":$nearlySolved,\"time\":30}").commit()
        val device = launch()
        // Builds five records with dates 1 to 5 and the given times, in that order.
        fun best(vararg times: Long) = times.mapIndexed { i, t -> mapOf("date" to i + 1L, "time" to t) }.toMutableList()

        device.tap(705f, 292f)
        var time = stopClock()
        // Seeds the best list around the winning time: two faster, one equal and two slower.
        GameProgress.statistics4 = best(time - 20, time - 10, time, time + 10, time + 20)
        device.tap(cell(15).first, cell(15).second)
        device.idle(300)
        assertTrue(device.currentMenu is LevelCompleteScreen)
        val stats = GameProgress.statistics4
        // The new equal time goes after the old one with date 3, and the slowest, time + 20, drops
        // out.
        assertEquals(listOf(time - 20, time - 10, time, time, time + 10), stats.map { it["time"] })
        assertEquals(3L, stats[2]["date"])
        // The new record's date is a millisecond clock reading, far above the seeded 1 to 5.
        assertTrue(stats[3]["date"]!! > 1_000_000_000_000L)
        // The back key leads from the win screen to the main menu.
        device.back()
        assertTrue(device.currentMenu is MainMenuScene)

        // Slower than all of five: not kept.
        GameProgress.save4 = mapOf("game" to nearlySolved.toMutableList(), "time" to 90)
        device.tap(705f, 292f)
        time = stopClock()
        GameProgress.statistics4 = best(time - 50, time - 40, time - 30, time - 20, time - 10)
        device.tap(cell(15).first, cell(15).second)
        device.idle(300)
        assertTrue(device.currentMenu is LevelCompleteScreen)
        // Every seeded time is faster than the win, so the list is unchanged.
        assertEquals(listOf(time - 50, time - 40, time - 30, time - 20, time - 10), GameProgress.statistics4.map { it["time"] })
    }

    @Test
    fun savesOfTheWrongSizeAreDroppedAndTheClockResumesFromTheSavedTime() {
        // A 9-entry board cannot fill 16 cells, and the pack save has only 4 entries; both saves
        // are dropped.
        prefs.edit().putString("save4", "{\"game\":[1,2,3,4,5,6,7,8,0],\"time\":3599}")
            .putString("packSaves", "[\"{\\\"game\\\":[1,2,3,0],\\\"time\\\":0}\"]").commit()
        val device = launch()
        device.tap(705f, 292f)
        // Free play shuffles afresh, keeping the saved time.
        assertEquals((0..15).toList(), device.board.sorted())
        // 3599 seconds shows as 59:59, or as 60:00 if a second has already passed.
        assertTrue(has("59:59") || has("60:00"))
        device.idle(1500)
        // After 1.5 s more, the clock has passed the hour and reads 60:0x, with the minutes going
        // above 59.
        assertTrue(device.items().any { it.first.matches(Regex("60:0[0-9]")) })
        // A pack level falls back to its first board.
        device.back()
        device.tap(540f, 586f)
        // These two taps reach the first pack level, whose board is checked next.
        device.tap(540f, 1000f)
        assertTrue(device.currentMenu is GameBoard)
        assertEquals(GameProgress.packItems[0].defaultSave, device.board)
    }

    @Test
    fun theTransitionLockDropsActionsForASecondAndBackLeavesAQuickStartBoard() {
        val device = launch()
        val screen = device.screen
        val click = GameEvent(Director, "click")
        // A back key on the main menu takes the lock without a slide to release it: it holds for a second.
        synchronized(Director.lock) {
            // backClick returns false here, and the click that follows in the same locked block is
            // ignored.
            assertFalse(screen.backClick(GameEvent(Director, "back")))
            screen.optionsMenuClick(click)
            assertTrue(device.currentMenu is MainMenuScene)
        }
        // Waiting 1.1 s outlasts the one-second hold.
        Thread.sleep(1100)
        synchronized(Director.lock) { screen.optionsMenuClick(click) }
        device.idle(500)
        assertTrue(device.currentMenu is OptionsMenu)
        // A finished slide releases it sooner.
        device.back()
        assertTrue(device.currentMenu is MainMenuScene)

        // With quick start on, the board is the home screen: the back key leaves the app from it.
        device.tap(705f, 292f)
        // Quick start is switched on while the board is already showing.
        GameProgress.optionQuickStart = true
        device.back()
        assertTrue(device.currentMenu is GameBoard)
        // isFinishing shows that the back key closed the activity.
        assertTrue(device.controller.get().isFinishing)
    }

    @Test
    fun theEighthPackSaveIsResetOnlyForVersionsUpTo115() {
        val custom = "[2,1,3,4,5,6,7,8,9,10,11,12,13,14,15,0]"
        // Eight pack saves, each holding the custom board with its own quotes escaped, inside a
        // JSON array of strings.
        val packSaves = (1..8).joinToString(",", "[", "]") { "\"{\\\"game\\\":$custom,\\\"time\\\":0}\"" }
        // loadPreferences is private and reads the preferences that were just written.
        val loadPreferences = GameScreen::class.java.getDeclaredMethod("loadPreferences").apply { isAccessible = true }
        // Only "1.1" resets the save; "1" and the versions from 1.1.6 up keep the custom board.
        for ((version, reset) in listOf("1.1" to true, "1.1.6" to false, "1.2" to false, "2.0" to false, "1" to false)) {
            prefs.edit().putString("version", version).putString("packSaves", packSaves).commit()
            loadPreferences.invoke(GameScreen(app))
            val expected = if (reset) GameProgress.packItems[7].defaultSave else custom
            // Both sides are compared as text with spaces stripped, since one may be a list and
            // the other a string.
            assertEquals(version, expected.toString().replace(" ", ""), GameProgress.packSaves[7]["game"].toString().replace(" ", ""))
            // The seventh pack save is never reset.
            assertEquals(custom, GameProgress.packSaves[6]["game"].toString().replace(" ", ""))
        }
    }

    @Test
    fun progressStringsRoundTrip() {
        val stats = listOf(mapOf("date" to 1_700_000_000_000L, "time" to 75L), mapOf("date" to 2L, "time" to 80L))
        // Encoding and then parsing gives back equal records, Long values included.
        assertEquals(stats, GameProgress.parseStatistics(GameProgress.encodeStatistics(stats)))
        val save = mapOf("game" to mutableListOf(3, 1, 0, 2), "time" to 42)
        assertEquals(save, GameProgress.parseSaveObject(GameProgress.encodeSave(save)))
        // No save, or one missing its entries, reads as an empty board at time 0.
        assertEquals(GameProgress.createEmptySave(), GameProgress.parseSaveObject(""))
        assertEquals(GameProgress.createEmptySave(), GameProgress.parseSaveObject("{}"))
        // Pack saves travel as strings inside an array, and completion flags by position.
        GameProgress.packSaves[2] = save
        GameProgress.packItems[1].isCompleted = true
        val saves = GameProgress.encodePackSaves()
        val items = GameProgress.encodePackItems()
        // Clears pack progress, so only the encoded strings can restore it.
        freshProgress()
        GameProgress.loadPackSaves(saves)
        GameProgress.loadPackItems(items)
        assertEquals(save, GameProgress.packSaves[2])
        // An untouched slot comes back as an empty save.
        assertEquals(GameProgress.createEmptySave(), GameProgress.packSaves[1])
        assertEquals(listOf(false, true, false), GameProgress.packItems.take(3).map { it.isCompleted })
    }
}
