/*
 * Gives ui code the names it calls for Label, TexturedSprite and a few ui classes; every
 * declaration forwards to one constructor or accessor and adds nothing but reordered arguments and
 * defaults.
 */
package app.ui

import app.engine.AtlasRegion
import app.engine.Color
import app.engine.DisplayContainer
import app.engine.SpriteSheet

// Names the ui files use for ui declarations that carry other names.

/** The concrete text class; positional calls build a Label directly. */
typealias TextLabel = Label

/**
 * Named form of TextLabel: shadowColor and textColor both name the fill colour, and x and y default
 * to 0.
 */
fun TextLabel(parent: DisplayContainer?, x: Float = 0f, y: Float = 0f, text: String, font: SpriteSheet, fontSize: Int,
              shadowColor: Color = ShadowColors.strongShadow, textColor: Color = shadowColor): Label =
    Label(parent, x, y, text, font, fontSize, textColor)

/** Named form of TexturedSprite: width is the side and region the texture. */
fun TexturedSprite(parent: DisplayContainer, region: AtlasRegion, width: Float, isNumber: Boolean): TexturedSprite =
    TexturedSprite(parent, width, region, isNumber)

val LevelCompleteScreen.currentLevel: Int get() = getCurrentLevel()

/**
 * Each drag flag is one forwarded get/set pair, so tile.leftDrag = true runs setLeftDrag(true).
 */
var Tile.leftDrag: Boolean
    get() = getLeftDrag()
    set(value) = setLeftDrag(value)
var Tile.rightDrag: Boolean
    get() = getRightDrag()
    set(value) = setRightDrag(value)
var Tile.topDrag: Boolean
    get() = getTopDrag()
    set(value) = setTopDrag(value)
var Tile.bottomDrag: Boolean
    get() = getBottomDrag()
    set(value) = setBottomDrag(value)

/**
 * The getter calls the member function isSwitchOn(); the parentheses keep it from resolving to
 * this property.
 */
var TitledTextPanel.isSwitchOn: Boolean
    get() = isSwitchOn()
    set(value) = setSwitchOn(value)
