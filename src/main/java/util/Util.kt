/*
 * Consumer interfaces, range clamping, and a byte cursor that only reads forward and throws past
 * its end.
 */
package util

fun interface ValueConsumer {
    fun accept(o: Any?)
}

interface SampleConsumer {
    fun applyTimestamp(time: Long, t: ParsableBytes?)
}

object Numbers {
    /**
     * constrain(20, 0, 10) is 10; when min exceeds max the result is min.
     */
    fun constrain(value: Long, min: Long, max: Long) = maxOf(min, minOf(value, max))
}

class ParsableBytes(val data: ByteArray) {
    var position = 0

    fun bytesLeft(): Int = data.size - position

    fun readUnsignedByte(): Int = data[position++].toInt() and 0xFF

    fun readBytes(length: Int): ByteArray = data.copyOfRange(position, position + length).also { position += length }
}
