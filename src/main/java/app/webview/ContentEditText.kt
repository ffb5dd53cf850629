package app.webview

import android.content.ClipData
import android.content.Context
import android.view.ContentInfo
import android.widget.EditText

// An EditText that takes the input method's content too: each item's text goes in at the selection.
class ContentEditText(context: Context) : EditText(context) {
    /**
     * Returns null, so all of the payload counts as taken.
     */
    override fun onReceiveContent(payload: ContentInfo): ContentInfo? {
        receiveClip(payload.clip)
        return null
    }

    fun receiveClip(clip: ClipData) {
        for (i in 0 until clip.itemCount) {
            // Min and max order the ends, because the selection may run backwards (start after
            // end).
            text.replace(minOf(selectionStart, selectionEnd), maxOf(selectionStart, selectionEnd), clip.getItemAt(i).coerceToText(context))
        }
    }
}
