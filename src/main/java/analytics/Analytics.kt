/*
 * An event-time marker and playback statistics that events update in place.
 */
package analytics

import core.PlayerError

class EventTime

class PlaybackStats {
    var playerError: PlayerError? = null
    var totalDroppedFrames = 0
    var totalRenderedFrames = 0
    var loadDataType = 0
}
