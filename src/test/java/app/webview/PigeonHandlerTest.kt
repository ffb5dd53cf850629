/*
 * Robolectric tests for PigeonHandler, built from a kind number and a target and then called in
 * one role: reply handler, dispatcher, consumer, view matcher, time converter or track factory.
 * Anything sent to output lands in written, so most checks read that list; cues and ccData are
 * shared inputs the subtitle and caption cases trace.
 */
package app.webview

import analytics.*
import android.content.*
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputContentInfo
import android.widget.*
import codec.CueEncoder
import collect.FrozenList
import core.*
import extractor.StreamMetadata
import input.InputContentImpl
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import playback.*
import shared.ContentInfoWrapper
import source.LoadData
import subtitles.*
import text.CueGroupInfo
import trackselection.*
import ts.SeiReader
import upstream.LoadInfo
import util.ParsableBytes
import util.ValueConsumer
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class PigeonHandlerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val written = ArrayList<Any?>()
    private val output = ValueConsumer { written.add(it) }
    /**
     * Cues starting at 1000, lasting 500 and ending at 1500; the start-time test hinges on that
     * end.
     */
    private val cues = TimedCues(1000, 500, 1500, listOf("hi"))
    /**
     * Flags 0x42 (bit 0x40 set, cc_count 2), then em_data 0xFF as -1, then the 2 x 3 caption bytes
     * 1 to 6.
     */
    private val ccData = byteArrayOf(0x42, -1, 1, 2, 3, 4, 5, 6)

    @Test
    fun newInstanceReplyReachesTheCallback() {
        for (kind in listOf(1, 2)) {
            val results = ArrayList<Result<Unit>>()
            val handler = PigeonHandler(kind, PendingCallback { results.add(it) })
            // An empty list must count as success, a three-item list as an error reply, and null
            // as a lost channel.
            listOf(listOf(), listOf("code", "msg", null), null).forEach { handler.onReply(it) }
            assertTrue(results[0].isSuccess)
            val error = results[1].exceptionOrNull() as PigeonError
            assertEquals(listOf("code", "msg", null), listOf(error.code, error.message, error.details))
            assertEquals("channel-error", (results[2].exceptionOrNull() as PigeonError).code)
        }
    }

    @Test
    fun keyEventReplyTellsWhetherItWasHandled() {
        val answers = ArrayList<Boolean>()
        // The key callback sits inside a second kind-0 handler, and replies go to the outer one.
        val key = PigeonHandler(0, PigeonHandler(0, KeyEventCallback { answers.add(it) }))
        // Only an explicit handled true answers true; a null reply or a missing key answers false.
        listOf(JSONObject("{\"handled\":true}"), null, JSONObject()).forEach { key.onReply(it) }
        assertEquals(listOf(true, false, false), answers)
    }

    @Test
    fun commitContentPutsTheItemIntoTheEditText() {
        val uri = Uri.parse("content://com.chiguala.video/pic/1")
        // With 1 the selection runs back from 2 to 1, so the item replaces "b"; with 0 it is a
        // caret at 1, so the item goes between a and b, matching "b".drop(flags).
        for ((flags, opts) in listOf(1 to Bundle(), 0 to null)) {
            val view = ContentEditText(context).apply { setText("ab"); setSelection(1 + flags, 1) }
            val info = InputContentImpl(InputContentInfo(uri, ClipDescription("pic", arrayOf("image/png")), Uri.parse("https://example.org/p")))
            assertTrue(PigeonHandler(0, view).commitContent(ContentInfoWrapper(info), flags, opts))
            assertEquals("a" + ClipData.Item(uri).coerceToText(context) + "b".drop(flags), view.text.toString())
        }
    }

    @Test
    fun dispatchHandsTheTargetToItsListenerMethod() {
        val listener = object : PlayerListener {
            override fun onMetadataChanged(metadata: MetadataInfo) { written.add(1 to metadata) }
            override fun onAttributesChanged(attributes: AttributesInfo) { written.add(2 to attributes) }
            override fun onCueGroup(cueGroup: CueGroupInfo) { written.add(3 to cueGroup) }
            override fun onParametersChanged(parameters: ParametersInfo) { written.add(4 to parameters) }
            override fun onCueList(cues: List<*>) { written.add(5 to cues) }
        }
        // The list is List<Any>, so the parts come out as Any; hence the cast below.
        val (metadata, attributes, group, parameters) = listOf(MetadataInfo(), AttributesInfo(), CueGroupInfo(), ParametersInfo())
        val targets = listOf(metadata, attributes, group, PlayerComponent(PlayerComponent.Player(metadata as MetadataInfo)), parameters, cues.cues)
        // Kinds 11 to 16 pair with the targets in order; kind 14's PlayerComponent must report its
        // player's metadata through onMetadataChanged.
        targets.forEachIndexed { i, target -> PigeonHandler(11 + i, target).dispatch(listener) }
        assertEquals(listOf(1 to metadata, 2 to attributes, 3 to group, 1 to metadata, 4 to parameters, 5 to cues.cues), written)
    }

    @Test
    fun dispatchUpdatesPlaybackStats() {
        val (stats, error) = PlaybackStats() to PlayerError()
        PigeonHandler(18, error).dispatch(stats)
        // Frame counts must add up: two dispatches of 2 and 30 give 4 and 60.
        repeat(2) { PigeonHandler(19, FrameCounters(2, 30)).dispatch(stats) }
        // The five-argument form carries a load; only LoadData's type 4 is checked.
        PigeonHandler(EventTime(), LoadInfo(), LoadData(4), IOException(), false).dispatch(stats)
        assertSame(error, stats.playerError)
        assertEquals(listOf(4, 60, 4), listOf(stats.totalDroppedFrames, stats.totalRenderedFrames, stats.loadDataType))
    }

    @Test
    fun acceptEncodesCuesIntoTheCollectorOrAddsThemToTheList() {
        // The start is Long.MIN_VALUE + 1, below any cue end, so the cue is kept.
        val collector = SubtitleCollector(output, -9223372036854775807L)
        PigeonHandler(7, collector).accept(cues)
        val sample = collector.samples.single()
        assertEquals(1000L, sample.timeUs)
        // The sample holds the encoded duration and text, "500\nhi", stamped with the start time
        // 1000.
        assertArrayEquals(CueEncoder.encode(500, listOf("hi")), sample.data)
        assertEquals(listOf(sample), written)
        val builder = FrozenList.builder()
        // Kind 0 with a list builder must add the TimedCues object itself.
        PigeonHandler(0, builder).accept(cues)
        assertEquals(listOf(cues), builder.build())
    }

    @Test
    fun acceptWritesOnlyCuesEndingAtOrAfterTheStartTime() {
        // End 1500 passes start 1500 but not 1501, so exactly one sample is written.
        for (start in listOf(1500L, 1501L)) PigeonHandler(7, SubtitleCollector(output, start)).accept(cues)
        assertEquals(1, written.size)
    }

    @Test
    fun matchesViewClassTellsInstancesOfTheClasses() {
        val matcher = PigeonHandler(0, arrayOf<Class<*>>(TextView::class.java))
        assertTrue(matcher.matchesViewClass(EditText(context)))
        assertFalse(matcher.matchesViewClass(View(context)))
    }

    @Test
    fun clampTimeGivesTheSampleWithinTheStream() {
        val converter = PigeonHandler(0, StreamMetadata(44100, 441000))
        // Times are microseconds at 44100 Hz: 1 s is sample 44100, 20 s would be 882000 but clamps
        // to the last sample 440999, and -5 clamps to 0.
        assertEquals(listOf(44100L, 440999L, 0L), listOf(1_000_000L, 20_000_000L, -5L).map { converter.clampTime(it) })
    }

    private fun captions(kind: Int, time: Long, bytes: ByteArray) =
        PigeonHandler(kind, SeiReader(listOf(output, output))).applyTimestamp(time, ParsableBytes(bytes))

    /**
     * Type 4, size 16 (three header bytes, four id bytes, 3, eight cc bytes), then -128, the one
     * byte left that ends the walk.
     */
    private fun sei(userId: String) = byteArrayOf(4, 16, -75, 0, 0x31) + userId.toByteArray() + byteArrayOf(3) + ccData + byteArrayOf(-128)

    @Test
    fun applyTimestampWritesCaptionBytesToEveryOutput() {
        captions(24, 7, sei("GA94"))
        captions(0, 8, ccData)
        val samples = written.map { it as EncodedSample }
        assertEquals(listOf(7L, 7L, 8L, 8L), samples.map { it.timeUs })
        samples.forEach { assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5, 6), it.data) }
    }

    @Test
    fun applyTimestampSkipsOtherPayloadsAndUnflaggedData() {
        // The id differs from GA94, and flags 0x02 lacks the 0x40 bit, so neither call writes
        // anything.
        captions(24, 7, sei("GA95"))
        captions(0, 8, byteArrayOf(0x02) + ccData.copyOfRange(1, 8))
        assertTrue(written.isEmpty())
    }

    @Test
    fun createTrackGroupsMakesACandidateForEachTrack() {
        val (group, parameters) = TrackGroupInfo(3) to SelectionParameters()
        // Support values map one to one onto track indices 0 to 2.
        val tracks = PigeonHandler(0, parameters).createTrackGroups(1, group, intArrayOf(4, 0, 4)).map { it as TrackCandidate }
        assertEquals(listOf(0, 1, 2), tracks.map { it.trackIndex })
        assertEquals(listOf(4, 0, 4), tracks.map { it.support })
        assertTrue(tracks.all { it.rendererIndex == 1 && it.group === group && it.parameters === parameters })
    }
}
