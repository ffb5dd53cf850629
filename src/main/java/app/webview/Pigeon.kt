package app.webview

/**
 * This is the error a failed Result carries through ChannelReplies.sendError.
 */
class PigeonError(val code: String, override val message: String?, val details: Any?) : Throwable()

class PendingCallback(val callback: (Result<Unit>) -> Unit)

class ProxyApi(val registrar: Registrar) {
    class Registrar(val instanceManager: InstanceManager)
}

// The object that Dart's default constructor makes.
class DartCreatedInstance(val api: ProxyApi)
