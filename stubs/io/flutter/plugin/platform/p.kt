// Stand-in for the Flutter engine, a host that can't be had here: it keeps the handlers by channel
// name, delivers messages and method calls to them, and is the reply (O) and CallResult they answer.
package io.flutter.plugin.platform

import channels.ChannelCallHandler
import channels.ChannelMessageHandler
import results.CallResult

class p(@JvmField val l: Any? = null) : CallResult {
    var reply: Any? = null

    fun O(result: Any?) { reply = result }

    override fun success(value: Any?) = O(value)

    override fun notImplemented() = O(null)

    companion object {
        val handlers = HashMap<String, Any>()

        fun send(channel: String, message: Any?) = p().also { (handlers[channel] as ChannelMessageHandler).onMessage(message, it) }

        fun invokeMethod(channel: String, method: String) = p().also { (handlers[channel] as ChannelCallHandler).onMethodCall(p(method), it) }
    }
}
