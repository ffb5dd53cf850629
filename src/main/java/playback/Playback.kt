/*
 * Frame counts, and a component whose player carries metadata.
 */
package playback

import core.MetadataInfo

class FrameCounters(val droppedFrames: Int, val renderedFrames: Int)

class PlayerComponent(val player: Player) {
    class Player(val metadata: MetadataInfo)
}
