/*
 * Tells whether a view, possibly null, satisfies a class test.
 */
package views

import android.view.View

interface ViewMatcher {
    fun matchesViewClass(view: View?): Boolean
}
