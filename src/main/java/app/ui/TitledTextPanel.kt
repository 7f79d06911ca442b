/*
 * Lays out a stage-wide panel: the title at the top left, a toggle at the right, and the
 * description wrapped into Label lines under the title. Wrapping grows one label a character at a
 * time and splits it when its width passes the room left beside the toggle. The toggle's "switch"
 * is re-dispatched as the panel's own event, and "scrollTakeFocus" is passed on unchanged so
 * enclosing containers receive the touch.
 */
package app.ui

import app.engine.DisplayContainer
import app.engine.DisplayObject
import app.engine.Director
import app.engine.GameEvent

// Title bar with a toggle, followed by wrapped description text.
class TitledTextPanel(parent: DisplayContainer?, title: String, description: String, switchOn: Boolean) : DisplayContainer() {
    private val background = DisplayObject()
    private val titleLabel = Label(this, 0f, 0f, title, FontManager.fontTitle, 18, ShadowColors.strongShadow)
    private val lines = mutableListOf<Label>()
    private val toggle = SlidingToggle(this, switchOn)

    init {
        setParent(parent)
        parent?.addChild(this)

        background.width = Director.instance.stage.width
        // The height stays 86 whatever the number of wrapped lines.
        background.height = 86f
        addChild(background)
        // Positions are relative to the centred background: the left edge, plus 8 of padding, plus
        // half the label width.
        titleLabel.x = -background.width * 0.5f + 8f + titleLabel.width * 0.5f
        titleLabel.y = -background.height * 0.5f + titleLabel.height * 0.5f

        // The room for text is the stage width minus the toggle width and 24 of padding.
        val maxWidth = background.width - 24f - toggle.width
        val currentLine = Label(this, 0f, 0f, "", FontManager.font, 12, ShadowColors.strongShadow)
        var breakAt = 0
        for (c in description) {
            // breakAt takes the length before the space is appended, so take(breakAt) cuts just
            // before that space.
            if (c == ' ') breakAt = currentLine.text.length
            currentLine.text += c
            if (currentLine.width > maxWidth) {
                // With no space seen, the split falls before the last character, which carries
                // over to the next line.
                if (breakAt == 0) breakAt = currentLine.text.length - 1
                lines.add(Label(this, 0f, 0f, currentLine.text.take(breakAt), FontManager.font, 12, ShadowColors.strongShadow))
                currentLine.text = currentLine.text.drop(breakAt)
                if (currentLine.text.isNotEmpty() && currentLine.text[0] == ' ') currentLine.text = currentLine.text.drop(1)
                breakAt = 0
            }
        }
        // The working label is kept as the last line when it has text and is detached otherwise.
        if (currentLine.text.isNotEmpty()) lines.add(currentLine) else currentLine.detach()

        var index = 0
        for (line in lines) {
            line.x = -background.width * 0.5f + 8f + line.width * 0.5f
            // Lines stack below the title's bottom edge, each one line height further down.
            line.y = titleLabel.y + titleLabel.height * 0.5f + line.height * index++ + line.height * 0.5f
        }

        // Only x is set, so the toggle stays at the panel's vertical centre.
        toggle.x = background.width * 0.5f - 8f - toggle.width * 0.5f

        toggle.addEventListener("scrollTakeFocus") { event -> passEvent(event) }
        toggle.addEventListener("switch") { emitSwitch(it) }
    }

    /**
     * This is guarded so an unchanged value does not re-run the toggle's animation.
     */
    fun setSwitchOn(switchOn: Boolean) {
        if (toggle.isOn() != switchOn) {
            toggle.setOn(switchOn)
        }
    }

    fun isSwitchOn(): Boolean = toggle.isOn()

    private fun passEvent(event: GameEvent): Boolean {
        dispatchEvent(event)
        return true
    }

    private fun emitSwitch(event: GameEvent): Boolean {
        dispatchEvent(GameEvent(this, "switch"))
        return true
    }
}
