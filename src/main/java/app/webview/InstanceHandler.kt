/*
 * Answers channel messages that manage an InstanceManager. Kind 0 disposes of and releases the one
 * instance named by the identifier in the message, and any other kind empties all of the manager's
 * tables. Both paths build the reply as a list, either one null on success or three error entries
 * on failure, and pass it to reply.O once at the end.
 */
package app.webview

import android.util.Log
import channels.ChannelMessageHandler
import io.flutter.plugin.platform.p

class InstanceHandler(val instances: InstanceManager, val kind: Int):
    ChannelMessageHandler {

    override fun onMessage(o: Any?, reply: p) {
        val manager = instances
        var result: List<Any?>
        when (kind) {
            0 -> {
                // The message must be a list whose first element is the Long identifier. A wrong
                // shape throws here, before the try, so it is not turned into an error reply.
                val longValue = (o as List<*>)[0] as Long
                try {
                    manager.checkCleanupState()
                    val instance = manager.getInstance(longValue)
                    if (instance is DisposableInstance) {
                        instance.destroy()
                    }
                    // Only the strong entry is dropped here; identifiers, weak entries and
                    // references for this identifier stay in place.
                    manager.strongInstances.remove(longValue)
                    result = listOf(null)
                } catch (error: Throwable) {
                    // A PigeonError keeps its own code, message and details. Any other Throwable
                    // becomes its class name, its toString, and a string holding its cause and
                    // stack trace.
                    result = when (error) {
                        is PigeonError -> listOf(error.code, error.message, error.details)
                        else   -> listOf(error::class.java.simpleName, error.toString(), "Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error))
                    }
                }
            }
            else -> {
                try {
                    // The incoming message is not read on this path.
                    manager.identifiers.clear()
                    manager.weakInstances.clear()
                    manager.strongInstances.clear()
                    manager.references.clear()
                    result = listOf(null)
                } catch (error: Throwable) {
                    result = when (error) {
                        is PigeonError -> listOf(error.code, error.message, error.details)
                        else   -> listOf(error::class.java.simpleName, error.toString(), "Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error))
                    }
                }
            }
        }
        reply.O(result)
    }
}
