/*
 * How a method call is answered: with a value, or as not implemented.
 */
package results

interface CallResult {
    fun success(value: Any?)
    fun notImplemented()
}
