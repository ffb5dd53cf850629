/*
 * Interfaces through which channel messages, replies and method calls reach their handlers.
 */
package channels

import io.flutter.plugin.platform.p
import results.CallResult

interface ChannelMessageHandler {
    fun onMessage(o: Any?, reply: p)
}

interface ChannelReply {
    fun onReply(o: Any?)
}

interface ChannelCallHandler {
    fun onMethodCall(call: p, result: CallResult)
}
