/*
 * Checks on Robolectric that ComponentFactory builds a new DefaultComponent on each call and that
 * ThrowableHelper builds a ComponentDelegate. It also checks that both add a suppressed exception
 * in the same way.
 */
package app.factory

import app.component.ComponentDelegate
import app.component.DefaultComponent
import app.util.ThrowableHelper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Platform helpers: the component each helper creates and the suppressed exceptions they attach.
 * Run on Android's host: off it, Kotlin's addSuppressed probes android.os.Build (on the class path)
 * and breaks it for the Robolectric tests after it in the same JVM.
 */
@RunWith(RobolectricTestRunner::class)
class ComponentFactoryTest {
    @Test
    fun helpersCreateTheirComponentsAndAttachSuppressedExceptions() {
        val factory = ComponentFactory()
        val first = factory.createComponent()
        assertTrue(first is DefaultComponent)
        // Two calls give two instances, not a cached one.
        assertNotSame(first, factory.createComponent())
        assertTrue(ThrowableHelper().createComponent() is ComponentDelegate)
        // ThrowableHelper finds Throwable.addSuppressed by reflection; the factory calls it directly.
        for (helper in listOf(ThrowableHelper(), factory)) {
            val cause = RuntimeException("cause")
            val suppressed = IllegalStateException("suppressed")
            helper.addSuppressed(cause, suppressed)
            // Throwable.suppressed lists what addSuppressed added, so exactly one entry shows that
            // each helper attached the exception once.
            assertArrayEquals(arrayOf<Throwable>(suppressed), cause.suppressed)
        }
    }
}
