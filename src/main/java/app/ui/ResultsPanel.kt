/*
 * Builds a results card: a fixed 208×208 nine-patch panel framed by four border sprites, with a
 * footer sub-panel below it and five statistics rows of index, date and time labels over divider
 * strips. The constructor lays everything out once and attaches the panel to the given parent.
 * setResult then fills it in one of two ways. For a level pack, it makes the medal sprite
 * touchable and the statistics rows untouchable. For a board size, it shows the stored best times
 * and does the opposite. The footer's mode and value labels are filled in both cases, and bottomY
 * gives the footer's lower edge for the caller's layout.
 */
package app.ui

import android.content.Context
import app.engine.DisplayContainer
import app.engine.Director
import app.engine.NinePatchSprite
import app.engine.TextureSprite
import app.ui.FontManager.font
import app.ui.Theme.gameTexture as GameTexture
import app.ui.Theme.packFarm
import app.ui.Theme.panelBorderBottom as PanelBorderBottom
import app.ui.Theme.panelBorderLeft as PanelBorderLeft
import app.ui.Theme.panelBorderRight as PanelBorderRight
import app.ui.Theme.panelBorderTop as PanelBorderTop
import app.ui.Theme.panelShadow as PanelShadow
import app.ui.Theme.statisticsDivider as StatisticsDivider
import app.ui.Theme.subPanel as SubPanel
import com.fendalor.fifteen.R
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.floor

class ResultsPanel(parent: DisplayContainer, private val context: Context) : DisplayContainer() {
    private val cardPanel = NinePatchSprite(
            parent = this,
            width = 208f,
            height = 208f,
            texture = GameTexture,
            insets = LayoutMetrics.gameTextureSlices
    )
    private val medalSprite = TextureSprite(this, packFarm[0])
    /**
     * Properties are initialised in declaration order, so cardPanel must stay above this panel,
     * whose width and height copy it.
     */
    private val highlightPanel = NinePatchSprite(
            parent = this,
            width = cardPanel.width,
            height = cardPanel.height,
            texture = PanelShadow,
            insets = LayoutMetrics.wideInsets
    )
    private val leftSprite = TextureSprite(this, PanelBorderLeft)
    private val topSprite = TextureSprite(this, PanelBorderTop)
    private val rightSprite = TextureSprite(this, PanelBorderRight)
    private val bottomSprite = TextureSprite(this, PanelBorderBottom)
    private val footerSprite = TextureSprite(this, SubPanel)
    private val titleLabel = TextLabel(this, text = context.getString(R.string.Best), font = font, fontSize = 18, shadowColor = ShadowColors.strongShadow)
    private val resultsLabel = TextLabel(this, text = context.getString(R.string.Results), font = font, fontSize = 18, shadowColor = ShadowColors.strongShadow)
    private val indexLabels = ArrayList<TextLabel>()
    private val dateLabels = ArrayList<TextLabel>()
    private val timeLabels = ArrayList<TextLabel>()
    private val rowPanels = ArrayList<NinePatchSprite>()
    private val modeLabel = TextLabel(
            parent = this,
            text = context.getString(R.string.YouResult),
            font = font,
            fontSize = 14,
            shadowColor = ShadowColors.strongShadow
    )
    private val valueLabel = TextLabel(
            parent = this,
            text = "00:00",
            font = font,
            fontSize = 18,
            shadowColor = ShadowColors.strongShadow
    )
    /**
     * Lower edge of the footer sprite in this container's coordinates, fixed once in init.
     */
    val bottomY: Float

    init {
        this.parent = parent
        parent.addChild(this)

        // Each border sprite sits flush against its side of the card: its centre is half the card
        // plus half its own size away from the card centre.
        leftSprite.x = -cardPanel.width * 0.5f - leftSprite.width * 0.5f
        rightSprite.x = cardPanel.width * 0.5f + rightSprite.width * 0.5f
        topSprite.y = -cardPanel.height * 0.5f - topSprite.height * 0.5f
        bottomSprite.y = cardPanel.height * 0.5f + bottomSprite.height * 0.5f
        // Half of the stage height left after the card and its top and bottom borders. For
        // example, stage height 600, card 208 and borders of 20 each give 176, so the footer
        // starts floor(88) = 88 below the bottom border.
        val screenGap = (Director.stage.height - (cardPanel.height + topSprite.height + bottomSprite.height)) * 0.5f
        footerSprite.y = bottomSprite.y + bottomSprite.height * 0.5f + floor(screenGap * 0.5f) + footerSprite.height * 0.5f
        bottomY = footerSprite.y + footerSprite.height * 0.5f
        titleLabel.y = -cardPanel.height * 0.5f + 12f + titleLabel.height * 0.5f
        // The results label is stacked directly under the title, and the title is anchored 12
        // units inside the card's top edge.
        resultsLabel.y = titleLabel.y + titleLabel.height * 0.5f + resultsLabel.height * 0.5f

        repeat(5) { index ->
            val indexLabel = TextLabel(
                    parent = this,
                    text = "${index + 1}.",
                    font = font,
                    fontSize = 14,
                    shadowColor = ShadowColors.strongShadow
            )
            indexLabel.x = -cardPanel.width * 0.5f + 12f + indexLabel.width * 0.5f
            // Rows are laid out upwards from 12 units inside the card's bottom edge, 27 units
            // apart, so row 4 is the lowest. With the 208 card and label height h, row 4 is at 92
            // - h/2 and row 0 at -16 - h/2.
            indexLabel.y = cardPanel.height * 0.5f - 12f - (4 - index) * 27f - indexLabel.height * 0.5f
            indexLabels.add(indexLabel)

            val dateLabel = TextLabel(
                    parent = this,
                    x = 0f,
                    y = indexLabel.y,
                    text = "12 сент. 2018 г.",
                    font = font,
                    fontSize = 14,
                    shadowColor = ShadowColors.strongShadow
            )
            // The x depends on the width of the current text, so setResult recomputes it after
            // each text change. The date column starts 28 units from the card's left edge, and the
            // time column ends 12 units from its right edge.
            dateLabel.x = -cardPanel.width * 0.5f + 28f + dateLabel.width * 0.5f
            dateLabels.add(dateLabel)

            val timeLabel = TextLabel(
                    parent = this,
                    x = 0f,
                    y = indexLabel.y,
                    text = "00:00",
                    font = font,
                    fontSize = 14,
                    shadowColor = ShadowColors.strongShadow
            )
            timeLabel.x = cardPanel.width * 0.5f - 12f - timeLabel.width * 0.5f
            timeLabels.add(timeLabel)

            // The divider strip lies just below the row's label, as tall as the slider insets'
            // vertical centre and 12 units short of the card on each side.
            rowPanels.add(
                    NinePatchSprite(
                            parent = this,
                            x = 0f,
                            y = indexLabel.y + indexLabel.height * 0.5f + LayoutMetrics.sliderInsets.verticalCenter * 0.5f,
                            height = LayoutMetrics.sliderInsets.verticalCenter,
                            width = cardPanel.width - 24f,
                            texture = StatisticsDivider,
                            insets = LayoutMetrics.sliderInsets
                    )
            )
        }

        // The mode label hangs 18 units below the footer's top, and the value label sits 18 units
        // above its bottom.
        modeLabel.y = footerSprite.y - footerSprite.height * 0.5f + 18f
        valueLabel.y = footerSprite.y + footerSprite.height * 0.5f - 18f
    }

    /**
     * Splits a second count into zero-padded minutes and seconds, formatted with the locale named
     * by the language string resource. For example, 125 gives floor(2.08) = 2 and 5, so "02:05".
     */
    private fun formatTime(time: Long): String {
        val minutes = floor(time / 60f)
        val seconds = time % 60
        val locale = Locale(context.getString(R.string.language))
        val formattedMinutes = String.format(locale, "%02d", minutes.toInt())
        val formattedSeconds = String.format(locale, "%02d", seconds)
        return "$formattedMinutes:$formattedSeconds"
    }

    /**
     * A positive packNumber is 1-based and indexes both packFarm and GameProgress.packItems. Zero
     * or a negative value shows statistics for boardSize instead, and time is read only in that
     * case, when isGameMode is false.
     */
    fun setResult(boardSize: Int, isGameMode: Boolean, time: Long = 0L, packNumber: Int = 0) {
        if (packNumber > 0) {
            medalSprite.touchable = true
            medalSprite.texture = packFarm[packNumber - 1]
            titleLabel.touchable = false
            resultsLabel.touchable = false
            indexLabels.forEach { it.touchable = false }
            dateLabels.forEach { it.touchable = false }
            timeLabels.forEach { it.touchable = false }
            rowPanels.forEach { it.touchable = false }
            val pack = GameProgress.packItems[packNumber - 1]
            // The pack's name is used as the name of a string resource, looked up at run time in
            // this app's package.
            modeLabel.text = context.getString(context.resources.getIdentifier(pack.name, "string", context.packageName))
            // Pack mode 4, 5 or 6 is shown as the board size; any other mode leaves the value
            // blank.
            valueLabel.text = when (pack.mode) {
                4 -> "4×4"
                5 -> "5×5"
                6 -> "6×6"
                else -> ""
            }
        } else {
            medalSprite.touchable = false
            titleLabel.touchable = true
            resultsLabel.touchable = true
            indexLabels.forEach { it.touchable = true }
            dateLabels.forEach { it.touchable = true }
            timeLabels.forEach { it.touchable = true }
            rowPanels.forEach { it.touchable = true }
            // Sizes other than 5 and 6 fall back to the 4×4 statistics.
            val statistics = when (boardSize) {
                5 -> GameProgress.statistics5
                6 -> GameProgress.statistics6
                else -> GameProgress.statistics4
            }
            repeat(5) { index ->
                val dateLabel = dateLabels[index]
                val timeLabel = timeLabels[index]
                var hasValue = false
                // Rows past the end of the stored list, and entries missing a date or a time, show
                // the Empty string with a blank time.
                if (index < statistics.size) {
                    val entry = statistics[index]
                    val date = entry["date"]
                    val timeValue = entry["time"]
                    if (date != null && timeValue != null) {
                        val formatter = DateFormat.getDateInstance(
                                DateFormat.MEDIUM,
                                Locale(context.getString(R.string.language))
                        )
                        // The date value is passed to Date as milliseconds and shown in the medium
                        // style of the resource-named locale.
                        dateLabel.text = formatter.format(Date(date))
                        timeLabel.text = formatTime(timeValue)
                        hasValue = true
                    }
                }
                if (!hasValue) {
                    dateLabel.text = context.getString(R.string.Empty)
                    timeLabel.text = ""
                }
                dateLabel.x = -cardPanel.width * 0.5f + 28f + dateLabel.width * 0.5f
                timeLabel.x = cardPanel.width * 0.5f - 12f - timeLabel.width * 0.5f
                // Footer text is set on the last row. The return leaves setResult itself, which
                // ends the method after that row anyway.
                if (index == 4) {
                    if (isGameMode) {
                        modeLabel.text = context.getString(R.string.GameMode)
                        valueLabel.text = boardSize.toString() + "×" + boardSize
                    } else {
                        modeLabel.text = context.getString(R.string.YouResult)
                        valueLabel.text = formatTime(time)
                    }
                    return
                }
            }
        }
    }
}
