package content

import android.content.ClipData
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ContentInfo
import android.view.View
import app.webview.ContentEditText

interface ContentBuilder {
    fun setLinkUri(linkUri: Uri?)
    fun setExtras(extras: Bundle?)
    fun build(): Any
}

// The content builder below API 31: it holds the values and is itself the content.
class ContentBuilderImpl : ContentBuilder {
    var clip: ClipData? = null
    var source = 0
    @JvmField var linkUri: Uri? = null
    @JvmField var extras: Bundle? = null

    override fun setLinkUri(linkUri: Uri?) { this.linkUri = linkUri }

    override fun setExtras(extras: Bundle?) { this.extras = extras }

    override fun build(): Any = this
}

object ViewContent {
    // The view takes the content; returns what it did not take, null when it took all.
    fun receiveContent(view: View, content: Any): Any? {
        // From API 31 the platform's receive-content path is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) return view.performReceiveContent(content as ContentInfo)
        (view as ContentEditText).receiveClip((content as ContentBuilderImpl).clip!!)
        return null
    }
}
