/*
 * Timed cues, encoded samples, and a collector whose outputSample forwards to output without
 * adding to samples.
 */
package subtitles

import util.ValueConsumer

class TimedCues(val startTime: Long, val duration: Long, val endTime: Long, val cues: List<String>)

class EncodedSample(val timeUs: Long, val data: ByteArray)

class SubtitleCollector(val output: ValueConsumer, val outputStartTime: Long) {
    val samples = ArrayList<EncodedSample>()

    fun outputSample(sample: EncodedSample) = output.accept(sample)
}
