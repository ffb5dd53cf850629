package codec

/**
 * encode(500, ["hi"]) gives the bytes of "500\nhi".
 */
object CueEncoder {
    // The duration, then each cue's text, a line each.
    fun encode(duration: Long, cues: List<String>) = (listOf(duration) + cues).joinToString("\n").toByteArray()
}
