/*
 * Delivers one event to the object it is given.
 */
package events

interface ListenerEvent {
    fun dispatch(o: Any?)
}
