/*
 * Runs the game's screen flow. markStarted registers the shaders and loads saved progress into
 * GameProgress. It then builds every menu and the shared navigation bar on a background thread
 * under director.lock and wires their events to the private handlers. Each show method sends
 * onHiding to currentMenu, adds the incoming widget to the stage root, and queues 300 ms
 * IN_OUT_QUAD transitions: a slide for the menus and fades for every bar button and label. It
 * reassigns currentMenu before those transitions end. The busy flag and lastActionTime form a
 * lock, released by each slideInDone callback or after one second.
 */
package app.ui

import android.content.Context
import android.content.SharedPreferences
import app.engine.BorderedTextureShaderProgram
import app.engine.CircleMaskShaderProgram
import app.engine.Color
import app.engine.ColorProgram
import app.engine.Director
import app.engine.DisplayObject
import app.engine.Easing
import app.engine.GameEvent
import app.engine.NinePatchShaderProgram
import app.engine.NinePatchSprite
import app.engine.RoundedRectProgram
import app.engine.StartupController
import app.engine.StateButton
import app.engine.Transition

/**
 * Extends StartupController. markStarted is the only override here, and every handler stays
 * private behind the forwarding functions at the end of the class.
 */
class GameScreen(context: Context) : StartupController(context) {
    /**
     * Created on the builder thread, centred on the stage and sized to cover it.
     */
    private lateinit var background: NinePatchSprite
    // Navigation bar shared by all menus.
    private lateinit var navigationBar: GameHud

    // State machine
    private lateinit var currentMenu: EngineWidget
    /**
     * The six menus and navigationBar are assigned only on the builder thread in markStarted.
     * Reading any of them earlier throws UninitializedPropertyAccessException, which is why the
     * suspend and resume handlers test currentMenu with isInitialized.
     */
    private lateinit var mainMenu: MainMenuScene
    private lateinit var gameMenu: GameBoard
    private lateinit var packMenu: LevelSelectScene
    private lateinit var winMenu: LevelCompleteScreen
    private lateinit var optionsMenu: OptionsMenu
    private lateinit var statisticsMenu: CarouselWidget

    private var pendingMenu: GameEvent? = null
    /**
     * True from the start of a screen change until that change's slideInDone callback runs. It is
     * read only through isTransitionLocked, which can also clear it.
     */
    private var busy: Boolean = false
    /**
     * The System.nanoTime value of the last lock acquisition. It starts at construction time, but
     * it matters only while busy is true.
     */
    private var lastActionTime: Long = System.nanoTime()

    // Handles Android back key based on current screen.
    private fun handleBackKey(h: GameEvent): Boolean {
        // While locked, the press is swallowed: nothing moves and the method still returns true.
        if (!isTransitionLocked()) {
            // The lock is taken here for showMainMenu and showMainFromWin, which never take it
            // themselves but do release it from their slideInDone callbacks.
            busy = true
            lastActionTime = System.nanoTime()
            if (currentMenu == gameMenu) {
                // With optionQuickStart on, any event whose target is not the center button leaves
                // the board in place and returns false. A center-button click, or any event with
                // quick start off, goes to the main menu.
                val keepGame =
                    GameProgress.optionQuickStart && h.target != navigationBar.centerButton
                if (keepGame) {
                    return false
                }
                showMainMenu()
            } else if (currentMenu == packMenu || currentMenu == optionsMenu || currentMenu == statisticsMenu) {
                showMainMenu()
            } else if (currentMenu == winMenu) {
                // The win screen sits over the board, so leaving it moves both widgets;
                // showMainFromWin handles that pairing.
                showMainFromWin()
            } else {
                // The main menu itself, and any unlisted widget, returns false like the
                // quick-start case above.
                return false
            }
        }
        // Returns true both after starting a transition and when the lock swallowed the press.
        return true
    }

    // A transition lock is released after one second at the latest.
    private fun isTransitionLocked(): Boolean {
        // The expiry is checked lazily: the flag drops only when this method is called.
        // 1e9f.toLong() is 1,000,000,000 ns. A lock taken at t and polled at t + 0.4 s stays held;
        // polled at t + 1.2 s, it is cleared and false is returned.
        if ((busy == true && System.nanoTime() - lastActionTime > 1e9f.toLong())) {
            busy = false
        }
        return busy
    }

    /**
     * Opens the board from the main menu at level index 0. Pack levels use pack position + 1, as
     * in showNextPack, so index 0 is kept apart from every pack.
     */
    private fun showGameMenu() {
        if (!isTransitionLocked()) {
            busy = true
            lastActionTime = System.nanoTime()
            // slideOutDone runs on whichever menu was current, so it casts to EngineWidget. It
            // detaches the menu only once it is fully off screen and then sends onHidden.
            // slideInDone is what releases the lock taken above.
            val slideOutDone: (DisplayObject) -> Unit = { it.detach(); (it as EngineWidget).onHidden() }
            val slideInDone: (DisplayObject) -> Unit = { it: DisplayObject ->
                (it as EngineWidget).onShown(); busy = false
            }
            val director = Director
            // Parks the board one stage width to the right so the transition below slides it in
            // from that side.
            gameMenu.x = director.stage.width
            // onHiding goes to the outgoing menu before anything moves; its matching onHidden
            // waits for slideOutDone.
            currentMenu.onHiding()

            gameMenu.setLevelIndex(0)
            director.stage.root.addChild(gameMenu)
            // Keeps the navigation bar in front of the board that was just added to the root.
            navigationBar.moveToFront()

            // Slide the outgoing menu off and the incoming one into place.
            director.transitions.addTransition(Transition(currentMenu, 300L, 0L, -director.stage.width, null, null, null, null, null, null, null, null, null, Easing.IN_OUT_QUAD, slideOutDone))
            director.transitions.addTransition(Transition(gameMenu, 300L, 0L, 0.0f, null, null, null, null, null, null, null, null, null, Easing.IN_OUT_QUAD, slideInDone))
            // Re-enable a navigation button once it has faded in.
            val buttonFadeDone: (DisplayObject) -> Unit = {
                val button = it as StateButton
                button.buttonEnabled = button.alpha > 0f
            }
            // Each button is disabled for the fade, and buttonFadeDone re-enables it only if it
            // ended visible. Here the center and right buttons end at 1 and become clickable,
            // while the left button ends at 0 and stays disabled.
            navigationBar.leftButton.buttonEnabled = false
            director.transitions.addTransition(Transition(navigationBar.leftButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, buttonFadeDone))
            navigationBar.centerButton.buttonEnabled = false
            director.transitions.addTransition(Transition(navigationBar.centerButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 1.0f, Easing.IN_OUT_QUAD, buttonFadeDone))
            navigationBar.rightButton.buttonEnabled = false
            director.transitions.addTransition(Transition(navigationBar.rightButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 1.0f, Easing.IN_OUT_QUAD, buttonFadeDone))
            // Labels carry no callback. In each of the six layouts in this class exactly one label
            // ends at alpha 1; for the board it is timerLabel.
            director.transitions.addTransition(Transition(navigationBar.fifteenLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.timerLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 1.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.winLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.packLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.settingsLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.statisticsLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))

            // currentMenu switches now, before the 300 ms slides finish. The busy lock is what
            // stops another handler from acting on the half-moved scene.
            currentMenu = gameMenu
        }
    }

    /**
     * Same slide and bar layout as showGameMenu; only the level index given to the board differs.
     */
    private fun showNextPack() {
        if (!isTransitionLocked()) {
            busy = true
            lastActionTime = System.nanoTime()
            val slideOutDone: (DisplayObject) -> Unit = { it.detach(); (it as EngineWidget).onHidden() }
            val slideInDone: (DisplayObject) -> Unit = { it: DisplayObject ->
                (it as EngineWidget).onShown(); busy = false
            }
            val director = Director
            gameMenu.x = director.stage.width
            currentMenu.onHiding()

            // Selecting the first pack (selectedIndex 0) opens level 1, and the fifth
            // (selectedIndex 4) opens level 5, leaving index 0 for the game that belongs to no
            // pack.
            gameMenu.setLevelIndex(packMenu.selectedIndex + 1)
            director.stage.root.addChild(gameMenu)
            navigationBar.moveToFront()

            // currentMenu is packMenu when this runs from updateMenuState, so the pack list is
            // what slides off to -width and is detached.
            director.transitions.addTransition(Transition(currentMenu, 300L, 0L, -director.stage.width, null, null, null, null, null, null, null, null, null, Easing.IN_OUT_QUAD, slideOutDone))
            director.transitions.addTransition(Transition(gameMenu, 300L, 0L, 0.0f, null, null, null, null, null, null, null, null, null, Easing.IN_OUT_QUAD, slideInDone))
            val buttonFadeDone: (DisplayObject) -> Unit = {
                val button = it as StateButton
                button.buttonEnabled = button.alpha > 0f
            }
            navigationBar.leftButton.buttonEnabled = false
            director.transitions.addTransition(Transition(navigationBar.leftButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, buttonFadeDone))
            navigationBar.centerButton.buttonEnabled = false
            director.transitions.addTransition(Transition(navigationBar.centerButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 1.0f, Easing.IN_OUT_QUAD, buttonFadeDone))
            navigationBar.rightButton.buttonEnabled = false
            director.transitions.addTransition(Transition(navigationBar.rightButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 1.0f, Easing.IN_OUT_QUAD, buttonFadeDone))
            director.transitions.addTransition(Transition(navigationBar.fifteenLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.timerLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 1.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.winLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.packLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.settingsLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.statisticsLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))

            // As in showGameMenu, currentMenu is set before the slide ends, under the busy lock.
            currentMenu = gameMenu
        }
    }

    /**
     * Returns from the win screen to the board without a slide. The board never left x 0 while the
     * win screen sat over it, so the transition to 0.0 moves nothing. It only delays slideInDone
     * by 300 ms, which then sends winMenu onHidden, detaches the win screen and sends the board
     * onShown.
     */
    private fun showGameAfterWin() {
        if (!isTransitionLocked()) {
            busy = true
            lastActionTime = System.nanoTime()
            val slideInDone: (DisplayObject) -> Unit = { it: DisplayObject ->
                winMenu.onHidden()
                winMenu.detach()
                (it as EngineWidget).onShown()
                busy = false
            }
            // currentMenu is winMenu here, so the win screen gets onHiding now and onHidden in the
            // callback.
            currentMenu.onHiding()

            // Picks the next level. After pack level 3 of 10 (currentLevel 3) the board opens
            // level 4. After the last pack (currentLevel 10 == packItems.size) or after the game
            // at index 0 (currentLevel 0), it wraps to index 0.
            gameMenu.setLevelIndex(if ((winMenu.currentLevel == 0 || winMenu.currentLevel == GameProgress.packItems.size)) {
                0
            } else {
                winMenu.currentLevel + 1
            })
            val director: Director = Director
            director.stage.root.addChild(gameMenu)
            navigationBar.moveToFront()

            director.transitions.addTransition(Transition(gameMenu, 300L, 0L, 0.0f, null, null, null, null, null, null, null, null, null, Easing.IN_OUT_QUAD, slideInDone))
            val buttonFadeDone: (DisplayObject) -> Unit = {
                val button = it as StateButton
                button.buttonEnabled = button.alpha > 0f
            }
            // Ends in the same bar layout as showGameMenu: the center and right buttons visible
            // and re-enabled, timerLabel shown.
            navigationBar.leftButton.buttonEnabled = false
            director.transitions.addTransition(Transition(navigationBar.leftButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, buttonFadeDone))
            navigationBar.centerButton.buttonEnabled = false
            director.transitions.addTransition(Transition(navigationBar.centerButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 1.0f, Easing.IN_OUT_QUAD, buttonFadeDone))
            navigationBar.rightButton.buttonEnabled = false
            director.transitions.addTransition(Transition(navigationBar.rightButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 1.0f, Easing.IN_OUT_QUAD, buttonFadeDone))
            director.transitions.addTransition(Transition(navigationBar.fifteenLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.timerLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 1.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.winLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.packLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.settingsLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.statisticsLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))

            currentMenu = gameMenu
        }
    }

    /**
     * Leaves the win screen for the main menu, and is called only from handleBackKey, which
     * already holds the lock. Unlike showMainMenu, the widget slid out to +width is the board, not
     * currentMenu. The win screen never moves itself and is removed in the same callback.
     */
    private fun showMainFromWin() {
        // it is gameMenu here. The board already received onHidden when the win screen appeared,
        // so only winMenu gets onHidden in this callback.
        val slideOutDone: (DisplayObject) -> Unit = { it: DisplayObject ->
            it.detach()
            winMenu.detach()
            winMenu.onHidden()
        }
        val slideInDone: (DisplayObject) -> Unit = { it: DisplayObject ->
            (it as EngineWidget).onShown(); busy = false
        }
        val director: Director = Director
        mainMenu.x = -director.stage.width
        // currentMenu is winMenu, so it receives onHiding. The board got its onHiding before the
        // win screen appeared.
        currentMenu.onHiding()

        mainMenu.onShowing()
        director.stage.root.addChild(mainMenu)
        navigationBar.moveToFront()

        director.transitions.addTransition(Transition(gameMenu, 300L, 0L, director.stage.width, null, null, null, null, null, null, null, null, null, Easing.IN_OUT_QUAD, slideOutDone))
        director.transitions.addTransition(Transition(mainMenu, 300L, 0L, 0.0f, null, null, null, null, null, null, null, null, null, Easing.IN_OUT_QUAD, slideInDone))
        // All three buttons fade to 0 with no callback, so they stay disabled on the main menu.
        // From there, navigation comes only from mainMenu's own events.
        navigationBar.leftButton.buttonEnabled = false
        director.transitions.addTransition(Transition(navigationBar.leftButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
        navigationBar.centerButton.buttonEnabled = false
        director.transitions.addTransition(Transition(navigationBar.centerButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
        navigationBar.rightButton.buttonEnabled = false
        director.transitions.addTransition(Transition(navigationBar.rightButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
        director.transitions.addTransition(Transition(navigationBar.fifteenLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 1.0f, Easing.IN_OUT_QUAD, null))
        director.transitions.addTransition(Transition(navigationBar.timerLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
        director.transitions.addTransition(Transition(navigationBar.winLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
        director.transitions.addTransition(Transition(navigationBar.packLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
        director.transitions.addTransition(Transition(navigationBar.settingsLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
        director.transitions.addTransition(Transition(navigationBar.statisticsLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))

        currentMenu = mainMenu
    }

    private fun onPlayPressed(h: GameEvent): Boolean {
        val levelIndex: Int
        if ((currentMenu == gameMenu)) {
            levelIndex = gameMenu.levelIndex
        } else if ((currentMenu == winMenu)) {
            levelIndex = if ((winMenu.currentLevel == 0 || winMenu.currentLevel == GameProgress.packItems.size)) {
                0
            } else {
                winMenu.currentLevel + 1
            }
        } else if ((currentMenu == packMenu)) {
            levelIndex = packMenu.selectedIndex + 1
        } else {
            levelIndex = 0
        }
        // The save for the chosen level is looked up but not used further.
        val save = if ((levelIndex == 0)) {
            if ((GameProgress.currentMode == 5)) {
                GameProgress.save5
            } else if ((GameProgress.currentMode == 6)) {
                GameProgress.save6
            } else {
                GameProgress.save4
            }
        } else if ((GameProgress.packSaves[levelIndex - 1] == GameProgress.packItems[levelIndex - 1].defaultSave)) {
            GameProgress.createEmptySave()
        } else {
            GameProgress.packSaves[levelIndex - 1]
        }
        // Navigation depends only on currentMenu. The show methods that updateMenuState calls work
        // out the level index again from the same fields. Returns true in every branch.
        updateMenuState(h)
        return true
    }

    /**
     * Routes a Game event by the screen it came from. On the board it restarts in place by running
     * the full hide-then-show lifecycle, with no transition and without touching the busy lock.
     * From main, win and pack it starts the matching transition. With optionsMenu or
     * statisticsMenu current, no branch matches and nothing happens.
     */
    private fun updateMenuState(h: GameEvent) {
        if ((currentMenu == gameMenu)) {
            gameMenu.onHiding()
            gameMenu.onHidden()
            gameMenu.onShowing()
            gameMenu.onShown()
        } else if ((currentMenu == mainMenu)) {
            showGameMenu()
        } else if ((currentMenu == winMenu)) {
            showGameAfterWin()
        } else if ((currentMenu == packMenu)) {
            showNextPack()
        }
    }

    private fun onApplicationResume(h: GameEvent): Boolean {
        val pending = pendingMenu
        if (pending != null) {
            updateMenuState(pending)
            pendingMenu = null
        } else {
            // These listeners are registered on the builder thread before currentMenu is assigned
            // a few lines later, so the property may still be unset when a resume arrives.
            if ((this::currentMenu.isInitialized)) {
                // On resume the menu gets the calls an incoming menu gets. On suspend,
                // onApplicationSuspend gives it those of an outgoing menu.
                currentMenu.onShowing()
                currentMenu.onShown()
            }
        }
        return false
    }

    private fun onApplicationSuspend(h: GameEvent): Boolean {
        if (pendingMenu == null) {
            // Same guard as in onApplicationResume. Returns false either way, as the resume
            // handler does.
            if ((this::currentMenu.isInitialized)) {
                currentMenu.onHiding()
                currentMenu.onHidden()
            }
        }
        return false
    }

    /**
     * Forward slide to the options screen. Unlike the board paths, the incoming menu gets
     * onShowing before it is added. The left button ends visible, so buttonFadeDone re-enables it,
     * and its click leads back to the main menu through handleBackKey. The event argument is not
     * read.
     */
    private fun showOptionsMenu(h: GameEvent): Boolean {
        if (!isTransitionLocked()) {
            busy = true
            lastActionTime = System.nanoTime()
            val slideOutDone: (DisplayObject) -> Unit = { it.detach(); (it as EngineWidget).onHidden() }
            val slideInDone: (DisplayObject) -> Unit = { it: DisplayObject ->
                (it as EngineWidget).onShown(); busy = false
            }
            val director = Director
            optionsMenu.x = director.stage.width
            currentMenu.onHiding()

            optionsMenu.onShowing()
            director.stage.root.addChild(optionsMenu)
            navigationBar.moveToFront()

            director.transitions.addTransition(Transition(currentMenu, 300L, 0L, -director.stage.width, null, null, null, null, null, null, null, null, null, Easing.IN_OUT_QUAD, slideOutDone))
            director.transitions.addTransition(Transition(optionsMenu, 300L, 0L, 0.0f, null, null, null, null, null, null, null, null, null, Easing.IN_OUT_QUAD, slideInDone))
            val buttonFadeDone: (DisplayObject) -> Unit = {
                val button = it as StateButton
                button.buttonEnabled = button.alpha > 0f
            }
            navigationBar.leftButton.buttonEnabled = false
            director.transitions.addTransition(Transition(navigationBar.leftButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 1.0f, Easing.IN_OUT_QUAD, buttonFadeDone))
            navigationBar.centerButton.buttonEnabled = false
            director.transitions.addTransition(Transition(navigationBar.centerButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, buttonFadeDone))
            navigationBar.rightButton.buttonEnabled = false
            director.transitions.addTransition(Transition(navigationBar.rightButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, buttonFadeDone))
            director.transitions.addTransition(Transition(navigationBar.fifteenLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.timerLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.winLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.packLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            // settingsLabel is the one label left visible on this screen.
            director.transitions.addTransition(Transition(navigationBar.settingsLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 1.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.statisticsLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))

            currentMenu = optionsMenu
        }
        return true
    }

    /**
     * Same pattern for the pack list: packLabel is the visible label and the left button is the
     * way back to the main menu. The event argument is not read.
     */
    private fun showPackMenu(h: GameEvent): Boolean {
        if (!isTransitionLocked()) {
            busy = true
            lastActionTime = System.nanoTime()
            val slideOutDone: (DisplayObject) -> Unit = { it.detach(); (it as EngineWidget).onHidden() }
            val slideInDone: (DisplayObject) -> Unit = { it: DisplayObject ->
                (it as EngineWidget).onShown(); busy = false
            }
            val director = Director
            packMenu.x = director.stage.width
            currentMenu.onHiding()

            // onShowing reaches the pack list while it is still off stage at +width, before
            // addChild and the slide.
            packMenu.onShowing()
            director.stage.root.addChild(packMenu)
            navigationBar.moveToFront()

            director.transitions.addTransition(Transition(currentMenu, 300L, 0L, -director.stage.width, null, null, null, null, null, null, null, null, null, Easing.IN_OUT_QUAD, slideOutDone))
            director.transitions.addTransition(Transition(packMenu, 300L, 0L, 0.0f, null, null, null, null, null, null, null, null, null, Easing.IN_OUT_QUAD, slideInDone))
            val buttonFadeDone: (DisplayObject) -> Unit = {
                val button = it as StateButton
                button.buttonEnabled = button.alpha > 0f
            }
            navigationBar.leftButton.buttonEnabled = false
            director.transitions.addTransition(Transition(navigationBar.leftButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 1.0f, Easing.IN_OUT_QUAD, buttonFadeDone))
            navigationBar.centerButton.buttonEnabled = false
            director.transitions.addTransition(Transition(navigationBar.centerButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, buttonFadeDone))
            navigationBar.rightButton.buttonEnabled = false
            director.transitions.addTransition(Transition(navigationBar.rightButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, buttonFadeDone))
            director.transitions.addTransition(Transition(navigationBar.fifteenLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.timerLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.winLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.packLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 1.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.settingsLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.statisticsLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))

            currentMenu = packMenu
        }
        return true
    }

    /**
     * Fills GameProgress from preferences, upgrades old pack saves, fills empty pack games, then
     * calls saveProgress. It runs on markStarted's thread before the builder thread starts reading
     * GameProgress.
     */
    private fun loadPreferences() {
        // packageName + "_preferences" is the file name Android uses for default shared
        // preferences, and mode 0 is MODE_PRIVATE.
        val sharedPreferences: SharedPreferences? = context.getSharedPreferences(context.packageName + "_preferences", 0)
        // Returning here skips the rest, including saveProgress, so GameProgress keeps whatever
        // values it already held.
        if ((sharedPreferences == null)) {
            return
        }
        // Missing statistics and pack keys fall back to the text "[]". The elvis operator treats a
        // stored null the same way.
        GameProgress.statistics4 = GameProgress.parseStatistics(sharedPreferences.getString("statistics4", "[]") ?: "[]")
        GameProgress.statistics5 = GameProgress.parseStatistics(sharedPreferences.getString("statistics5", "[]") ?: "[]")
        GameProgress.statistics6 = GameProgress.parseStatistics(sharedPreferences.getString("statistics6", "[]") ?: "[]")

        GameProgress.save4 = GameProgress.parseSaveObject(sharedPreferences.getString("save4", "") ?: "")
        GameProgress.save5 = GameProgress.parseSaveObject(sharedPreferences.getString("save5", "") ?: "")
        GameProgress.save6 = GameProgress.parseSaveObject(sharedPreferences.getString("save6", "") ?: "")
        // packItems load before packSaves, and both before the loop below, which pairs them by
        // index.
        GameProgress.loadPackItems(sharedPreferences.getString("packItems", "[]") ?: "[]")
        GameProgress.loadPackSaves(sharedPreferences.getString("packSaves", "[]") ?: "[]")
        // A missing key reads as "1.0", which takes the reset path below unless
        // GameProgress.version is itself "1.0".
        val version: String? = sharedPreferences.getString("version", "1.0")
        if ((version != GameProgress.version)) {
            val list: List<String> = version?.split(".") ?: listOf("1", "0")
            // Saves from versions up to 1.1.5 reset the eighth pack save.
            var resetPackSave: Boolean = list.size > 0 && list[0].toInt() <= 1
            if ((resetPackSave == true && (list.size <= 1 || list[1].toInt() > 1))) {
                resetPackSave = false
            }
            if ((resetPackSave == true && (list.size <= 2 || list[2].toInt() > 5) && list.size >= 3)) {
                resetPackSave = false
            }
            if ((resetPackSave == true)) {
                // Writing index 7 needs at least eight loaded pack saves. The loop below may still
                // refill this fresh save from its pack's defaultSave.
                GameProgress.packSaves[7] = GameProgress.createEmptySave()
            }
        }
        // For each pack not yet completed, an empty "game" list in its save is replaced by a copy
        // of the pack's defaultSave; completed packs and started games keep their loaded values.
        // packSaves must hold at least packItems.size entries, and the casts and the write assume
        // each save is a mutable map whose "game" value is a list.
        val size: Int = GameProgress.packItems.size
        for (index in 0 until size) {
            val packItem = GameProgress.packItems[index]
            val mutableMap = GameProgress.packSaves[index] as MutableMap<String, Any>
            if (!packItem.isCompleted) {
                if ((mutableMap["game"] as MutableList<Int>).size == 0) {
                    // toMutableList makes a new list, so later moves written into the save do not
                    // share storage with defaultSave.
                    mutableMap["game"] = packItem.defaultSave.toMutableList()
                }
            }
        }
        // First-launch defaults: mode 4, timer on, quick start and quick complete off, rate 2.
        GameProgress.currentMode = sharedPreferences.getInt("currentMode", 4)
        GameProgress.optionTimer = sharedPreferences.getBoolean("optionTimer", true)
        GameProgress.optionQuickStart = sharedPreferences.getBoolean("optionQuickStart", false)
        GameProgress.optionQuickComplete = sharedPreferences.getBoolean("optionQuickComplete", false)
        GameProgress.rate = sharedPreferences.getInt("rate", 2)
        // Both timestamps default to the current time, so on a first launch they record this
        // start-up.
        GameProgress.lastAdsTime = sharedPreferences.getLong("lastAdsTime", System.currentTimeMillis())
        GameProgress.firstOpenTime = sharedPreferences.getLong("firstOpenTime", System.currentTimeMillis())
        GameProgress.retention1 = sharedPreferences.getBoolean("retention1", false)
        GameProgress.retention3 = sharedPreferences.getBoolean("retention3", false)
        GameProgress.retention7 = sharedPreferences.getBoolean("retention7", false)
        GameProgress.retention30 = sharedPreferences.getBoolean("retention30", false)
        GameProgress.retention60 = sharedPreferences.getBoolean("retention60", false)
        GameProgress.retention90 = sharedPreferences.getBoolean("retention90", false)
        GameProgress.retention120 = sharedPreferences.getBoolean("retention120", false)
        GameProgress.retention150 = sharedPreferences.getBoolean("retention150", false)
        GameProgress.retention180 = sharedPreferences.getBoolean("retention180", false)
        // Called after the version rule and the default fill, so saveProgress sees those changes
        // along with any values defaulted above.
        GameProgress.saveProgress(context)
    }

    /**
     * Forward slide to the statistics carousel. statisticsLabel is the visible label and the left
     * button leads back to the main menu. The event argument is not read.
     */
    private fun showStatisticsMenu(h: GameEvent): Boolean {
        if (!isTransitionLocked()) {
            busy = true
            lastActionTime = System.nanoTime()
            val slideOutDone: (DisplayObject) -> Unit = { it.detach(); (it as EngineWidget).onHidden() }
            val slideInDone: (DisplayObject) -> Unit = { it: DisplayObject ->
                (it as EngineWidget).onShown(); busy = false
            }
            val director = Director
            statisticsMenu.x = director.stage.width
            currentMenu.onHiding()

            // As with the options and pack screens, onShowing comes before addChild, while the
            // carousel is parked at +width.
            statisticsMenu.onShowing()
            director.stage.root.addChild(statisticsMenu)
            navigationBar.moveToFront()

            director.transitions.addTransition(Transition(currentMenu, 300L, 0L, -director.stage.width, null, null, null, null, null, null, null, null, null, Easing.IN_OUT_QUAD, slideOutDone))
            director.transitions.addTransition(Transition(statisticsMenu, 300L, 0L, 0.0f, null, null, null, null, null, null, null, null, null, Easing.IN_OUT_QUAD, slideInDone))
            val buttonFadeDone: (DisplayObject) -> Unit = {
                val button = it as StateButton
                button.buttonEnabled = button.alpha > 0f
            }
            navigationBar.leftButton.buttonEnabled = false
            director.transitions.addTransition(Transition(navigationBar.leftButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 1.0f, Easing.IN_OUT_QUAD, buttonFadeDone))
            navigationBar.centerButton.buttonEnabled = false
            director.transitions.addTransition(Transition(navigationBar.centerButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, buttonFadeDone))
            navigationBar.rightButton.buttonEnabled = false
            director.transitions.addTransition(Transition(navigationBar.rightButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, buttonFadeDone))
            director.transitions.addTransition(Transition(navigationBar.fifteenLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.timerLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.winLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.packLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.settingsLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.statisticsLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 1.0f, Easing.IN_OUT_QUAD, null))

            currentMenu = statisticsMenu
        }
        return true
    }

    /**
     * Reverse slide to the main menu from the board, pack, options or statistics screen. It is
     * called only from handleBackKey, which holds the lock, and its slideInDone releases it.
     */
    private fun showMainMenu() {
        val slideOutDone: (DisplayObject) -> Unit = { it.detach(); (it as EngineWidget).onHidden() }
        val slideInDone: (DisplayObject) -> Unit = { it: DisplayObject ->
            (it as EngineWidget).onShown(); busy = false
        }
        val director = Director
        // The main menu enters from the negative side and the outgoing menu leaves toward
        // +director.stage.width, the reverse of the forward screens.
        mainMenu.x = -director.stage.width
        currentMenu.onHiding()

        mainMenu.onShowing()
        director.stage.root.addChild(mainMenu)
        navigationBar.moveToFront()

        // currentMenu is still the outgoing widget at this point, since it is reassigned only at
        // the end. slideOutDone detaches it once it reaches +width.
        director.transitions.addTransition(Transition(currentMenu, 300L, 0L, director.stage.width, null, null, null, null, null, null, null, null, null, Easing.IN_OUT_QUAD, slideOutDone))
        director.transitions.addTransition(Transition(mainMenu, 300L, 0L, 0.0f, null, null, null, null, null, null, null, null, null, Easing.IN_OUT_QUAD, slideInDone))

        // With null callbacks, the three buttons stay disabled after fading out, matching
        // showMainFromWin's layout.
        navigationBar.leftButton.buttonEnabled = false
        director.transitions.addTransition(Transition(navigationBar.leftButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
        navigationBar.centerButton.buttonEnabled = false
        director.transitions.addTransition(Transition(navigationBar.centerButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
        navigationBar.rightButton.buttonEnabled = false
        director.transitions.addTransition(Transition(navigationBar.rightButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
        director.transitions.addTransition(Transition(navigationBar.fifteenLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 1.0f, Easing.IN_OUT_QUAD, null))
        director.transitions.addTransition(Transition(navigationBar.timerLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
        director.transitions.addTransition(Transition(navigationBar.winLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
        director.transitions.addTransition(Transition(navigationBar.packLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
        director.transitions.addTransition(Transition(navigationBar.settingsLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
        director.transitions.addTransition(Transition(navigationBar.statisticsLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))

        currentMenu = mainMenu
    }

    /**
     * Shows the result screen over the board. mode, time and textureNumber come from the event's
     * params map.
     */
    private fun showWinMenu(h: GameEvent): Boolean {
        if (!isTransitionLocked()) {
            busy = true
            lastActionTime = System.nanoTime()
            // as? falls back instead of throwing. A missing or differently typed value gives the
            // default; for example, a time sent as an Int rather than a Long becomes 0L.
            val mode: Int = h.params["mode"] as? Int ?: 4
            val time: Long = h.params["time"] as? Long ?: 0L
            val textureNumber: Int = h.params["textureNumber"] as? Int ?: 0

            val slideInDone: (DisplayObject) -> Unit = { it: DisplayObject ->
                (it as EngineWidget).onHidden()
                winMenu.onShown()
                busy = false
            }
            // currentMenu is the board here, so the board gets onHiding.
            currentMenu.onHiding()
            // The result data goes to the win screen before the screen is added to the stage.
            winMenu.setLevelProgress(mode, time, textureNumber)

            val director: Director = Director
            director.stage.root.addChild(winMenu)
            navigationBar.moveToFront()

            // The board is moved to x 0 rather than slid out, and the win screen is added on top
            // of it. The callback calls onHidden on the board and onShown on winMenu.
            director.transitions.addTransition(Transition(gameMenu, 300L, 0L, 0.0f, null, null, null, null, null, null, null, null, null, Easing.IN_OUT_QUAD, slideInDone))
            val buttonFadeDone: (DisplayObject) -> Unit = {
                val button = it as StateButton
                button.buttonEnabled = button.alpha > 0f
            }
            // The center button ends visible and enabled, and its click runs handleBackKey, which
            // from winMenu leads to showMainFromWin. The right button is hidden here, unlike on
            // the board.
            navigationBar.leftButton.buttonEnabled = false
            director.transitions.addTransition(Transition(navigationBar.leftButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, buttonFadeDone))
            navigationBar.centerButton.buttonEnabled = false
            director.transitions.addTransition(Transition(navigationBar.centerButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 1.0f, Easing.IN_OUT_QUAD, buttonFadeDone))
            navigationBar.rightButton.buttonEnabled = false
            director.transitions.addTransition(Transition(navigationBar.rightButton, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, buttonFadeDone))
            director.transitions.addTransition(Transition(navigationBar.fifteenLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.timerLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.winLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 1.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.packLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.settingsLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))
            director.transitions.addTransition(Transition(navigationBar.statisticsLabel, 300L, 0L, null, null, null, null, null, null, null, null, null, 0.0f, Easing.IN_OUT_QUAD, null))

            // From now on, back presses and Game events are routed by the winMenu branches.
            currentMenu = winMenu
        }
        return true
    }

    /**
     * Order matters here: the shaders and clear color are set first, then preferences, sprites and
     * fonts load on the calling thread. Only after that does the builder thread start, and it
     * calls enableAndStart once the scene exists.
     */
    override fun markStarted() {
        super.markStarted()
        // Initialize rendering.
        val director: Director = Director
        // All eight shader programs are registered before any widget is created on the builder
        // thread.
        director.addShader(ColorProgram())
        director.addShader(RoundedRectProgram())
        director.addShader(CircleMaskShaderProgram())
        director.addShader(BorderedTextureShaderProgram())
        director.addShader(NinePatchShaderProgram())
        director.addShader(MsdfProgram())
        director.addShader(TileShaderProgram())
        director.addShader(BarButtonShaderProgram())
        director.stage.setClearColor(Color(245, 223, 178))

        // Must come before the builder thread, which reads GameProgress.optionQuickStart to choose
        // the first screen and the bar's starting alphas.
        loadPreferences()
        // Textures and fonts load on the calling thread before the builder thread starts, and that
        // thread reads Theme.background.
        Theme.loadSprites(context)
        FontManager.loadFonts(context)
        // Build menu state in background and switch on completion.
        Thread {
            // Scene building.
            synchronized(director.lock) {
                // Everything in this block runs while holding director.lock, so code that takes
                // the same lock never sees half-built menus or unassigned lateinit fields.
                director.addEventListener("applicationSuspend", this::onApplicationSuspend)
                director.addEventListener("applicationResume", this::onApplicationResume)

                // Centred at half the stage size with the full stage width and height, so the
                // sprite covers the stage exactly.
                background = NinePatchSprite(
                    director.stage.root,
                    director.stage.getHalfWidth(),
                    director.stage.getHalfHeight(),
                    director.stage.width,
                    director.stage.height,
                    Theme.background,
                    LayoutMetrics.backgroundSlices
                )

                navigationBar = GameHud(context)
                // Centred horizontally; a y of half its own height puts the bar's edge on the
                // stage's y origin.
                navigationBar.x = director.stage.getHalfWidth()
                navigationBar.y = navigationBar.height * 0.5f
                // The starting alphas copy the end state of one screen's fade layout. With quick
                // start they match showGameMenu: timerLabel and the center and right buttons at 1.
                // Otherwise they match showMainMenu: fifteenLabel at 1 and all buttons hidden. The
                // first transition then fades from a consistent state.
                navigationBar.fifteenLabel.alpha = if (GameProgress.optionQuickStart) 0f else 1f
                navigationBar.timerLabel.alpha = if (GameProgress.optionQuickStart) 1f else 0f
                navigationBar.winLabel.alpha = 0f
                navigationBar.packLabel.alpha = 0f
                navigationBar.settingsLabel.alpha = 0f
                navigationBar.statisticsLabel.alpha = 0f
                navigationBar.leftButton.alpha = 0f
                navigationBar.centerButton.alpha = if (GameProgress.optionQuickStart) 1f else 0f
                navigationBar.rightButton.alpha = if (GameProgress.optionQuickStart) 1f else 0f
                // Follows the rule buttonFadeDone applies: a button starts enabled exactly when it
                // starts visible.
                navigationBar.leftButton.buttonEnabled = false
                navigationBar.centerButton.buttonEnabled = GameProgress.optionQuickStart
                navigationBar.rightButton.buttonEnabled = GameProgress.optionQuickStart
                // Both buttons share handleBackKey, which tells them apart only by comparing
                // h.target with centerButton. The right button gets no listener here.
                navigationBar.leftButton.addEventListener("click", this::handleBackKey)
                navigationBar.centerButton.addEventListener("click", this::handleBackKey)

                mainMenu = MainMenuScene(context)
                gameMenu = GameBoard(context, navigationBar)
                packMenu = LevelSelectScene(context)
                winMenu = LevelCompleteScreen(context, navigationBar)
                optionsMenu = OptionsMenu(context)
                statisticsMenu = CarouselWidget(context)
                // Every Game event goes through onPlayPressed. The win screen's MainMenu event and
                // the director's back event reuse handleBackKey.
                mainMenu.addEventListener("Game", this::onPlayPressed)
                mainMenu.addEventListener("PackMenu", this::showPackMenu)
                mainMenu.addEventListener("OptionsMenu", this::showOptionsMenu)
                mainMenu.addEventListener("StatisticsMenu", this::showStatisticsMenu)
                packMenu.addEventListener("Game", this::onPlayPressed)
                gameMenu.addEventListener("Game", this::onPlayPressed)
                gameMenu.addEventListener("WinMenu", this::showWinMenu)
                winMenu.addEventListener("Game", this::onPlayPressed)
                winMenu.addEventListener("MainMenu", this::handleBackKey)
                director.addEventListener("back", this::handleBackKey)
                // Quick start opens straight on the board with no transition; busy is not set for
                // this first screen.
                if (GameProgress.optionQuickStart) {
                    currentMenu = gameMenu
                } else {
                    currentMenu = mainMenu
                }
                // Same lifecycle order as a transition: onShowing before the menu is on stage,
                // onShown after the bar is added above it.
                currentMenu.onShowing()
                director.stage.root.addChild(currentMenu)
                director.stage.root.addChild(navigationBar)
                currentMenu.onShown()
            }
            // Runs after the synchronized block exits, so the lock is released and every lateinit
            // field is assigned.
            enableAndStart(true)
        }.start()
    }

    // The names the *Filter classes call, each joined to the handler registered for its event.
    fun gameClick(h: GameEvent): Boolean = onPlayPressed(h)
    fun backClick(h: GameEvent): Boolean = handleBackKey(h)
    fun packMenuClick(h: GameEvent): Boolean = showPackMenu(h)
    fun optionsMenuClick(h: GameEvent): Boolean = showOptionsMenu(h)
    fun statisticsMenuClick(h: GameEvent): Boolean = showStatisticsMenu(h)
    /**
     * Takes the same event shape as the WinMenu listener: mode, time and textureNumber are read
     * from h.params.
     */
    fun winClick(h: GameEvent): Boolean = showWinMenu(h)
    /**
     * Before the builder thread assigns currentMenu, this and onResume do nothing thanks to the
     * isInitialized guard. The other forwarders read the menus directly.
     */
    fun onSuspend(h: GameEvent): Boolean = onApplicationSuspend(h)
    fun onResume(h: GameEvent): Boolean = onApplicationResume(h)
}
