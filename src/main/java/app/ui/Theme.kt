/*
 * Loads the sprite sheets that match the current stage scale and cuts them into the named regions,
 * lists and lookups the rest of the UI reads from. loadSprites picks a file suffix from
 * Director.instance.stage.scale and loads the matching Texture objects, loading extra sheets only
 * at the larger scales. It then fills two ordered lists of AtlasRect rows whose pixel coordinates
 * depend on that same scale, and turns each row into an AtlasRegion by its position in the list.
 * That means every scale branch must add rows in one fixed order. loadSprites has to run before
 * any region field is read or getCellCircleForScale is called, because reading an unset lateinit
 * property throws.
 */
package app.ui

import android.content.Context
import app.engine.AtlasRegion
import app.engine.Director
import app.engine.Texture
import kotlin.math.floor

/**
 * Acts as process-wide shared state: code that reads Theme.someRegion after loadSprites gets the
 * region for the scale in effect at that call. A later call to loadSprites reassigns every field
 * and both lists, so references taken before it keep pointing at the earlier regions.
 */
object Theme {

    // UI
    lateinit var panelBorderTop: AtlasRegion
    /**
     * Left and right borders are the vertical strips and top and bottom are the horizontal ones,
     * with matching sizes in each branch. For example, they are 24x360 and 360x24 at scale 1.5,
     * 32x480 and 480x32 at scale 2, and 16x240 and 240x16 in the else branch.
     */
    lateinit var panelBorderLeft: AtlasRegion
    lateinit var panelBorderRight: AtlasRegion
    lateinit var panelBorderBottom: AtlasRegion
    /**
     * In each branch, panelShadow has the same square size as cellBorder and pointSelected: 18 at
     * scale 1.5, 24 at 2, 36 at 3, 48 at 4 and 12 in the else branch.
     */
    lateinit var panelShadow: AtlasRegion
    lateinit var background: AtlasRegion
    /**
     * Normal and pressed play buttons share one size within each branch, for example 165x168 at
     * scale 1.5 and 440x448 at scale 4, so either can stand in for the other without changing its
     * pixel size.
     */
    lateinit var playButtonNormal: AtlasRegion
    lateinit var playButtonPressed: AtlasRegion
    /**
     * backIcon and reloadIcon have the same square size in every branch: 27 at scale 1.5, 36 at 2,
     * 54 at 3, 72 at 4 and 18 in the else branch.
     */
    lateinit var backIcon: AtlasRegion
    lateinit var reloadIcon: AtlasRegion
    lateinit var statisticsDivider: AtlasRegion
    /**
     * The left and right statistics icons share one size in each branch, for example 20x33 at
     * scale 1.5. At scale 3 the icons are one pixel shorter than their 39x66 source box, and at
     * scale 4 they sit one pixel down inside an 88-pixel-high box.
     */
    lateinit var statisticsLeftIcon: AtlasRegion
    lateinit var statisticsRightIcon: AtlasRegion
    /**
     * Square in every branch: 192 at scale 1.5, 256 at 2, 384 at 3, 512 at 4 and 128 in the else
     * branch.
     */
    lateinit var cellHighlight: AtlasRegion
    /**
     * The four cellIcon variants have the same pixel size within a branch (72 at scale 1.5, 96 at
     * 2, 144 at 3, 192 at 4, 48 in the else branch). They differ only in where they sit in the
     * sheet.
     */
    lateinit var cellIcon: AtlasRegion
    lateinit var cellIconLarge: AtlasRegion
    lateinit var cellIconMedium: AtlasRegion
    lateinit var cellIconXL: AtlasRegion

    // UI Bottom
    lateinit var buttonPressed: AtlasRegion
    /**
     * Normal and pressed wide buttons share one size in each branch, for example 315x72 at scale
     * 1.5 and 840x192 at scale 4.
     */
    lateinit var buttonNormal: AtlasRegion

    // UI Settings
    lateinit var button44Normal: AtlasRegion
    /**
     * Each Normal and Pressed pair of the 44, 55 and 66 buttons shares a width and height within a
     * branch. At scale 1.5 the 44 and 66 pairs are 153x57 and the 55 pair is 153x54, three pixels
     * shorter, and the same pattern repeats at 2, 3, 4 and the else branch.
     */
    lateinit var button44Pressed: AtlasRegion
    lateinit var button55Normal: AtlasRegion
    lateinit var button55Pressed: AtlasRegion
    lateinit var button66Normal: AtlasRegion
    lateinit var button66Pressed: AtlasRegion
    /**
     * Both switch backgrounds share one size per branch (138x72 at scale 1.5), and all four switch
     * button states share one square size (60 at scale 1.5, 160 at scale 4).
     */
    lateinit var switchBackgroundOff: AtlasRegion
    lateinit var switchBackgroundOn: AtlasRegion
    lateinit var switchButtonOffNormal: AtlasRegion
    lateinit var switchButtonOffPressed: AtlasRegion
    lateinit var switchButtonOnNormal: AtlasRegion
    lateinit var switchButtonOnPressed: AtlasRegion
    /**
     * The navigation bar background, its divider and gameTexture line up by size in each branch.
     * At scale 1.5 the background is 284x72, the divider is 12x72 with the same height, and
     * gameTexture is 284 wide like the background.
     */
    lateinit var navigationBarBackground: AtlasRegion
    lateinit var navigationBarDivider: AtlasRegion
    lateinit var navigationBarShadow: AtlasRegion
    /**
     * At scales 3 and 4 homeIcon is a trimmed region centred horizontally in a wider source box:
     * 64 wide with 1 pixel each side inside 66 at scale 3, and 84 wide with 2 pixels each side
     * inside 88 at scale 4.
     */
    lateinit var homeIcon: AtlasRegion
    lateinit var subPanel: AtlasRegion

    // Elements
    lateinit var gameBackground: AtlasRegion
    /**
     * Same width as navigationBarBackground in every branch: 284 at scale 1.5, 378 at 2, 567 at 3,
     * 756 at 4 and 189 in the else branch.
     */
    lateinit var gameTexture: AtlasRegion
    lateinit var cellBorder: AtlasRegion

    /**
     * pointNormal is the only region trimmed in every branch. Its offset is the same on both
     * sides, so offset plus width plus offset equals the source size: 2+14+2=18 at scale 1.5 and
     * 7+34+7=48 at scale 4. pointSelected fills the same-sized box with no offset.
     */
    lateinit var pointNormal: AtlasRegion
    lateinit var pointSelected: AtlasRegion

    /**
     * Holds 23 regions, where list index equals the "Sprite n" number in the row comments. Sprites
     * 0 to 9 use a slightly smaller source box than sprites 10 to 22, for example 312 against 315
     * at scale 1.5.
     */
    lateinit var packFarm: MutableList<AtlasRegion>

    /**
     * Holds the eleven circle regions in ascending size; getCellCircleForScale reads this list by
     * index 0 to 10.
     */
    lateinit var cellCircles: MutableList<AtlasRegion>

    /**
     * Runs in four stages: choose a file suffix from the stage scale, load the sheets that scale
     * needs, collect AtlasRect rows for that scale, then convert the rows into the fields and
     * lists by position. The context is only passed on to the Texture constructor. Calling the
     * method again reloads the textures and replaces every region.
     */
    fun loadSprites(context: Context) {
        // Reads the stage scale from the Director singleton, so the Director and its stage have to
        // exist before this runs.
        val stage = Director.instance.stage
        val stageScale = stage.scale

        val prefix = when (stageScale) {
            // Scales 0.5 and 1 both load the unsuffixed files, and both later fall into the same
            // else coordinate branch, so they share one set of rectangles.
            0.5f -> ""
            1f -> ""
            // Needs its own case because 1.5f.toInt() is 1, which the else branch would turn into
            // "@1x". Here the file name becomes "sheet-0@1,5x.webp".
            1.5f -> "@1,5x"
            else -> "@${stageScale.toInt()}x"
        }

        // The first UI sheet and the first farm sheet (just below) are loaded at every scale; all
        // rows outside the 4f branch, and most rows within it, point at these two.
        val texture0 = Texture(context, "sheet-0${prefix}.webp")
        // Loaded only at scale 4 or above, and only the 4f branch refers to texture1, for the
        // Button55 pair and the two SwitchButtonOn regions.
        val texture1 = if (stageScale >= 4f) Texture(context, "sheet-1${prefix}.webp") else null

        val texture0Farm = Texture(context, "farm-0${prefix}.webp")
        // Each farm sheet beyond the first loads only from the smallest scale that uses it. The 2f
        // branch uses up to texture1Farm, the 3f branch up to texture2Farm, and the 4f branch up
        // to texture5Farm. So every texture a branch references is non-null whenever that branch
        // runs.
        val texture1Farm = if (stageScale >= 2f) Texture(context, "farm-1${prefix}.webp") else null
        val texture2Farm = if (stageScale >= 3f) Texture(context, "farm-2${prefix}.webp") else null
        val texture3Farm = if (stageScale >= 4f) Texture(context, "farm-3${prefix}.webp") else null
        val texture4Farm = if (stageScale >= 4f) Texture(context, "farm-4${prefix}.webp") else null
        val texture5Farm = if (stageScale >= 4f) Texture(context, "farm-5${prefix}.webp") else null

        // Row position is the only link between a row and the region it becomes. atlasEntries
        // holds 42 named rows followed by 11 circle rows, and atlasEntriesFarm holds 23 sprite
        // rows.
        val atlasEntries= mutableListOf<AtlasRect>()
        val atlasEntriesFarm = mutableListOf<AtlasRect>()

        // Matches exact Float values, so a scale that is not exactly 1.5, 2, 3 or 4 takes the else
        // branch. A new scale needs a branch here with rows in the same order, plus sheet names
        // that the suffix switch above can produce.
        when (Director.instance.stage.scale) {
            // Every row in this branch points at texture0 or texture0Farm. Each size is 1.5 times
            // the matching else-branch size, for example CellHighlight 192 against 128.
            1.5f -> {
                // Rows are added in the order of the field assignments below: Button44Normal is
                // index 0, Button44Pressed index 1, and so on up to CellIconXL at index 41.
                // Reordering or dropping a row shifts every later field onto the wrong image.
                atlasEntries += AtlasRect(texture0, 565, 183, 153, 57, 0, 0, 153, 57)// Button44Normal
                atlasEntries += AtlasRect(texture0, 236, 664, 153, 57, 0, 0, 153, 57)// Button44Pressed
                atlasEntries += AtlasRect(texture0, 51, 965, 153, 54, 0, 0, 153, 54)// Button55Normal
                atlasEntries += AtlasRect(texture0, 208, 965, 153, 54, 0, 0, 153, 54)// Button55Pressed
                atlasEntries += AtlasRect(texture0, 386, 549, 153, 57, 0, 0, 153, 57)// Button66Normal
                atlasEntries += AtlasRect(texture0, 393, 610, 153, 57, 0, 0, 153, 57)// Button66Pressed
                atlasEntries += AtlasRect(texture0, 287, 201, 192, 192, 0, 0, 192, 192)// CellHighlight
                atlasEntries += AtlasRect(texture0, 3, 183, 249, 249, 0, 0, 249, 249)// Background
                atlasEntries += AtlasRect(texture0, 256, 183, 27, 27, 0, 0, 27, 27)// BackIcon
                atlasEntries += AtlasRect(texture0, 3, 31, 315, 72, 0, 0, 315, 72)// ButtonNormal
                atlasEntries += AtlasRect(texture0, 322, 31, 315, 72, 0, 0, 315, 72)// ButtonPressed
                atlasEntries += AtlasRect(texture0, 708, 116, 18, 18, 0, 0, 18, 18)// CellBorder
                atlasEntries += AtlasRect(texture0, 248, 609, 24, 30, 0, 0, 24, 30)// GameBackground
                atlasEntries += AtlasRect(texture0, 731, 3, 284, 219, 0, 0, 284, 219)// GameTexture
                atlasEntries += AtlasRect(texture0, 276, 609, 33, 29, 0, 0, 33, 29)// HomeIcon
                atlasEntries += AtlasRect(texture0, 3, 107, 284, 72, 0, 0, 284, 72)// NavigationBarBackground
                atlasEntries += AtlasRect(texture0, 31, 626, 12, 72, 0, 0, 12, 72)// NavigationBarDivider
                atlasEntries += AtlasRect(texture0, 248, 643, 54, 15, 0, 0, 54, 15)// NavigationBarShadow
                atlasEntries += AtlasRect(texture0, 3, 3, 360, 24, 0, 0, 360, 24)// PanelBorderBottom
                atlasEntries += AtlasRect(texture0, 256, 245, 24, 360, 0, 0, 24, 360)// PanelBorderLeft
                atlasEntries += AtlasRect(texture0, 3, 609, 24, 360, 0, 0, 24, 360)// PanelBorderRight
                atlasEntries += AtlasRect(texture0, 367, 3, 360, 24, 0, 0, 360, 24)// PanelBorderTop
                atlasEntries += AtlasRect(texture0, 708, 138, 18, 18, 0, 0, 18, 18)// PanelShadow
                atlasEntries += AtlasRect(texture0, 3, 436, 165, 168, 0, 0, 165, 168)// PlayButtonNormal
                atlasEntries += AtlasRect(texture0, 31, 729, 165, 168, 0, 0, 165, 168)// PlayButtonPressed
                // This row is trimmed: a 14x14 region with sourceX and sourceY of 2 inside an
                // 18x18 source box, which leaves 2 pixels on each side (2+14+2=18).
                atlasEntries += AtlasRect(texture0, 31, 608, 14, 14, 2, 2, 18, 18)// PointNormal
                atlasEntries += AtlasRect(texture0, 708, 160, 18, 18, 0, 0, 18, 18)// PointSelected
                atlasEntries += AtlasRect(texture0, 256, 214, 27, 27, 0, 0, 27, 27)// ReloadIcon
                atlasEntries += AtlasRect(texture0, 3, 1010, 14, 6, 0, 0, 14, 6)// StatisticsDivider
                atlasEntries += AtlasRect(texture0, 3, 973, 20, 33, 0, 0, 20, 33)// StatisticsLeftIcon
                atlasEntries += AtlasRect(texture0, 27, 973, 20, 33, 0, 0, 20, 33)// StatisticsRightIcon
                atlasEntries += AtlasRect(texture0, 291, 107, 270, 90, 0, 0, 270, 90)// SubPanel
                atlasEntries += AtlasRect(texture0, 284, 397, 138, 72, 0, 0, 138, 72)// SwitchBackgroundOff
                atlasEntries += AtlasRect(texture0, 284, 473, 138, 72, 0, 0, 138, 72)// SwitchBackgroundOn
                atlasEntries += AtlasRect(texture0, 172, 664, 60, 60, 0, 0, 60, 60)// SwitchButtonOffNormal
                atlasEntries += AtlasRect(texture0, 31, 901, 60, 60, 0, 0, 60, 60)// SwitchButtonOffPressed
                atlasEntries += AtlasRect(texture0, 95, 901, 60, 60, 0, 0, 60, 60)// SwitchButtonOnNormal
                atlasEntries += AtlasRect(texture0, 159, 901, 60, 60, 0, 0, 60, 60)// SwitchButtonOnPressed
                atlasEntries += AtlasRect(texture0, 172, 588, 72, 72, 0, 0, 72, 72)// CellIcon
                atlasEntries += AtlasRect(texture0, 565, 107, 72, 72, 0, 0, 72, 72)// CellIconLarge
                atlasEntries += AtlasRect(texture0, 172, 436, 72, 72, 0, 0, 72, 72)// CellIconMedium
                atlasEntries += AtlasRect(texture0, 172, 512, 72, 72, 0, 0, 72, 72)// CellIconXL

                // The circle rows start at index 42. At this scale they grow from 57 to 117 in
                // steps of 6, which is exactly 1.5 times the else branch's 38 to 78 in steps of 4.
                atlasEntries += AtlasRect(texture0, 426, 397, 57, 57, 0, 0, 57, 57)// CellCircle57x57
                atlasEntries += AtlasRect(texture0, 641, 116, 63, 63, 0, 0, 63, 63)// CellCircle63x63
                atlasEntries += AtlasRect(texture0, 313, 549, 69, 69, 0, 0, 69, 69)// CellCircle69x69
                atlasEntries += AtlasRect(texture0, 483, 201, 75, 75, 0, 0, 75, 75)// CellCircle75x75
                atlasEntries += AtlasRect(texture0, 641, 31, 81, 81, 0, 0, 81, 81)// CellCircle81x81
                atlasEntries += AtlasRect(texture0, 365, 925, 87, 87, 0, 0, 87, 87)// CellCircle87x87
                atlasEntries += AtlasRect(texture0, 332, 828, 93, 93, 0, 0, 93, 93)// CellCircle93x93
                atlasEntries += AtlasRect(texture0, 315, 725, 99, 99, 0, 0, 99, 99)// CellCircle99x99
                atlasEntries += AtlasRect(texture0, 223, 843, 105, 105, 0, 0, 105, 105)// CellCircle105x105
                atlasEntries += AtlasRect(texture0, 200, 728, 111, 111, 0, 0, 111, 111)// CellCircle111x111
                atlasEntries += AtlasRect(texture0, 51, 608, 117, 117, 0, 0, 117, 117)// CellCircle117x117

                // Farm rows carry trim data. Sprite 0 is a 290x310 region placed at 11,1 inside a
                // 312x312 box, so 11 columns sit to its left and 11 to its right (11+290+11=312).
                atlasEntriesFarm += AtlasRect(texture0Farm, 322, 3, 290, 310, 11, 1, 312, 312)// Sprite 0
                atlasEntriesFarm += AtlasRect(texture0Farm, 304, 322, 240, 312, 36, 0, 312, 312)// Sprite 1
                atlasEntriesFarm += AtlasRect(texture0Farm, 3, 957, 310, 274, 1, 19, 312, 312)// Sprite 2
                atlasEntriesFarm += AtlasRect(texture0Farm, 548, 317, 260, 310, 26, 1, 312, 312)// Sprite 3
                atlasEntriesFarm += AtlasRect(texture0Farm, 536, 638, 244, 311, 34, 1, 312, 312)// Sprite 4
                atlasEntriesFarm += AtlasRect(texture0Farm, 784, 631, 236, 310, 38, 1, 312, 312)// Sprite 5
                atlasEntriesFarm += AtlasRect(texture0Farm, 872, 3, 233, 309, 24, 2, 312, 312)// Sprite 6
                atlasEntriesFarm += AtlasRect(texture0Farm, 280, 640, 252, 312, 30, 0, 312, 312)// Sprite 7
                atlasEntriesFarm += AtlasRect(texture0Farm, 812, 317, 280, 309, 16, 1, 312, 312)// Sprite 8
                atlasEntriesFarm += AtlasRect(texture0Farm, 616, 3, 252, 310, 30, 1, 312, 312)// Sprite 9
                // From Sprite 10 onward the source box grows from 312 to 315, so later sprites are
                // drawn in a box 3 pixels larger at this scale.
                atlasEntriesFarm += AtlasRect(texture0Farm, 1420, 936, 313, 299, 1, 8, 315, 315)// Sprite 10
                atlasEntriesFarm += AtlasRect(texture0Farm, 1096, 316, 311, 307, 2, 4, 315, 315)// Sprite 11
                atlasEntriesFarm += AtlasRect(texture0Farm, 3, 640, 273, 313, 21, 1, 315, 315)// Sprite 12
                atlasEntriesFarm += AtlasRect(texture0Farm, 1109, 3, 313, 306, 1, 4, 315, 315)// Sprite 13
                atlasEntriesFarm += AtlasRect(texture0Farm, 1426, 3, 315, 303, 0, 6, 315, 315)// Sprite 14
                atlasEntriesFarm += AtlasRect(texture0Farm, 784, 945, 313, 299, 1, 8, 315, 315)// Sprite 15
                atlasEntriesFarm += AtlasRect(texture0Farm, 3, 322, 297, 314, 9, 1, 315, 315)// Sprite 16
                atlasEntriesFarm += AtlasRect(texture0Farm, 317, 956, 313, 291, 1, 12, 315, 315)// Sprite 17
                atlasEntriesFarm += AtlasRect(texture0Farm, 1101, 941, 315, 306, 0, 5, 315, 315)// Sprite 18
                atlasEntriesFarm += AtlasRect(texture0Farm, 3, 3, 315, 315, 0, 0, 315, 315)// Sprite 19
                atlasEntriesFarm += AtlasRect(texture0Farm, 1343, 627, 315, 305, 0, 5, 315, 315)// Sprite 20
                atlasEntriesFarm += AtlasRect(texture0Farm, 1411, 313, 315, 305, 0, 5, 315, 315)// Sprite 21
                atlasEntriesFarm += AtlasRect(texture0Farm, 1024, 630, 315, 307, 0, 4, 315, 315)// Sprite 22
            }
            // Twice the else-branch sizes. Farm sprites here are split between texture0Farm and
            // texture1Farm, and texture1Farm is loaded only from scale 2 upward.
            2f -> {
                atlasEntries += AtlasRect(texture0, 351, 699, 204, 76, 0, 0, 204, 76)// Button44Normal
                atlasEntries += AtlasRect(texture0, 719, 803, 204, 76, 0, 0, 204, 76)// Button44Pressed
                atlasEntries += AtlasRect(texture0, 707, 883, 204, 72, 0, 0, 204, 72)// Button55Normal
                atlasEntries += AtlasRect(texture0, 3, 923, 204, 72, 0, 0, 204, 72)// Button55Pressed
                atlasEntries += AtlasRect(texture0, 311, 779, 204, 76, 0, 0, 204, 76)// Button66Normal
                atlasEntries += AtlasRect(texture0, 311, 859, 204, 76, 0, 0, 204, 76)// Button66Pressed
                atlasEntries += AtlasRect(texture0, 3, 435, 256, 256, 0, 0, 256, 256)// CellHighlight
                atlasEntries += AtlasRect(texture0, 385, 363, 332, 332, 0, 0, 332, 332)// Background
                atlasEntries += AtlasRect(texture0, 971, 45, 36, 36, 0, 0, 36, 36)// BackIcon
                atlasEntries += AtlasRect(texture0, 3, 39, 420, 96, 0, 0, 420, 96)// ButtonNormal
                atlasEntries += AtlasRect(texture0, 427, 39, 420, 96, 0, 0, 420, 96)// ButtonPressed
                atlasEntries += AtlasRect(texture0, 721, 363, 24, 24, 0, 0, 24, 24)// CellBorder
                atlasEntries += AtlasRect(texture0, 981, 713, 32, 40, 0, 0, 32, 40)// GameBackground
                atlasEntries += AtlasRect(texture0, 3, 139, 378, 292, 0, 0, 378, 292)// GameTexture
                atlasEntries += AtlasRect(texture0, 971, 3, 44, 38, 0, 0, 44, 38)// HomeIcon
                atlasEntries += AtlasRect(texture0, 385, 139, 378, 96, 0, 0, 378, 96)// NavigationBarBackground
                atlasEntries += AtlasRect(texture0, 949, 409, 16, 96, 0, 0, 16, 96)// NavigationBarDivider
                atlasEntries += AtlasRect(texture0, 945, 689, 72, 20, 0, 0, 72, 20)// NavigationBarShadow
                atlasEntries += AtlasRect(texture0, 3, 3, 480, 32, 0, 0, 480, 32)// PanelBorderBottom
                atlasEntries += AtlasRect(texture0, 971, 125, 32, 480, 0, 0, 32, 480)// PanelBorderLeft
                atlasEntries += AtlasRect(texture0, 945, 713, 32, 480, 0, 0, 32, 480)// PanelBorderRight
                atlasEntries += AtlasRect(texture0, 487, 3, 480, 32, 0, 0, 480, 32)// PanelBorderTop
                atlasEntries += AtlasRect(texture0, 721, 535, 24, 24, 0, 0, 24, 24)// PanelShadow
                atlasEntries += AtlasRect(texture0, 721, 575, 220, 224, 0, 0, 220, 224)// PlayButtonNormal
                atlasEntries += AtlasRect(texture0, 3, 695, 220, 224, 0, 0, 220, 224)// PlayButtonPressed
                // Trimmed the same way as at scale 1.5: an 18x18 region at offset 3,3 in a 24x24
                // box (3+18+3=24).
                atlasEntries += AtlasRect(texture0, 949, 375, 18, 18, 3, 3, 24, 24)// PointNormal
                atlasEntries += AtlasRect(texture0, 749, 535, 24, 24, 0, 0, 24, 24)// PointSelected
                atlasEntries += AtlasRect(texture0, 971, 85, 36, 36, 0, 0, 36, 36)// ReloadIcon
                atlasEntries += AtlasRect(texture0, 949, 397, 18, 8, 0, 0, 18, 8)// StatisticsDivider
                atlasEntries += AtlasRect(texture0, 981, 757, 26, 44, 0, 0, 26, 44)// StatisticsLeftIcon
                atlasEntries += AtlasRect(texture0, 981, 805, 26, 44, 0, 0, 26, 44)// StatisticsRightIcon
                atlasEntries += AtlasRect(texture0, 385, 239, 360, 120, 0, 0, 360, 120)// SubPanel
                atlasEntries += AtlasRect(texture0, 519, 859, 184, 96, 0, 0, 184, 96)// SwitchBackgroundOff
                atlasEntries += AtlasRect(texture0, 211, 939, 184, 96, 0, 0, 184, 96)// SwitchBackgroundOn
                atlasEntries += AtlasRect(texture0, 767, 139, 80, 80, 0, 0, 80, 80)// SwitchButtonOffNormal
                atlasEntries += AtlasRect(texture0, 767, 223, 80, 80, 0, 0, 80, 80)// SwitchButtonOffPressed
                atlasEntries += AtlasRect(texture0, 227, 719, 80, 80, 0, 0, 80, 80)// SwitchButtonOnNormal
                atlasEntries += AtlasRect(texture0, 227, 803, 80, 80, 0, 0, 80, 80)// SwitchButtonOnPressed
                atlasEntries += AtlasRect(texture0, 263, 435, 96, 96, 0, 0, 96, 96)// CellIcon
                atlasEntries += AtlasRect(texture0, 749, 307, 96, 96, 0, 0, 96, 96)// CellIconLarge
                atlasEntries += AtlasRect(texture0, 849, 375, 96, 96, 0, 0, 96, 96)// CellIconMedium
                atlasEntries += AtlasRect(texture0, 849, 475, 96, 96, 0, 0, 96, 96)// CellIconXL

                // Circles run from 76 to 156 in steps of 8, double the else branch.
                atlasEntries += AtlasRect(texture0, 945, 609, 76, 76, 0, 0, 76, 76)// CellCircle76x76
                atlasEntries += AtlasRect(texture0, 263, 631, 84, 84, 0, 0, 84, 84)// CellCircle84x84
                atlasEntries += AtlasRect(texture0, 263, 535, 92, 92, 0, 0, 92, 92)// CellCircle92x92
                atlasEntries += AtlasRect(texture0, 851, 271, 100, 100, 0, 0, 100, 100)// CellCircle100x100
                atlasEntries += AtlasRect(texture0, 851, 159, 108, 108, 0, 0, 108, 108)// CellCircle108x108
                atlasEntries += AtlasRect(texture0, 851, 39, 116, 116, 0, 0, 116, 116)// CellCircle116x116
                atlasEntries += AtlasRect(texture0, 721, 407, 124, 124, 0, 0, 124, 124)// CellCircle124x124
                atlasEntries += AtlasRect(texture0, 155, 1039, 132, 132, 0, 0, 132, 132)// CellCircle132x132
                atlasEntries += AtlasRect(texture0, 399, 959, 140, 140, 0, 0, 140, 140)// CellCircle140x140
                atlasEntries += AtlasRect(texture0, 3, 999, 148, 148, 0, 0, 148, 148)// CellCircle148x148
                atlasEntries += AtlasRect(texture0, 559, 699, 156, 156, 0, 0, 156, 156)// CellCircle156x156

                atlasEntriesFarm += AtlasRect(texture0Farm, 747, 3, 386, 412, 15, 2, 416, 416)// Sprite 0
                atlasEntriesFarm += AtlasRect(texture0Farm, 425, 3, 318, 414, 49, 1, 416, 416)// Sprite 1
                atlasEntriesFarm += AtlasRect(texture0Farm, 425, 847, 412, 364, 2, 26, 416, 416)// Sprite 2
                // First row in this branch that reads texture1Farm. That texture is non-null here
                // because the branch runs only when the scale is exactly 2.
                atlasEntriesFarm += AtlasRect(texture1Farm, 343, 3, 346, 413, 35, 2, 416, 416)// Sprite 3
                atlasEntriesFarm += AtlasRect(texture1Farm, 341, 421, 322, 414, 47, 1, 416, 416)// Sprite 4
                atlasEntriesFarm += AtlasRect(texture0Farm, 769, 419, 314, 412, 51, 2, 416, 416)// Sprite 5
                atlasEntriesFarm += AtlasRect(texture1Farm, 693, 3, 310, 412, 32, 2, 416, 416)// Sprite 6
                atlasEntriesFarm += AtlasRect(texture1Farm, 3, 421, 334, 414, 41, 1, 416, 416)// Sprite 7
                atlasEntriesFarm += AtlasRect(texture1Farm, 667, 420, 372, 412, 22, 2, 416, 416)// Sprite 8
                atlasEntriesFarm += AtlasRect(texture1Farm, 3, 3, 336, 414, 40, 1, 416, 416)// Sprite 9
                atlasEntriesFarm += AtlasRect(texture0Farm, 1261, 831, 416, 398, 2, 11, 420, 420)// Sprite 10
                atlasEntriesFarm += AtlasRect(texture0Farm, 1137, 3, 412, 408, 4, 6, 420, 420)// Sprite 11
                atlasEntriesFarm += AtlasRect(texture0Farm, 403, 425, 362, 418, 29, 1, 420, 420)// Sprite 12
                atlasEntriesFarm += AtlasRect(texture0Farm, 1511, 415, 418, 407, 1, 6, 420, 420)// Sprite 13
                atlasEntriesFarm += AtlasRect(texture1Farm, 1465, 413, 420, 403, 0, 9, 420, 420)// Sprite 14
                atlasEntriesFarm += AtlasRect(texture0Farm, 841, 835, 416, 398, 2, 11, 420, 420)// Sprite 15
                atlasEntriesFarm += AtlasRect(texture0Farm, 3, 425, 396, 418, 12, 1, 420, 420)// Sprite 16
                atlasEntriesFarm += AtlasRect(texture0Farm, 3, 847, 418, 388, 1, 16, 420, 420)// Sprite 17
                atlasEntriesFarm += AtlasRect(texture1Farm, 1007, 3, 420, 406, 0, 7, 420, 420)// Sprite 18
                atlasEntriesFarm += AtlasRect(texture0Farm, 3, 3, 418, 418, 1, 1, 420, 420)// Sprite 19
                atlasEntriesFarm += AtlasRect(texture1Farm, 1431, 3, 420, 406, 0, 7, 420, 420)// Sprite 20
                atlasEntriesFarm += AtlasRect(texture1Farm, 1043, 413, 418, 404, 1, 8, 420, 420)// Sprite 21
                atlasEntriesFarm += AtlasRect(texture0Farm, 1087, 419, 420, 408, 0, 6, 420, 420)// Sprite 22
            }
            // Three times the else-branch sizes; farm sprites are spread over texture0Farm,
            // texture1Farm and texture2Farm.
            3f -> {
                atlasEntries += AtlasRect(texture0, 483, 1899, 306, 114, 0, 0, 306, 114)// Button44Normal
                atlasEntries += AtlasRect(texture0, 669, 1566, 306, 114, 0, 0, 306, 114)// Button44Pressed
                atlasEntries += AtlasRect(texture0, 911, 1920, 306, 108, 0, 0, 306, 108)// Button55Normal
                atlasEntries += AtlasRect(texture0, 1420, 445, 306, 108, 0, 0, 306, 108)// Button55Pressed
                atlasEntries += AtlasRect(texture0, 763, 1684, 306, 114, 0, 0, 306, 114)// Button66Normal
                atlasEntries += AtlasRect(texture0, 793, 1802, 306, 114, 0, 0, 306, 114)// Button66Pressed
                atlasEntries += AtlasRect(texture0, 573, 387, 384, 384, 0, 0, 384, 384)// CellHighlight
                atlasEntries += AtlasRect(texture0, 3, 351, 498, 498, 0, 0, 498, 498)// Background
                atlasEntries += AtlasRect(texture0, 505, 412, 54, 54, 0, 0, 54, 54)// BackIcon
                atlasEntries += AtlasRect(texture0, 3, 55, 630, 144, 0, 0, 630, 144)// ButtonNormal
                atlasEntries += AtlasRect(texture0, 637, 55, 630, 144, 0, 0, 630, 144)// ButtonPressed
                atlasEntries += AtlasRect(texture0, 3, 1193, 36, 36, 0, 0, 36, 36)// CellBorder
                atlasEntries += AtlasRect(texture0, 451, 1231, 48, 60, 0, 0, 48, 60)// GameBackground
                atlasEntries += AtlasRect(texture0, 1451, 3, 567, 438, 0, 0, 567, 438)// GameTexture
                // Trimmed horizontally: 64 wide at offset 1 inside a 66-pixel-wide box, with no
                // vertical trim since 57 equals 57.
                atlasEntries += AtlasRect(texture0, 505, 351, 64, 57, 1, 0, 66, 57)// HomeIcon
                atlasEntries += AtlasRect(texture0, 3, 203, 567, 144, 0, 0, 567, 144)// NavigationBarBackground
                atlasEntries += AtlasRect(texture0, 467, 853, 24, 144, 0, 0, 24, 144)// NavigationBarDivider
                atlasEntries += AtlasRect(texture0, 327, 1355, 108, 30, 0, 0, 108, 30)// NavigationBarShadow
                atlasEntries += AtlasRect(texture0, 3, 3, 720, 48, 0, 0, 720, 48)// PanelBorderBottom
                atlasEntries += AtlasRect(texture0, 505, 528, 48, 720, 0, 0, 48, 720)// PanelBorderLeft
                atlasEntries += AtlasRect(texture0, 3, 1252, 48, 720, 0, 0, 48, 720)// PanelBorderRight
                atlasEntries += AtlasRect(texture0, 727, 3, 720, 48, 0, 0, 720, 48)// PanelBorderTop
                atlasEntries += AtlasRect(texture0, 43, 1193, 36, 36, 0, 0, 36, 36)// PanelShadow
                atlasEntries += AtlasRect(texture0, 3, 853, 330, 336, 0, 0, 330, 336)// PlayButtonNormal
                atlasEntries += AtlasRect(texture0, 55, 1431, 330, 336, 0, 0, 330, 336)// PlayButtonPressed
                // An offset of 5 on each side around a 26-pixel region fills the 36 box
                // (5+26+5=36).
                atlasEntries += AtlasRect(texture0, 1420, 415, 26, 26, 5, 5, 36, 36)// PointNormal
                atlasEntries += AtlasRect(texture0, 461, 1001, 36, 36, 0, 0, 36, 36)// PointSelected
                atlasEntries += AtlasRect(texture0, 505, 470, 54, 54, 0, 0, 54, 54)// ReloadIcon
                atlasEntries += AtlasRect(texture0, 1420, 399, 27, 12, 0, 0, 27, 12)// StatisticsDivider
                // Region height 65 sits at sourceY 0 in a 66-high source box, leaving one empty
                // row at the bottom; the right icon below matches.
                atlasEntries += AtlasRect(texture0, 3, 1976, 39, 65, 0, 0, 39, 66)// StatisticsLeftIcon
                atlasEntries += AtlasRect(texture0, 46, 1976, 39, 65, 0, 0, 39, 66)// StatisticsRightIcon
                atlasEntries += AtlasRect(texture0, 574, 203, 540, 180, 0, 0, 540, 180)// SubPanel
                atlasEntries += AtlasRect(texture0, 389, 1603, 276, 144, 0, 0, 276, 144)// SwitchBackgroundOff
                atlasEntries += AtlasRect(texture0, 483, 1751, 276, 144, 0, 0, 276, 144)// SwitchBackgroundOn
                atlasEntries += AtlasRect(texture0, 337, 983, 120, 120, 0, 0, 120, 120)// SwitchButtonOffNormal
                atlasEntries += AtlasRect(texture0, 337, 1107, 120, 120, 0, 0, 120, 120)// SwitchButtonOffPressed
                atlasEntries += AtlasRect(texture0, 327, 1231, 120, 120, 0, 0, 120, 120)// SwitchButtonOnNormal
                atlasEntries += AtlasRect(texture0, 503, 1252, 120, 120, 0, 0, 120, 120)// SwitchButtonOnPressed
                atlasEntries += AtlasRect(texture0, 1109, 499, 144, 144, 0, 0, 144, 144)// CellIcon
                atlasEntries += AtlasRect(texture0, 1118, 203, 144, 144, 0, 0, 144, 144)// CellIconLarge
                atlasEntries += AtlasRect(texture0, 1118, 351, 144, 144, 0, 0, 144, 144)// CellIconMedium
                atlasEntries += AtlasRect(texture0, 961, 387, 144, 144, 0, 0, 144, 144)// CellIconXL

                // Circles run from 114 to 234 in steps of 12, three times the else branch.
                atlasEntries += AtlasRect(texture0, 793, 1920, 114, 114, 0, 0, 114, 114)// CellCircle114x114
                atlasEntries += AtlasRect(texture0, 337, 853, 126, 126, 0, 0, 126, 126)// CellCircle126x126
                atlasEntries += AtlasRect(texture0, 961, 535, 138, 138, 0, 0, 138, 138)// CellCircle138x138
                atlasEntries += AtlasRect(texture0, 1266, 399, 150, 150, 0, 0, 150, 150)// CellCircle150x150
                atlasEntries += AtlasRect(texture0, 1266, 233, 162, 162, 0, 0, 162, 162)// CellCircle162x162
                atlasEntries += AtlasRect(texture0, 1271, 55, 174, 174, 0, 0, 174, 174)// CellCircle174x174
                atlasEntries += AtlasRect(texture0, 603, 1376, 186, 186, 0, 0, 186, 186)// CellCircle186x186
                atlasEntries += AtlasRect(texture0, 55, 1771, 198, 198, 0, 0, 198, 198)// CellCircle198x198
                atlasEntries += AtlasRect(texture0, 389, 1389, 210, 210, 0, 0, 210, 210)// CellCircle210x210
                atlasEntries += AtlasRect(texture0, 257, 1771, 222, 222, 0, 0, 222, 222)// CellCircle222x222
                atlasEntries += AtlasRect(texture0, 89, 1193, 234, 234, 0, 0, 234, 234)// CellCircle234x234

                atlasEntriesFarm += AtlasRect(texture0Farm, 1266, 3, 578, 618, 23, 3, 624, 624)// Sprite 0
                atlasEntriesFarm += AtlasRect(texture1Farm, 1259, 625, 476, 621, 74, 1, 624, 624)// Sprite 1
                atlasEntriesFarm += AtlasRect(texture1Farm, 1191, 1250, 616, 546, 4, 39, 624, 624)// Sprite 2
                atlasEntriesFarm += AtlasRect(texture1Farm, 1261, 3, 518, 618, 53, 3, 624, 624)// Sprite 3
                // First row on texture2Farm, which is loaded only from scale 3 upward.
                atlasEntriesFarm += AtlasRect(texture2Farm, 507, 3, 482, 618, 71, 3, 624, 624)// Sprite 4
                atlasEntriesFarm += AtlasRect(texture2Farm, 509, 625, 470, 616, 77, 4, 624, 624)// Sprite 5
                atlasEntriesFarm += AtlasRect(texture2Farm, 509, 1245, 463, 616, 49, 4, 624, 624)// Sprite 6
                atlasEntriesFarm += AtlasRect(texture2Farm, 3, 3, 500, 620, 62, 2, 624, 624)// Sprite 7
                atlasEntriesFarm += AtlasRect(texture1Farm, 631, 1197, 556, 616, 34, 4, 624, 624)// Sprite 8
                atlasEntriesFarm += AtlasRect(texture2Farm, 3, 627, 502, 618, 61, 3, 624, 624)// Sprite 9
                atlasEntriesFarm += AtlasRect(texture1Farm, 3, 1230, 624, 594, 3, 18, 630, 630)// Sprite 10
                atlasEntriesFarm += AtlasRect(texture1Farm, 3, 616, 618, 610, 6, 10, 630, 630)// Sprite 11
                atlasEntriesFarm += AtlasRect(texture0Farm, 637, 1231, 542, 624, 44, 3, 630, 630)// Sprite 12
                atlasEntriesFarm += AtlasRect(texture1Farm, 3, 3, 624, 609, 3, 10, 630, 630)// Sprite 13
                atlasEntriesFarm += AtlasRect(texture0Farm, 1183, 1253, 630, 602, 0, 14, 630, 630)// Sprite 14
                atlasEntriesFarm += AtlasRect(texture0Farm, 3, 633, 624, 594, 3, 18, 630, 630)// Sprite 15
                atlasEntriesFarm += AtlasRect(texture0Farm, 1265, 625, 592, 624, 19, 3, 630, 630)// Sprite 16
                atlasEntriesFarm += AtlasRect(texture1Farm, 631, 613, 624, 580, 3, 25, 630, 630)// Sprite 17
                atlasEntriesFarm += AtlasRect(texture0Farm, 3, 1231, 630, 608, 0, 11, 630, 630)// Sprite 18
                atlasEntriesFarm += AtlasRect(texture0Farm, 3, 3, 626, 626, 2, 2, 630, 630)// Sprite 19
                atlasEntriesFarm += AtlasRect(texture0Farm, 633, 619, 628, 608, 1, 11, 630, 630)// Sprite 20
                atlasEntriesFarm += AtlasRect(texture1Farm, 631, 3, 626, 606, 2, 12, 630, 630)// Sprite 21
                atlasEntriesFarm += AtlasRect(texture0Farm, 633, 3, 629, 612, 0, 9, 630, 630)// Sprite 22
            }
            // Four times the else-branch sizes. This is the only branch that reads texture1 and
            // texture3Farm to texture5Farm, all of which load at scale 4 or above.
            4f -> {
                atlasEntries += AtlasRect(texture0, 831, 979, 408, 152, 0, 0, 408, 152)// Button44Normal
                atlasEntries += AtlasRect(texture0, 1227, 1171, 408, 152, 0, 0, 408, 152)// Button44Pressed
                // The Button55 pair is placed on the second UI sheet, unlike the other buttons
                // here.
                atlasEntries += AtlasRect(texture1, 3, 3, 408, 144, 0, 0, 408, 144)// Button55Normal
                atlasEntries += AtlasRect(texture1, 3, 151, 408, 144, 0, 0, 408, 144)// Button55Pressed
                atlasEntries += AtlasRect(texture0, 1227, 1327, 408, 152, 0, 0, 408, 152)// Button66Normal
                atlasEntries += AtlasRect(texture0, 1607, 1727, 408, 152, 0, 0, 408, 152)// Button66Pressed
                atlasEntries += AtlasRect(texture0, 739, 463, 512, 512, 0, 0, 512, 512)// CellHighlight
                atlasEntries += AtlasRect(texture0, 71, 495, 664, 664, 0, 0, 664, 664)// Background
                atlasEntries += AtlasRect(texture0, 1925, 83, 72, 72, 0, 0, 72, 72)// BackIcon
                atlasEntries += AtlasRect(texture0, 81, 71, 840, 192, 0, 0, 840, 192)// ButtonNormal
                atlasEntries += AtlasRect(texture0, 925, 71, 840, 192, 0, 0, 840, 192)// ButtonPressed
                atlasEntries += AtlasRect(texture0, 1925, 159, 48, 48, 0, 0, 48, 48)// CellBorder
                atlasEntries += AtlasRect(texture0, 1699, 267, 64, 80, 0, 0, 64, 80)// GameBackground
                atlasEntries += AtlasRect(texture0, 71, 1395, 756, 584, 0, 0, 756, 584)// GameTexture
                // Trimmed horizontally: 84 wide at offset 2 inside an 88-wide box (2+84+2=88).
                atlasEntries += AtlasRect(texture0, 1931, 3, 84, 76, 2, 0, 88, 76)// HomeIcon
                atlasEntries += AtlasRect(texture0, 495, 267, 756, 192, 0, 0, 756, 192)// NavigationBarBackground
                atlasEntries += AtlasRect(texture0, 1699, 583, 32, 192, 0, 0, 32, 192)// NavigationBarDivider
                atlasEntries += AtlasRect(texture0, 81, 1983, 144, 40, 0, 0, 144, 40)// NavigationBarShadow
                atlasEntries += AtlasRect(texture0, 3, 3, 960, 64, 0, 0, 960, 64)// PanelBorderBottom
                atlasEntries += AtlasRect(texture0, 3, 83, 64, 960, 0, 0, 64, 960)// PanelBorderLeft
                atlasEntries += AtlasRect(texture0, 3, 1047, 64, 960, 0, 0, 64, 960)// PanelBorderRight
                atlasEntries += AtlasRect(texture0, 967, 3, 960, 64, 0, 0, 960, 64)// PanelBorderTop
                atlasEntries += AtlasRect(texture0, 1977, 159, 48, 48, 0, 0, 48, 48)// PanelShadow
                atlasEntries += AtlasRect(texture0, 1255, 267, 440, 448, 0, 0, 440, 448)// PlayButtonNormal
                atlasEntries += AtlasRect(texture0, 1255, 719, 440, 448, 0, 0, 440, 448)// PlayButtonPressed
                // 7+34+7=48, the same symmetric trim as at the other scales.
                atlasEntries += AtlasRect(texture0, 3, 2011, 34, 34, 7, 7, 48, 48)// PointNormal
                atlasEntries += AtlasRect(texture0, 1699, 531, 48, 48, 0, 0, 48, 48)// PointSelected
                atlasEntries += AtlasRect(texture0, 739, 979, 72, 72, 0, 0, 72, 72)// ReloadIcon
                atlasEntries += AtlasRect(texture0, 41, 2011, 36, 16, 0, 0, 36, 16)// StatisticsDivider
                // Region height 86 at sourceY 1 in an 88-high box, leaving one empty row above and
                // one below.
                atlasEntries += AtlasRect(texture0, 1699, 351, 52, 86, 0, 1, 52, 88)// StatisticsLeftIcon
                atlasEntries += AtlasRect(texture0, 1699, 441, 52, 86, 0, 1, 52, 88)// StatisticsRightIcon
                atlasEntries += AtlasRect(texture0, 1203, 1483, 720, 240, 0, 0, 720, 240)// SubPanel
                atlasEntries += AtlasRect(texture0, 71, 1163, 368, 192, 0, 0, 368, 192)// SwitchBackgroundOff
                atlasEntries += AtlasRect(texture0, 831, 1387, 368, 192, 0, 0, 368, 192)// SwitchBackgroundOn
                atlasEntries += AtlasRect(texture0, 1607, 1883, 160, 160, 0, 0, 160, 160)// SwitchButtonOffNormal
                atlasEntries += AtlasRect(texture0, 1771, 1883, 160, 160, 0, 0, 160, 160)// SwitchButtonOffPressed
                // SwitchButtonOnNormal and SwitchButtonOnPressed come from texture1, while the two
                // Off states come from texture0.
                atlasEntries += AtlasRect(texture1, 3, 299, 160, 160, 0, 0, 160, 160)// SwitchButtonOnNormal
                atlasEntries += AtlasRect(texture1, 167, 299, 160, 160, 0, 0, 160, 160)// SwitchButtonOnPressed
                atlasEntries += AtlasRect(texture0, 1223, 1727, 192, 192, 0, 0, 192, 192)// CellIcon
                atlasEntries += AtlasRect(texture0, 443, 1163, 192, 192, 0, 0, 192, 192)// CellIconLarge
                atlasEntries += AtlasRect(texture0, 831, 1727, 192, 192, 0, 0, 192, 192)// CellIconMedium
                atlasEntries += AtlasRect(texture0, 1027, 1755, 192, 192, 0, 0, 192, 192)// CellIconXL

                // Circles run from 152 to 312 in steps of 16, four times the else branch.
                atlasEntries += AtlasRect(texture0, 1769, 71, 152, 152, 0, 0, 152, 152)// CellCircle152x152
                atlasEntries += AtlasRect(texture0, 1027, 1583, 168, 168, 0, 0, 168, 168)// CellCircle168x168
                atlasEntries += AtlasRect(texture0, 1419, 1727, 184, 184, 0, 0, 184, 184)// CellCircle184x184
                atlasEntries += AtlasRect(texture0, 291, 267, 200, 200, 0, 0, 200, 200)// CellCircle200x200
                atlasEntries += AtlasRect(texture0, 71, 267, 216, 216, 0, 0, 216, 216)// CellCircle216x216
                atlasEntries += AtlasRect(texture0, 991, 1135, 232, 232, 0, 0, 232, 232)// CellCircle232x232
                atlasEntries += AtlasRect(texture0, 739, 1135, 248, 248, 0, 0, 248, 248)// CellCircle248x248
                atlasEntries += AtlasRect(texture0, 1769, 227, 264, 264, 0, 0, 264, 264)// CellCircle264x264
                atlasEntries += AtlasRect(texture0, 1755, 495, 280, 280, 0, 0, 280, 280)// CellCircle280x280
                atlasEntries += AtlasRect(texture0, 1699, 1095, 296, 296, 0, 0, 296, 296)// CellCircle296x296
                atlasEntries += AtlasRect(texture0, 1699, 779, 312, 312, 0, 0, 312, 312)// CellCircle312x312

                // Farm sprites at this scale are spread over all six farm sheets. Sprite 0 is
                // 770x822 at offset 31,5 inside an 832 box.
                atlasEntriesFarm += AtlasRect(texture2Farm, 3, 779, 770, 822, 31, 5, 832, 832)// Sprite 0
                atlasEntriesFarm += AtlasRect(texture3Farm, 3, 799, 634, 827, 99, 2, 832, 832)// Sprite 1
                atlasEntriesFarm += AtlasRect(texture3Farm, 641, 839, 822, 726, 5, 53, 832, 832)// Sprite 2
                atlasEntriesFarm += AtlasRect(texture4Farm, 1346, 3, 690, 823, 71, 5, 832, 832)// Sprite 3
                atlasEntriesFarm += AtlasRect(texture4Farm, 1379, 830, 642, 824, 95, 4, 832, 832)// Sprite 4
                atlasEntriesFarm += AtlasRect(texture4Farm, 3, 833, 626, 822, 103, 5, 832, 832)// Sprite 5
                atlasEntriesFarm += AtlasRect(texture5Farm, 3, 3, 616, 820, 66, 6, 832, 832)// Sprite 6
                atlasEntriesFarm += AtlasRect(texture4Farm, 3, 3, 666, 826, 83, 3, 832, 832)// Sprite 7
                atlasEntriesFarm += AtlasRect(texture4Farm, 633, 833, 742, 821, 45, 5, 832, 832)// Sprite 8
                atlasEntriesFarm += AtlasRect(texture4Farm, 673, 3, 669, 824, 82, 4, 832, 832)// Sprite 9
                atlasEntriesFarm += AtlasRect(texture3Farm, 3, 3, 830, 792, 5, 24, 840, 840)// Sprite 10
                atlasEntriesFarm += AtlasRect(texture1Farm, 845, 817, 822, 812, 9, 14, 840, 840)// Sprite 11
                atlasEntriesFarm += AtlasRect(texture3Farm, 837, 3, 722, 832, 59, 4, 840, 840)// Sprite 12
                atlasEntriesFarm += AtlasRect(texture1Farm, 3, 3, 832, 812, 4, 14, 840, 840)// Sprite 13
                atlasEntriesFarm += AtlasRect(texture0Farm, 3, 841, 840, 803, 0, 19, 840, 840)// Sprite 14
                atlasEntriesFarm += AtlasRect(texture2Farm, 839, 3, 830, 792, 5, 24, 840, 840)// Sprite 15
                atlasEntriesFarm += AtlasRect(texture0Farm, 847, 821, 788, 832, 26, 4, 840, 840)// Sprite 16
                atlasEntriesFarm += AtlasRect(texture2Farm, 3, 3, 832, 772, 4, 34, 840, 840)// Sprite 17
                atlasEntriesFarm += AtlasRect(texture1Farm, 3, 819, 838, 811, 1, 15, 840, 840)// Sprite 18
                atlasEntriesFarm += AtlasRect(texture0Farm, 3, 3, 834, 834, 3, 3, 840, 840)// Sprite 19
                atlasEntriesFarm += AtlasRect(texture1Farm, 839, 3, 836, 810, 2, 15, 840, 840)// Sprite 20
                atlasEntriesFarm += AtlasRect(texture2Farm, 777, 799, 834, 806, 3, 17, 840, 840)// Sprite 21
                atlasEntriesFarm += AtlasRect(texture0Farm, 841, 3, 838, 814, 1, 13, 840, 840)// Sprite 22
            }
            else -> {
                // Covers scales 0.5 and 1 as well as any value the cases above do not list. It is
                // the base set that the other branches scale by 1.5, 2, 3 and 4, and it reads only
                // texture0 and texture0Farm.
                atlasEntries += AtlasRect(texture0, 175, 349, 102, 38, 0, 0, 102, 38)// Button44Normal
                atlasEntries += AtlasRect(texture0, 359, 401, 102, 38, 0, 0, 102, 38)// Button44Pressed
                atlasEntries += AtlasRect(texture0, 353, 441, 102, 36, 0, 0, 102, 36)// Button55Normal
                atlasEntries += AtlasRect(texture0, 1, 461, 102, 36, 0, 0, 102, 36)// Button55Pressed
                atlasEntries += AtlasRect(texture0, 155, 389, 102, 38, 0, 0, 102, 38)// Button66Normal
                atlasEntries += AtlasRect(texture0, 155, 429, 102, 38, 0, 0, 102, 38)// Button66Pressed
                atlasEntries += AtlasRect(texture0, 1, 217, 128, 128, 0, 0, 128, 128)// CellHighlight
                atlasEntries += AtlasRect(texture0, 192, 181, 166, 166, 0, 0, 166, 166)// Background
                atlasEntries += AtlasRect(texture0, 485, 22, 18, 18, 0, 0, 18, 18)// BackIcon
                atlasEntries += AtlasRect(texture0, 1, 19, 210, 48, 0, 0, 210, 48)// ButtonNormal
                atlasEntries += AtlasRect(texture0, 213, 19, 210, 48, 0, 0, 210, 48)// ButtonPressed
                atlasEntries += AtlasRect(texture0, 360, 181, 12, 12, 0, 0, 12, 12)// CellBorder
                atlasEntries += AtlasRect(texture0, 490, 356, 16, 20, 0, 0, 16, 20)// GameBackground
                atlasEntries += AtlasRect(texture0, 1, 69, 189, 146, 0, 0, 189, 146)// GameTexture
                atlasEntries += AtlasRect(texture0, 485, 1, 22, 19, 0, 0, 22, 19)// HomeIcon
                atlasEntries += AtlasRect(texture0, 192, 69, 189, 48, 0, 0, 189, 48)// NavigationBarBackground
                atlasEntries += AtlasRect(texture0, 503, 62, 8, 48, 0, 0, 8, 48)// NavigationBarDivider
                atlasEntries += AtlasRect(texture0, 472, 344, 36, 10, 0, 0, 36, 10)// NavigationBarShadow
                atlasEntries += AtlasRect(texture0, 1, 1, 240, 16, 0, 0, 240, 16)// PanelBorderBottom
                atlasEntries += AtlasRect(texture0, 485, 62, 16, 240, 0, 0, 16, 240)// PanelBorderLeft
                atlasEntries += AtlasRect(texture0, 472, 356, 16, 240, 0, 0, 16, 240)// PanelBorderRight
                atlasEntries += AtlasRect(texture0, 243, 1, 240, 16, 0, 0, 240, 16)// PanelBorderTop
                atlasEntries += AtlasRect(texture0, 360, 267, 12, 12, 0, 0, 12, 12)// PanelShadow
                atlasEntries += AtlasRect(texture0, 360, 287, 110, 112, 0, 0, 110, 112)// PlayButtonNormal
                atlasEntries += AtlasRect(texture0, 1, 347, 110, 112, 0, 0, 110, 112)// PlayButtonPressed
                // Smallest trimmed point: 1+10+1=12.
                atlasEntries += AtlasRect(texture0, 472, 287, 10, 10, 1, 1, 12, 12)// PointNormal
                atlasEntries += AtlasRect(texture0, 374, 267, 12, 12, 0, 0, 12, 12)// PointSelected
                atlasEntries += AtlasRect(texture0, 485, 42, 18, 18, 0, 0, 18, 18)// ReloadIcon
                atlasEntries += AtlasRect(texture0, 474, 187, 9, 4, 0, 0, 9, 4)// StatisticsDivider
                atlasEntries += AtlasRect(texture0, 490, 378, 13, 22, 0, 0, 13, 22)// StatisticsLeftIcon
                atlasEntries += AtlasRect(texture0, 490, 402, 13, 22, 0, 0, 13, 22)// StatisticsRightIcon
                atlasEntries += AtlasRect(texture0, 192, 119, 180, 60, 0, 0, 180, 60)// SubPanel
                atlasEntries += AtlasRect(texture0, 259, 429, 92, 48, 0, 0, 92, 48)// SwitchBackgroundOff
                atlasEntries += AtlasRect(texture0, 105, 469, 92, 48, 0, 0, 92, 48)// SwitchBackgroundOn
                atlasEntries += AtlasRect(texture0, 383, 69, 40, 40, 0, 0, 40, 40)// SwitchButtonOffNormal
                atlasEntries += AtlasRect(texture0, 383, 111, 40, 40, 0, 0, 40, 40)// SwitchButtonOffPressed
                atlasEntries += AtlasRect(texture0, 113, 359, 40, 40, 0, 0, 40, 40)// SwitchButtonOnNormal
                atlasEntries += AtlasRect(texture0, 113, 401, 40, 40, 0, 0, 40, 40)// SwitchButtonOnPressed
                atlasEntries += AtlasRect(texture0, 131, 217, 48, 48, 0, 0, 48, 48)// CellIcon
                atlasEntries += AtlasRect(texture0, 374, 153, 48, 48, 0, 0, 48, 48)// CellIconLarge
                atlasEntries += AtlasRect(texture0, 424, 187, 48, 48, 0, 0, 48, 48)// CellIconMedium
                atlasEntries += AtlasRect(texture0, 424, 237, 48, 48, 0, 0, 48, 48)// CellIconXL

                // Base circle sizes, 38 to 78 in steps of 4, eleven entries; every other branch
                // multiplies these by its scale factor.
                atlasEntries += AtlasRect(texture0, 472, 304, 38, 38, 0, 0, 38, 38)// CellCircle38x38
                atlasEntries += AtlasRect(texture0, 131, 315, 42, 42, 0, 0, 42, 42)// CellCircle42x42
                atlasEntries += AtlasRect(texture0, 131, 267, 46, 46, 0, 0, 46, 46)// CellCircle46x46
                atlasEntries += AtlasRect(texture0, 425, 135, 50, 50, 0, 0, 50, 50)// CellCircle50x50
                atlasEntries += AtlasRect(texture0, 425, 79, 54, 54, 0, 0, 54, 54)// CellCircle54x54
                atlasEntries += AtlasRect(texture0, 425, 19, 58, 58, 0, 0, 58, 58)// CellCircle58x58
                atlasEntries += AtlasRect(texture0, 360, 203, 62, 62, 0, 0, 62, 62)// CellCircle62x62
                atlasEntries += AtlasRect(texture0, 77, 519, 66, 66, 0, 0, 66, 66)// CellCircle66x66
                atlasEntries += AtlasRect(texture0, 199, 479, 70, 70, 0, 0, 70, 70)// CellCircle70x70
                atlasEntries += AtlasRect(texture0, 1, 499, 74, 74, 0, 0, 74, 74)// CellCircle74x74
                atlasEntries += AtlasRect(texture0, 279, 349, 78, 78, 0, 0, 78, 78)// CellCircle78x78

                // Farm sprites 0 to 9 sit in 208 boxes and sprites 10 to 22 in 210 boxes at this
                // scale. Multiplying by 1.5, 2, 3 and 4 gives the 312/315, 416/420, 624/630 and
                // 832/840 boxes of the other branches.
                atlasEntriesFarm += AtlasRect(texture0Farm, 431, 415, 194, 208, 7, 0, 208, 208)// Sprite 0
                atlasEntriesFarm += AtlasRect(texture0Farm, 797, 617, 160, 208, 24, 0, 208, 208)// Sprite 1
                atlasEntriesFarm += AtlasRect(texture0Farm, 645, 217, 208, 184, 0, 12, 208, 208)// Sprite 2
                atlasEntriesFarm += AtlasRect(texture0Farm, 403, 839, 174, 208, 17, 0, 208, 208)// Sprite 3
                atlasEntriesFarm += AtlasRect(texture0Farm, 629, 415, 164, 208, 22, 0, 208, 208)// Sprite 4
                atlasEntriesFarm += AtlasRect(texture0Farm, 797, 405, 158, 208, 25, 0, 208, 208)// Sprite 5
                atlasEntriesFarm += AtlasRect(texture0Farm, 753, 839, 157, 207, 15, 1, 208, 208)// Sprite 6
                atlasEntriesFarm += AtlasRect(texture0Farm, 581, 839, 168, 208, 20, 0, 208, 208)// Sprite 7
                atlasEntriesFarm += AtlasRect(texture0Farm, 431, 627, 188, 207, 10, 0, 208, 208)// Sprite 8
                atlasEntriesFarm += AtlasRect(texture0Farm, 623, 627, 170, 208, 19, 0, 208, 208)// Sprite 9
                atlasEntriesFarm += AtlasRect(texture0Farm, 431, 211, 210, 200, 0, 5, 210, 210)// Sprite 10
                atlasEntriesFarm += AtlasRect(texture0Farm, 3, 842, 208, 205, 1, 3, 210, 210)// Sprite 11
                atlasEntriesFarm += AtlasRect(texture0Farm, 217, 823, 182, 210, 14, 0, 210, 210)// Sprite 12
                atlasEntriesFarm += AtlasRect(texture0Farm, 3, 427, 210, 204, 0, 3, 210, 210)// Sprite 13
                atlasEntriesFarm += AtlasRect(texture0Farm, 3, 635, 210, 203, 0, 4, 210, 210)// Sprite 14
                atlasEntriesFarm += AtlasRect(texture0Farm, 217, 420, 210, 200, 0, 5, 210, 210)// Sprite 15
                atlasEntriesFarm += AtlasRect(texture0Farm, 645, 3, 198, 210, 6, 0, 210, 210)// Sprite 16
                atlasEntriesFarm += AtlasRect(texture0Farm, 217, 624, 210, 195, 0, 8, 210, 210)// Sprite 17
                atlasEntriesFarm += AtlasRect(texture0Farm, 217, 3, 210, 205, 0, 3, 210, 210)// Sprite 18
                atlasEntriesFarm += AtlasRect(texture0Farm, 3, 3, 210, 210, 0, 0, 210, 210)// Sprite 19
                atlasEntriesFarm += AtlasRect(texture0Farm, 217, 212, 210, 204, 0, 3, 210, 210)// Sprite 20
                atlasEntriesFarm += AtlasRect(texture0Farm, 431, 3, 210, 204, 0, 3, 210, 210)// Sprite 21
                atlasEntriesFarm += AtlasRect(texture0Farm, 3, 217, 210, 206, 0, 2, 210, 210)// Sprite 22
            }
        }

        // Each AtlasRect field is passed positionally to the AtlasRegion constructor. The elvis on
        // the texture only satisfies the non-null parameter: every texture each branch references
        // has already been loaded at that scale.
        button44Normal = AtlasRegion(
            atlasEntries[0].textureAtlas ?: texture0,
            atlasEntries[0].x,
            atlasEntries[0].y,
            atlasEntries[0].width,
            atlasEntries[0].height,
            atlasEntries[0].sourceX,
            atlasEntries[0].sourceY,
            atlasEntries[0].sourceWidth,
            atlasEntries[0].sourceHeight,
        )

        // Index 1, the second row in every branch; for example 153x57 at scale 1.5 and 408x152 at
        // scale 4.
        button44Pressed = AtlasRegion(
            atlasEntries[1].textureAtlas ?: texture0,
            atlasEntries[1].x,
            atlasEntries[1].y,
            atlasEntries[1].width,
            atlasEntries[1].height,
            atlasEntries[1].sourceX,
            atlasEntries[1].sourceY,
            atlasEntries[1].sourceWidth,
            atlasEntries[1].sourceHeight,
        )

        button55Normal = AtlasRegion(
            atlasEntries[2].textureAtlas ?: texture0,
            atlasEntries[2].x,
            atlasEntries[2].y,
            atlasEntries[2].width,
            atlasEntries[2].height,
            atlasEntries[2].sourceX,
            atlasEntries[2].sourceY,
            atlasEntries[2].sourceWidth,
            atlasEntries[2].sourceHeight,
        )

        button55Pressed = AtlasRegion(
            atlasEntries[3].textureAtlas ?: texture0,
            atlasEntries[3].x,
            atlasEntries[3].y,
            atlasEntries[3].width,
            atlasEntries[3].height,
            atlasEntries[3].sourceX,
            atlasEntries[3].sourceY,
            atlasEntries[3].sourceWidth,
            atlasEntries[3].sourceHeight,
        )

        button66Normal = AtlasRegion(
            atlasEntries[4].textureAtlas ?: texture0,
            atlasEntries[4].x,
            atlasEntries[4].y,
            atlasEntries[4].width,
            atlasEntries[4].height,
            atlasEntries[4].sourceX,
            atlasEntries[4].sourceY,
            atlasEntries[4].sourceWidth,
            atlasEntries[4].sourceHeight,
        )

        button66Pressed = AtlasRegion(
            atlasEntries[5].textureAtlas ?: texture0,
            atlasEntries[5].x,
            atlasEntries[5].y,
            atlasEntries[5].width,
            atlasEntries[5].height,
            atlasEntries[5].sourceX,
            atlasEntries[5].sourceY,
            atlasEntries[5].sourceWidth,
            atlasEntries[5].sourceHeight,
        )

        // Index 6 is the first of the large squares, for example 512x512 at scale 4.
        cellHighlight = AtlasRegion(
            atlasEntries[6].textureAtlas ?: texture0,
            atlasEntries[6].x,
            atlasEntries[6].y,
            atlasEntries[6].width,
            atlasEntries[6].height,
            atlasEntries[6].sourceX,
            atlasEntries[6].sourceY,
            atlasEntries[6].sourceWidth,
            atlasEntries[6].sourceHeight,
        )

        // Index 7, for example 249x249 at scale 1.5 and 166x166 in the else branch.
        background = AtlasRegion(
            atlasEntries[7].textureAtlas ?: texture0,
            atlasEntries[7].x,
            atlasEntries[7].y,
            atlasEntries[7].width,
            atlasEntries[7].height,
            atlasEntries[7].sourceX,
            atlasEntries[7].sourceY,
            atlasEntries[7].sourceWidth,
            atlasEntries[7].sourceHeight,
        )

        backIcon = AtlasRegion(
            atlasEntries[8].textureAtlas ?: texture0,
            atlasEntries[8].x,
            atlasEntries[8].y,
            atlasEntries[8].width,
            atlasEntries[8].height,
            atlasEntries[8].sourceX,
            atlasEntries[8].sourceY,
            atlasEntries[8].sourceWidth,
            atlasEntries[8].sourceHeight,
        )

        // Indexes 9 and 10 are the wide button pair; swapping them would show the pressed image at
        // rest.
        buttonNormal = AtlasRegion(
            atlasEntries[9].textureAtlas ?: texture0,
            atlasEntries[9].x,
            atlasEntries[9].y,
            atlasEntries[9].width,
            atlasEntries[9].height,
            atlasEntries[9].sourceX,
            atlasEntries[9].sourceY,
            atlasEntries[9].sourceWidth,
            atlasEntries[9].sourceHeight,
        )

        buttonPressed = AtlasRegion(
            atlasEntries[10].textureAtlas ?: texture0,
            atlasEntries[10].x,
            atlasEntries[10].y,
            atlasEntries[10].width,
            atlasEntries[10].height,
            atlasEntries[10].sourceX,
            atlasEntries[10].sourceY,
            atlasEntries[10].sourceWidth,
            atlasEntries[10].sourceHeight,
        )

        // Index 11, a small square: 18 at scale 1.5 and 12 in the else branch.
        cellBorder = AtlasRegion(
            atlasEntries[11].textureAtlas ?: texture0,
            atlasEntries[11].x,
            atlasEntries[11].y,
            atlasEntries[11].width,
            atlasEntries[11].height,
            atlasEntries[11].sourceX,
            atlasEntries[11].sourceY,
            atlasEntries[11].sourceWidth,
            atlasEntries[11].sourceHeight,
        )

        gameBackground = AtlasRegion(
            atlasEntries[12].textureAtlas ?: texture0,
            atlasEntries[12].x,
            atlasEntries[12].y,
            atlasEntries[12].width,
            atlasEntries[12].height,
            atlasEntries[12].sourceX,
            atlasEntries[12].sourceY,
            atlasEntries[12].sourceWidth,
            atlasEntries[12].sourceHeight,
        )

        gameTexture = AtlasRegion(
            atlasEntries[13].textureAtlas ?: texture0,
            atlasEntries[13].x,
            atlasEntries[13].y,
            atlasEntries[13].width,
            atlasEntries[13].height,
            atlasEntries[13].sourceX,
            atlasEntries[13].sourceY,
            atlasEntries[13].sourceWidth,
            atlasEntries[13].sourceHeight,
        )

        // Index 14 is the region that carries horizontal trim offsets at scales 3 and 4; they pass
        // through here unchanged.
        homeIcon = AtlasRegion(
            atlasEntries[14].textureAtlas ?: texture0,
            atlasEntries[14].x,
            atlasEntries[14].y,
            atlasEntries[14].width,
            atlasEntries[14].height,
            atlasEntries[14].sourceX,
            atlasEntries[14].sourceY,
            atlasEntries[14].sourceWidth,
            atlasEntries[14].sourceHeight,
        )

        navigationBarBackground = AtlasRegion(
            atlasEntries[15].textureAtlas ?: texture0,
            atlasEntries[15].x,
            atlasEntries[15].y,
            atlasEntries[15].width,
            atlasEntries[15].height,
            atlasEntries[15].sourceX,
            atlasEntries[15].sourceY,
            atlasEntries[15].sourceWidth,
            atlasEntries[15].sourceHeight,
        )

        navigationBarDivider = AtlasRegion(
            atlasEntries[16].textureAtlas ?: texture0,
            atlasEntries[16].x,
            atlasEntries[16].y,
            atlasEntries[16].width,
            atlasEntries[16].height,
            atlasEntries[16].sourceX,
            atlasEntries[16].sourceY,
            atlasEntries[16].sourceWidth,
            atlasEntries[16].sourceHeight,
        )

        navigationBarShadow = AtlasRegion(
            atlasEntries[17].textureAtlas ?: texture0,
            atlasEntries[17].x,
            atlasEntries[17].y,
            atlasEntries[17].width,
            atlasEntries[17].height,
            atlasEntries[17].sourceX,
            atlasEntries[17].sourceY,
            atlasEntries[17].sourceWidth,
            atlasEntries[17].sourceHeight,
        )

        // Index 18 is the bottom border even though it comes before left, right and top, because
        // the rows are in that order in every branch.
        panelBorderBottom = AtlasRegion(
            atlasEntries[18].textureAtlas ?: texture0,
            atlasEntries[18].x,
            atlasEntries[18].y,
            atlasEntries[18].width,
            atlasEntries[18].height,
            atlasEntries[18].sourceX,
            atlasEntries[18].sourceY,
            atlasEntries[18].sourceWidth,
            atlasEntries[18].sourceHeight,
        )

        // Indexes 19 and 20 are the vertical strips and index 21 the top strip. Keeping these
        // positions matters because left and right have swapped width and height compared with top
        // and bottom.
        panelBorderLeft = AtlasRegion(
            atlasEntries[19].textureAtlas ?: texture0,
            atlasEntries[19].x,
            atlasEntries[19].y,
            atlasEntries[19].width,
            atlasEntries[19].height,
            atlasEntries[19].sourceX,
            atlasEntries[19].sourceY,
            atlasEntries[19].sourceWidth,
            atlasEntries[19].sourceHeight,
        )

        panelBorderRight = AtlasRegion(
            atlasEntries[20].textureAtlas ?: texture0,
            atlasEntries[20].x,
            atlasEntries[20].y,
            atlasEntries[20].width,
            atlasEntries[20].height,
            atlasEntries[20].sourceX,
            atlasEntries[20].sourceY,
            atlasEntries[20].sourceWidth,
            atlasEntries[20].sourceHeight,
        )

        panelBorderTop = AtlasRegion(
            atlasEntries[21].textureAtlas ?: texture0,
            atlasEntries[21].x,
            atlasEntries[21].y,
            atlasEntries[21].width,
            atlasEntries[21].height,
            atlasEntries[21].sourceX,
            atlasEntries[21].sourceY,
            atlasEntries[21].sourceWidth,
            atlasEntries[21].sourceHeight,
        )

        panelShadow = AtlasRegion(
            atlasEntries[22].textureAtlas ?: texture0,
            atlasEntries[22].x,
            atlasEntries[22].y,
            atlasEntries[22].width,
            atlasEntries[22].height,
            atlasEntries[22].sourceX,
            atlasEntries[22].sourceY,
            atlasEntries[22].sourceWidth,
            atlasEntries[22].sourceHeight,
        )

        playButtonNormal = AtlasRegion(
            atlasEntries[23].textureAtlas ?: texture0,
            atlasEntries[23].x,
            atlasEntries[23].y,
            atlasEntries[23].width,
            atlasEntries[23].height,
            atlasEntries[23].sourceX,
            atlasEntries[23].sourceY,
            atlasEntries[23].sourceWidth,
            atlasEntries[23].sourceHeight,
        )

        playButtonPressed = AtlasRegion(
            atlasEntries[24].textureAtlas ?: texture0,
            atlasEntries[24].x,
            atlasEntries[24].y,
            atlasEntries[24].width,
            atlasEntries[24].height,
            atlasEntries[24].sourceX,
            atlasEntries[24].sourceY,
            atlasEntries[24].sourceWidth,
            atlasEntries[24].sourceHeight,
        )

        // Index 25 carries the symmetric trim offsets described in the branches, for example
        // sourceX and sourceY of 2 at scale 1.5.
        pointNormal = AtlasRegion(
            atlasEntries[25].textureAtlas ?: texture0,
            atlasEntries[25].x,
            atlasEntries[25].y,
            atlasEntries[25].width,
            atlasEntries[25].height,
            atlasEntries[25].sourceX,
            atlasEntries[25].sourceY,
            atlasEntries[25].sourceWidth,
            atlasEntries[25].sourceHeight,
        )

        pointSelected = AtlasRegion(
            atlasEntries[26].textureAtlas ?: texture0,
            atlasEntries[26].x,
            atlasEntries[26].y,
            atlasEntries[26].width,
            atlasEntries[26].height,
            atlasEntries[26].sourceX,
            atlasEntries[26].sourceY,
            atlasEntries[26].sourceWidth,
            atlasEntries[26].sourceHeight,
        )

        // Index 27, the same size as backIcon at every scale.
        reloadIcon = AtlasRegion(
            atlasEntries[27].textureAtlas ?: texture0,
            atlasEntries[27].x,
            atlasEntries[27].y,
            atlasEntries[27].width,
            atlasEntries[27].height,
            atlasEntries[27].sourceX,
            atlasEntries[27].sourceY,
            atlasEntries[27].sourceWidth,
            atlasEntries[27].sourceHeight
        )

        statisticsDivider = AtlasRegion(
            atlasEntries[28].textureAtlas ?: texture0,
            atlasEntries[28].x,
            atlasEntries[28].y,
            atlasEntries[28].width,
            atlasEntries[28].height,
            atlasEntries[28].sourceX,
            atlasEntries[28].sourceY,
            atlasEntries[28].sourceWidth,
            atlasEntries[28].sourceHeight
        )

        // Index 29 keeps the one-pixel difference between region height and source height at
        // scales 3 and 4.
        statisticsLeftIcon = AtlasRegion(
            atlasEntries[29].textureAtlas ?: texture0,
            atlasEntries[29].x,
            atlasEntries[29].y,
            atlasEntries[29].width,
            atlasEntries[29].height,
            atlasEntries[29].sourceX,
            atlasEntries[29].sourceY,
            atlasEntries[29].sourceWidth,
            atlasEntries[29].sourceHeight
        )

        statisticsRightIcon = AtlasRegion(
            atlasEntries[30].textureAtlas ?: texture0,
            atlasEntries[30].x,
            atlasEntries[30].y,
            atlasEntries[30].width,
            atlasEntries[30].height,
            atlasEntries[30].sourceX,
            atlasEntries[30].sourceY,
            atlasEntries[30].sourceWidth,
            atlasEntries[30].sourceHeight
        )

        // Index 31, for example 270x90 at scale 1.5 and 720x240 at scale 4.
        subPanel = AtlasRegion(
            atlasEntries[31].textureAtlas ?: texture0,
            atlasEntries[31].x,
            atlasEntries[31].y,
            atlasEntries[31].width,
            atlasEntries[31].height,
            atlasEntries[31].sourceX,
            atlasEntries[31].sourceY,
            atlasEntries[31].sourceWidth,
            atlasEntries[31].sourceHeight
        )

        switchBackgroundOff = AtlasRegion(
            atlasEntries[32].textureAtlas ?: texture0,
            atlasEntries[32].x,
            atlasEntries[32].y,
            atlasEntries[32].width,
            atlasEntries[32].height,
            atlasEntries[32].sourceX,
            atlasEntries[32].sourceY,
            atlasEntries[32].sourceWidth,
            atlasEntries[32].sourceHeight
        )

        switchBackgroundOn = AtlasRegion(
            atlasEntries[33].textureAtlas ?: texture0,
            atlasEntries[33].x,
            atlasEntries[33].y,
            atlasEntries[33].width,
            atlasEntries[33].height,
            atlasEntries[33].sourceX,
            atlasEntries[33].sourceY,
            atlasEntries[33].sourceWidth,
            atlasEntries[33].sourceHeight
        )

        // Indexes 34 to 37 are the four switch button states in the order Off Normal, Off Pressed,
        // On Normal, On Pressed.
        switchButtonOffNormal = AtlasRegion(
            atlasEntries[34].textureAtlas ?: texture0,
            atlasEntries[34].x,
            atlasEntries[34].y,
            atlasEntries[34].width,
            atlasEntries[34].height,
            atlasEntries[34].sourceX,
            atlasEntries[34].sourceY,
            atlasEntries[34].sourceWidth,
            atlasEntries[34].sourceHeight
        )

        switchButtonOffPressed = AtlasRegion(
            atlasEntries[35].textureAtlas ?: texture0,
            atlasEntries[35].x,
            atlasEntries[35].y,
            atlasEntries[35].width,
            atlasEntries[35].height,
            atlasEntries[35].sourceX,
            atlasEntries[35].sourceY,
            atlasEntries[35].sourceWidth,
            atlasEntries[35].sourceHeight
        )

        switchButtonOnNormal = AtlasRegion(
            atlasEntries[36].textureAtlas ?: texture0,
            atlasEntries[36].x,
            atlasEntries[36].y,
            atlasEntries[36].width,
            atlasEntries[36].height,
            atlasEntries[36].sourceX,
            atlasEntries[36].sourceY,
            atlasEntries[36].sourceWidth,
            atlasEntries[36].sourceHeight
        )

        switchButtonOnPressed = AtlasRegion(
            atlasEntries[37].textureAtlas ?: texture0,
            atlasEntries[37].x,
            atlasEntries[37].y,
            atlasEntries[37].width,
            atlasEntries[37].height,
            atlasEntries[37].sourceX,
            atlasEntries[37].sourceY,
            atlasEntries[37].sourceWidth,
            atlasEntries[37].sourceHeight
        )

        // Indexes 38 to 41 are the four same-sized cell icons; they can only be told apart by
        // position, so their order has to match the branches.
        cellIcon = AtlasRegion(
            atlasEntries[38].textureAtlas ?: texture0,
            atlasEntries[38].x,
            atlasEntries[38].y,
            atlasEntries[38].width,
            atlasEntries[38].height,
            atlasEntries[38].sourceX,
            atlasEntries[38].sourceY,
            atlasEntries[38].sourceWidth,
            atlasEntries[38].sourceHeight
        )

        cellIconLarge = AtlasRegion(
            atlasEntries[39].textureAtlas ?: texture0,
            atlasEntries[39].x,
            atlasEntries[39].y,
            atlasEntries[39].width,
            atlasEntries[39].height,
            atlasEntries[39].sourceX,
            atlasEntries[39].sourceY,
            atlasEntries[39].sourceWidth,
            atlasEntries[39].sourceHeight
        )

        cellIconMedium = AtlasRegion(
            atlasEntries[40].textureAtlas ?: texture0,
            atlasEntries[40].x,
            atlasEntries[40].y,
            atlasEntries[40].width,
            atlasEntries[40].height,
            atlasEntries[40].sourceX,
            atlasEntries[40].sourceY,
            atlasEntries[40].sourceWidth,
            atlasEntries[40].sourceHeight
        )

        // Index 41 is the last named row; everything after it becomes a circle region.
        cellIconXL = AtlasRegion(
            atlasEntries[41].textureAtlas ?: texture0,
            atlasEntries[41].x,
            atlasEntries[41].y,
            atlasEntries[41].width,
            atlasEntries[41].height,
            atlasEntries[41].sourceX,
            atlasEntries[41].sourceY,
            atlasEntries[41].sourceWidth,
            atlasEntries[41].sourceHeight
        )

        // A fresh list on each call, so a second loadSprites call does not add to the circles from
        // an earlier one.
        cellCircles = mutableListOf<AtlasRegion>()

        // Entries after the 42 named regions are the cell circles, smallest first
        for (atlasEntryCircle in atlasEntries.subList(42, atlasEntries.size)) {
            // Eleven rows are converted, in the order added, which keeps cellCircles ascending for
            // the index lookup in getCellCircleForScale.
            cellCircles.add(
                AtlasRegion(
                    atlasEntryCircle.textureAtlas ?: texture0,
                    atlasEntryCircle.x,
                    atlasEntryCircle.y,
                    atlasEntryCircle.width,
                    atlasEntryCircle.height,
                    atlasEntryCircle.sourceX,
                    atlasEntryCircle.sourceY,
                    atlasEntryCircle.sourceWidth,
                    atlasEntryCircle.sourceHeight
                )
            )
        }

        // Replaced on each call like cellCircles; a caller that cached the old list keeps the
        // regions from the earlier scale.
        packFarm = mutableListOf<AtlasRegion>()

        for (atlasEntryFarm in atlasEntriesFarm) {
            // Converts the 23 farm rows in order, so packFarm[n] is the row labelled "Sprite n" in
            // the active branch.
            packFarm.add(
                AtlasRegion(
                    atlasEntryFarm.textureAtlas ?: texture0,
                    atlasEntryFarm.x,
                    atlasEntryFarm.y,
                    atlasEntryFarm.width,
                    atlasEntryFarm.height,
                    atlasEntryFarm.sourceX,
                    atlasEntryFarm.sourceY,
                    atlasEntryFarm.sourceWidth,
                    atlasEntryFarm.sourceHeight
                )
            )
        }

    }

    /**
     * One raw row of atlas data: the texture it lives on, its rectangle in that texture, and its
     * offset and full size inside the source box. The texture is nullable because some sheets are
     * loaded only at larger scales.
     */
    private data class AtlasRect(
        val textureAtlas: Texture?,
        val x: Int,
        val y: Int,
        val width: Int,
        val height: Int,
        val sourceX: Int,
        val sourceY: Int,
        val sourceWidth: Int,
        val sourceHeight: Int
    )

    /**
     * Picks one of the eleven circle regions from a numeric scale, without reading the stage
     * scale. Valid only after loadSprites has filled cellCircles; before that, reading the
     * lateinit list throws.
     */
    fun getCellCircleForScale(scale: Float): AtlasRegion {
        /**
         * Multiplies by 0.625 and floors, then sorts the result into bins four wide starting at
         * 30, so bin index is (value - 30) / 4. For example, scale 64 gives 40 and index 2. Each
         * bin covers 6.4 units of scale, so scales from 48 up to but not including 112 map to
         * indexes 0 to 9.
         */
        return when (floor(scale * 0.625f).toInt()) {
            in 30..33 -> {
                // Floored values 30 to 33, scale from 48 up to 54.4; for example 50 gives 31.25,
                // floored to 31.
                cellCircles[0]
            }

            in 34..37 -> {
                // Floored values 34 to 37, scale from 54.4 up to 60.8; for example 56 gives
                // exactly 35.
                cellCircles[1]
            }

            in 38..41 -> {
                // Floored values 38 to 41, scale from 60.8 up to 67.2; for example 64 gives 40.
                cellCircles[2]
            }

            in 42..45 -> {
                // Floored values 42 to 45, scale from 67.2 up to 73.6; for example 70 gives 43.75,
                // floored to 43.
                cellCircles[3]
            }

            in 46..49 -> {
                // Floored values 46 to 49, scale from 73.6 up to 80; for example 75 gives 46.875,
                // floored to 46.
                cellCircles[4]
            }

            in 50..53 -> {
                // Floored values 50 to 53, scale from 80 up to 86.4; for example 80 gives exactly
                // 50.
                cellCircles[5]
            }

            in 54..57 -> {
                // Floored values 54 to 57, scale from 86.4 up to 92.8; for example 88 gives 55.
                cellCircles[6]
            }

            in 58..61 -> {
                // Floored values 58 to 61, scale from 92.8 up to 99.2; for example 96 gives 60.
                cellCircles[7]
            }

            in 62..65 -> {
                // Floored values 62 to 65, scale from 99.2 up to 105.6; for example 100 gives
                // 62.5, floored to 62.
                cellCircles[8]
            }

            in 66..69 -> {
                // Floored values 66 to 69, scale from 105.6 up to 112; for example 108 gives 67.5,
                // floored to 67.
                cellCircles[9]
            }

            else -> {
                // Reached by any floored value outside 30 to 69, on both ends. Scale 120 gives 75
                // and scale 40 gives 25, so both return the largest circle at index 10.
                cellCircles[10]
            }
        }
    }
}
