/*
 * Registers the app's channel handlers in p's shared handler map when the activity is created.
 */
package com.chiguala.video

import android.app.Activity
import android.os.Bundle
import app.webview.InstanceHandler
import app.webview.InstanceManager
import app.webview.PigeonHandler
import app.webview.ProxyApi
import io.flutter.plugin.platform.p

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One manager backs both instance-manager channels and the constructor's registrar, so
        // removeStrongReference and clear act on the very instances Dart creates.
        val instances = InstanceManager()
        p.handlers[PIGEON + "PigeonInternalInstanceManager.removeStrongReference"] = InstanceHandler(instances, 0)
        p.handlers[PIGEON + "PigeonInternalInstanceManager.clear"] = InstanceHandler(instances, 1)
        p.handlers[PIGEON + "WebViewClient.pigeon_defaultConstructor"] = PigeonHandler(0, ProxyApi(ProxyApi.Registrar(instances)))
        // The activity answers the app channel's calls itself; a recreated activity puts new
        // entries under the same keys and so replaces these.
        p.handlers[CHANNEL] = PigeonHandler(0, this)
    }

    companion object {
        const val PIGEON = "dev.flutter.pigeon.webview_flutter_android."
        const val CHANNEL = "com.chiguala.video/app"
    }
}
