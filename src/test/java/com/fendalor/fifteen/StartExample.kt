/*
 * Runs the app on a screen of the size given by the size property (1080x1920 when unset) and feeds
 * it steps taken from the file named by stepsFile, or else from the steps property. The steps are
 * split on semicolons and newlines, trimmed, and blank ones dropped; each goes to Device.step, and
 * Device.describe() is printed at the start and after every step.
 */
package com.fendalor.fifteen

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start (see the README): runs the app in Robolectric, takes steps from -Dsteps or -DstepsFile
 * and prints what the screen holds after each. Not a test: it checks nothing.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun run() {
        val steps = System.getProperty("stepsFile")?.let { File(it).readText() } ?: System.getProperty("steps", "")
        val (width, height) = System.getProperty("size", "1080x1920").split("x").map { it.toInt() }
        val device = Device(width, height).launch()
        println("== start\n" + device.describe())
        for (step in steps.split(';', '\n').map { it.trim() }.filter { it.isNotEmpty() }) {
            device.step(step)
            println("== $step\n" + device.describe())
        }
        device.close()
    }
}
