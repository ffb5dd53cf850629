/*
 * A candidate ties renderer, group, track index, parameters and support level together; the
 * factory builds frozen lists of them.
 */
package trackselection

import collect.RegularFrozenList
import core.TrackGroupInfo

class SelectionParameters

class TrackCandidate(val rendererIndex: Int, val group: TrackGroupInfo, val trackIndex: Int, val parameters: SelectionParameters, val support: Int)

interface TrackInfoFactory {
    fun createTrackGroups(i: Int, t: TrackGroupInfo, v: IntArray): RegularFrozenList
}
