/*
 * Error delivery to result callbacks, and a ContentBuilder that either wraps input-method content
 * or builds a ContentInfo from a clip.
 */
package shared

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import app.webview.PigeonError
import content.ContentBuilder

object ChannelReplies {
    /**
     * The error reaches the callback as a failed Result; nothing is thrown.
     */
    fun sendError(error: PigeonError, apiName: String, callback: (Result<Unit>) -> Unit) = callback(Result.failure(error))

    fun sendConnectionError(code: String, message: String?, details: Any?, apiName: String, callback: (Result<Unit>) -> Unit) =
        sendError(PigeonError(code, message, details), apiName, callback)
}

// The input method's content (impl), or, from a clip and its source, a builder of ContentInfo (API 31+).
class ContentInfoWrapper(@JvmField val impl: Any?, private val builder: ContentInfo.Builder? = null) : ContentBuilder {
    /**
     * impl stays null here; ContentInfo.Builder needs API 31.
     */
    constructor(clip: ClipData, source: Int) : this(null, ContentInfo.Builder(clip, source))

    /**
     * These builder methods throw NullPointerException on an instance made with impl only, since
     * builder is then null.
     */
    override fun setLinkUri(linkUri: Uri?) { builder!!.setLinkUri(linkUri) }

    override fun setExtras(extras: Bundle?) { builder!!.setExtras(extras) }

    override fun build(): Any = builder!!.build()
}
