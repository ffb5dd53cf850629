/*
 * Player value types and callbacks; every PlayerListener method defaults to doing nothing, so a
 * listener overrides only the events it wants.
 */
package core

import text.CueGroupInfo

class MetadataInfo

class AttributesInfo

class ParametersInfo

class PlayerError : Exception()

class TrackGroupInfo(val length: Int)

fun interface KeyEventCallback {
    fun onKeyEventHandled(handled: Boolean)
}

interface PlayerListener {
    fun onMetadataChanged(metadata: MetadataInfo) {}
    fun onAttributesChanged(attributes: AttributesInfo) {}
    fun onCueGroup(cueGroup: CueGroupInfo) {}
    fun onParametersChanged(parameters: ParametersInfo) {}
    fun onCueList(cues: List<*>) {}
}
