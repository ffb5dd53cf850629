/*
 * Wraps an InputContentInfo; every method passes straight through, and unwrap returns the wrapped
 * object.
 */
package input

import android.view.inputmethod.InputContentInfo

class InputContentImpl(private val info: InputContentInfo) {
    fun requestPermission() = info.requestPermission()

    fun unwrap(): Any = info

    fun getDescription() = info.description

    fun getContentUri() = info.contentUri

    fun getLinkUri() = info.linkUri
}
