/*
 * A marker type for a group of cues; it holds nothing.
 */
package text

class CueGroupInfo
