/*
 * Pulls caption bytes out of SEI data: consume walks the messages and passes each matching one to
 * consumeCcData, which sends one EncodedSample to every output.
 */
package extractor

import subtitles.EncodedSample
import util.ParsableBytes
import util.ValueConsumer

class StreamMetadata(val sampleRate: Int, val totalSamples: Long)

interface TimestampConverter {
    fun clampTime(time: Long): Long
}

object CaptionUtil {
    // Walks the SEI messages and hands each CEA-608/708 "GA94" cc_data to consumeCcData.
    fun consume(time: Long, seiBytes: ParsableBytes?, outputs: List<ValueConsumer>) {
        val bytes = seiBytes ?: return
        // One byte or none left, such as a trailing 0x80, ends the walk.
        while (bytes.bytesLeft() > 1) {
            val payloadType = readSize(bytes)
            val payloadSize = readSize(bytes)
            val next = bytes.position + payloadSize
            if (payloadSize > bytes.bytesLeft()) break
            // && short-circuits, so a failed check skips the later reads, and setting position to
            // next afterwards undoes any partly read header.
            if (payloadType == 4 && payloadSize >= 8 && bytes.readUnsignedByte() == 0xB5 &&
                ((bytes.readUnsignedByte() shl 8) or bytes.readUnsignedByte()) == 0x31 &&
                String(bytes.readBytes(5)) == "GA94\u0003") {
                consumeCcData(time, bytes, outputs)
            }
            bytes.position = next
        }
    }

    // With process_cc_data_flag set: the cc_count x 3 caption bytes, one sample at `time` to every output.
    fun consumeCcData(time: Long, ccBytes: ParsableBytes?, outputs: List<ValueConsumer>) {
        val bytes = ccBytes ?: return
        val flags = bytes.readUnsignedByte()
        // Example: flags 0x42 has this bit and gives cc_count 2, so 6 bytes are read.
        if (flags and 0x40 == 0) return
        bytes.readUnsignedByte() // em_data
        val data = bytes.readBytes((flags and 0x1F) * 3)
        outputs.forEach { it.accept(EncodedSample(time, data)) }
    }

    private fun readSize(bytes: ParsableBytes): Int {
        val b = bytes.readUnsignedByte()
        // Each 0xFF byte adds 255 and reading goes on: bytes FF 05 give 260.
        return if (b == 0xFF) b + readSize(bytes) else b
    }
}
