/*
 * Each test's activity registers its handlers in p's shared map, so the channel sends reach the
 * handlers from that activity's onCreate. Each send or invokeMethod returns a fresh p whose reply
 * field holds the answer, which the tests compare directly.
 */
package com.chiguala.video

import app.webview.DartCreatedInstance
import app.webview.InstanceHandler
import io.flutter.plugin.platform.p
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// Starts the app in its host and sends to its registered channels as the engine does.
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Field initializers run in order, so onCreate has filled the handler map before manager and
     * instances read it.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val manager = MainActivity.PIGEON + "PigeonInternalInstanceManager."
    /**
     * The clear handler's manager is the one shared by all the instance-manager channels and the
     * constructor.
     */
    private val instances = (p.handlers[manager + "clear"] as InstanceHandler).instances

    @Test
    fun defaultConstructorAddsTheInstanceRemoveStrongReferenceDropsItAndClearEmptiesAllMaps() {
        // Message [5] asks for an instance under identifier 5; each call here is expected to reply
        // [null].
        assertEquals(listOf(null), p.send(MainActivity.PIGEON + "WebViewClient.pigeon_defaultConstructor", listOf(5L)).reply)
        assertTrue(instances.getInstance(5L) is DartCreatedInstance)
        assertTrue(instances.strongInstances.containsKey(5L))
        assertEquals(listOf(null), p.send(manager + "removeStrongReference", listOf(5L)).reply)
        assertFalse(instances.strongInstances.containsKey(5L))
        assertEquals(listOf(null), p.send(manager + "clear", null).reply)
        // clear must empty all four maps, not only the strong entries.
        assertTrue(instances.identifiers.isEmpty() && instances.weakInstances.isEmpty() && instances.strongInstances.isEmpty() && instances.references.isEmpty())
    }

    @Test
    fun moveTaskToBackAnswersWhatTheActivityDid() {
        val moved = activity.moveTaskToBack(false)
        // The channel must answer with the same result that a direct call on the activity gave.
        assertEquals(moved, p.invokeMethod(MainActivity.CHANNEL, "moveTaskToBack").reply)
        assertNull(p.invokeMethod(MainActivity.CHANNEL, "finish").reply)
    }
}
