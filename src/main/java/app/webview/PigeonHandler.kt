/*
 * Routes many unrelated callback interfaces through one class. The kind code fixed at construction
 * picks which branch of each overridden method runs, and target holds the object that branch casts
 * and acts on. Channel replies complete pending pigeon_newInstance calls or key-event handling,
 * and player and playback-stats events are forwarded to listeners. Caption bytes and timed cues
 * are fed to their collectors, while track candidates, view-class matches and sample-index
 * clamping are computed from target. Methods that ignore kind cast target unconditionally, so a
 * handler must be built with the target type the called method expects, or the call throws
 * ClassCastException.
 */
package app.webview

import analytics.EventTime
import analytics.PlaybackStats
import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.view.inputmethod.InputConnection
import channels.ChannelCallHandler
import channels.ChannelMessageHandler
import channels.ChannelReply
import codec.CueEncoder
import collect.FrozenList
import collect.FrozenListBuilder
import collect.RegularFrozenList
import com.chiguala.video.MainActivity
import content.ContentBuilder
import content.ContentBuilderImpl
import content.ViewContent
import core.AttributesInfo
import core.KeyEventCallback
import core.MetadataInfo
import core.ParametersInfo
import core.PlayerError
import core.PlayerListener
import core.TrackGroupInfo
import events.ListenerEvent
import extractor.CaptionUtil
import extractor.StreamMetadata
import extractor.TimestampConverter
import input.InputContentImpl
import io.flutter.plugin.platform.p
import org.json.JSONException
import org.json.JSONObject
import playback.FrameCounters
import playback.PlayerComponent
import results.CallResult
import shared.ChannelReplies
import shared.ContentInfoWrapper
import source.LoadData
import subtitles.EncodedSample
import subtitles.SubtitleCollector
import subtitles.TimedCues
import text.CueGroupInfo
import trackselection.SelectionParameters
import trackselection.TrackCandidate
import trackselection.TrackInfoFactory
import ts.SeiReader
import upstream.LoadInfo
import util.Numbers
import util.ParsableBytes
import util.SampleConsumer
import util.ValueConsumer
import views.ViewMatcher
import java.io.IOException

class PigeonHandler : ChannelMessageHandler, ChannelReply, ListenerEvent, TimestampConverter, ChannelCallHandler, ValueConsumer, SampleConsumer, ViewMatcher, TrackInfoFactory {
    /**
     * Branch selector read by onReply, dispatch, accept and applyTimestamp; the other overrides
     * ignore it.
     */
    @JvmField
    val kind: Int
    /**
     * Each branch casts this to its own expected type: a PendingCallback, another PigeonHandler, a
     * collector, parameters or an activity, depending on the method called.
     */
    @JvmField
    val target: Any?

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    constructor(eventTime: EventTime, target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Fixes kind at 21, so dispatch takes its fallback branch, which only casts the listener to
     * PlaybackStats.
     */
    constructor(eventTime: EventTime, target: Any?, time: Long) {
        this.kind = 21
        this.target = target
    }

    /**
     * Fixes kind at 20 and keeps loadData as target, so dispatch later copies its dataType into
     * PlaybackStats.
     */
    constructor(eventTime: EventTime, loadInfo: LoadInfo, loadData: LoadData, error: IOException, wasCanceled: Boolean) {
        this.kind = 20
        this.target = loadData
    }

    /**
     * Kinds 1 and 2 complete a pending pigeon_newInstance call. Every other kind treats target as
     * a wrapping PigeonHandler whose own target is the KeyEventCallback.
     */
    override fun onReply(o: Any?) {
        when (kind) {
            1 -> {
                val pending = target as PendingCallback
                val callback = pending.callback
                if (o is List<*>) {
                    // A list with more than one entry is read as an error triple of code, message
                    // and details, and a one-entry list means success. A reply that is not a list
                    // is reported as a channel-error naming this channel.
                    if (o.size > 1) {
                        val code = o[0] as String
                        val message = o[1] as String
                        val details = o[2] as String?
                        ChannelReplies.sendError(PigeonError(code, message, details), "WebViewPoint", callback)
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    ChannelReplies.sendConnectionError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewPoint.pigeon_newInstance'.", "", "WebViewPoint", callback)
                }
            }

            // Same handling as kind 1; only the type name and channel name used in errors differ.
            2 -> {
                val pending = target as PendingCallback
                val callback = pending.callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        val code = o[0] as String
                        val message = o[1] as String
                        val details = o[2] as String?
                        ChannelReplies.sendError(PigeonError(code, message, details), "X509Certificate", callback)
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    ChannelReplies.sendConnectionError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.X509Certificate.pigeon_newInstance'.", "", "X509Certificate", callback)
                }
            }

            else -> {
                val key = target as PigeonHandler
                // A null reply, or a JSONException while reading "handled", counts as not handled,
                // so the callback receives false in those cases.
                val handled: Boolean = if (o != null) {
                    try {
                        val json = o as JSONObject
                        json.getBoolean("handled")
                    } catch (e: JSONException) {
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
                        false
                    }
                } else {
                    false
                }
                (key.target as KeyEventCallback).onKeyEventHandled(handled)
            }
        }
    }

    /**
     * Calls the object passed as o with the payload held in target. Kinds 11 to 16 expect a
     * PlayerListener, while 18, 19, 20 and every other kind expect PlaybackStats.
     */
    override fun dispatch(o: Any?) {
        when (kind) {
            11 -> {
                (o as PlayerListener).onMetadataChanged(target as MetadataInfo)
            }

            12 -> {
                (o as PlayerListener).onAttributesChanged(target as AttributesInfo)
            }

            13 -> {
                (o as PlayerListener).onCueGroup(target as CueGroupInfo)
            }

            // Unlike kind 11, this reads the metadata from the player at dispatch time rather than
            // using a value captured in target.
            14 -> {
                (o as PlayerListener).onMetadataChanged((target as PlayerComponent).player.metadata)
            }

            15 -> {
                (o as PlayerListener).onParametersChanged(target as ParametersInfo)
            }

            16 -> {
                (o as PlayerListener).onCueList(target as List<*>)
            }

            18 -> {
                val error = target as PlayerError
                (o as PlaybackStats).playerError = error
            }

            19 -> {
                val counters = target as FrameCounters
                val stats = o as PlaybackStats
                // Counts accumulate across calls: stats at 10 dropped frames plus counters with 3
                // dropped frames leaves 13.
                stats.totalDroppedFrames += counters.droppedFrames
                stats.totalRenderedFrames += counters.renderedFrames
            }

            20 -> {
                (o as PlaybackStats).loadDataType = (target as LoadData).dataType
            }

            else -> {
                o as PlaybackStats
            }
        }
    }

    /**
     * Kind 7 encodes the cues and hands them to a SubtitleCollector. Any other kind appends the
     * cues unchanged to a FrozenListBuilder.
     */
    override fun accept(o: Any?) {
        when (kind) {
            7 -> {
                val collector = target as SubtitleCollector
                val cues = o as TimedCues
                val sample = EncodedSample(cues.startTime, CueEncoder.encode(cues.duration, cues.cues))
                // The sample is stored even when it is not emitted below, so the collector keeps
                // every sample it was given.
                collector.samples.add(sample)
                // A start time of C.TIME_UNSET (-9223372036854775807) means every sample is emitted
                if ((collector.outputStartTime == -9223372036854775807L) || cues.endTime >= collector.outputStartTime) {
                    // Reached when outputStartTime is unset or when cues.endTime >=
                    // outputStartTime. For example, with outputStartTime 5000, cues ending at 5000
                    // are output, while cues ending at 4999 are only stored.
                    collector.outputSample(sample)
                }
            }

            else -> {
                (target as FrozenListBuilder).add(o as TimedCues)
            }
        }
    }

    /**
     * Returns true at the first class in target that view is an instance of. An empty array or a
     * null view yields false, because isInstance(null) is false.
     */
    override fun matchesViewClass(view: View?): Boolean {
        val classes = target as Array<Class<*>>
        for (i in classes.indices) {
            if (classes[i].isInstance(view)) {
                return true
            }
        }
        return false
    }

    override fun clampTime(time: Long): Long {
        val metadata = target as StreamMetadata
        // Treats time as microseconds and converts it to a sample index, multiplying before
        // dividing so the fraction of a second is kept. For example, 1500000 at 44100 Hz gives
        // 66150, which is then capped at totalSamples - 1. Negative times clamp to 0.
        return Numbers.constrain((time * metadata.sampleRate) / 1000000L, 0L, metadata.totalSamples - 1L)
    }

    override fun applyTimestamp(time: Long, t: ParsableBytes?) {
        // Kind 24 uses CaptionUtil.consume and every other kind uses consumeCcData; both write to
        // the SeiReader's outputs.
        if (kind != 24) CaptionUtil.consumeCcData(time, t, (target as SeiReader).outputs)
        else CaptionUtil.consume(time, t, (target as SeiReader).outputs)
    }

    /**
     * Builds one TrackCandidate per track in group t, pairing each track index with the matching
     * entry of v. v needs at least t.length entries, or the indexing throws.
     */
    override fun createTrackGroups(i: Int, t: TrackGroupInfo, v: IntArray): RegularFrozenList {
        val parameters = target as SelectionParameters
        val builder = FrozenList.builder()
        for (index in 0 until t.length) {
            builder.add(TrackCandidate(i, t, index, parameters, v[index]))
        }
        return builder.build()
    }

    fun commitContent(contentInfo: ContentInfoWrapper, flags: Int, opts: Bundle?): Boolean {
        val view = this.target as ContentEditText
        val bundle: Bundle?
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 || (flags and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) == 0) {
            bundle = opts
        } else {
            try {
                (contentInfo.impl as InputContentImpl).requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val parcelable = (contentInfo.impl as InputContentImpl).unwrap() as Parcelable?
            bundle = if (opts == null) {
                Bundle()
            } else {
                Bundle(opts)
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable)
        }
        val impl = contentInfo.impl as InputContentImpl
        val clipData = ClipData(impl.getDescription(), ClipData.Item(impl.getContentUri()))
        // Android 12 and later build through ContentInfoWrapper. Older versions fill a
        // ContentBuilderImpl with the same clip and source.
        val builder: ContentBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContentInfoWrapper(clipData, ContentInfo.SOURCE_INPUT_METHOD)
        } else {
            val compatBuilder = ContentBuilderImpl()
            compatBuilder.clip = clipData
            compatBuilder.source = ContentInfo.SOURCE_INPUT_METHOD
            compatBuilder
        }
        builder.setLinkUri(impl.getLinkUri())
        builder.setExtras(bundle)
        // Returns true only when receiveContent returns null, meaning no part of the content is
        // handed back.
        return ViewContent.receiveContent(view, builder.build()) == null
    }

    /**
     * Registers a Dart-created instance, wrapping the ProxyApi, under the identifier in the first
     * list element. Errors are returned in the same three-entry format InstanceHandler uses.
     */
    override fun onMessage(o: Any?, reply: p) {
        val api = target as ProxyApi
        val v = o as List<*>
        val longValue = v[0] as Long
        var result: List<Any?>
        try {
            (api.registrar.instanceManager as InstanceManager).addDartCreatedInstance(longValue, DartCreatedInstance(api))
            result = listOf(null)
        } catch (error: Throwable) {
            result = when (error) {
                is PigeonError -> listOf(error.code, error.message, error.details)
                else   -> listOf(error::class.java.simpleName, error.toString(), "Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error))
            }
        }
        reply.O(result)
    }

    override fun onMethodCall(call: p, result: CallResult) {
        val mainActivity = this.target as MainActivity
        // The value read from call is compared with "moveTaskToBack"; only that string is handled,
        // and every other value gets notImplemented.
        if (call.l as String? == "moveTaskToBack") {
            // Passing false moves the task back only if this activity is the task's root, and the
            // returned boolean reports whether it moved.
            result.success(mainActivity.moveTaskToBack(false))
        } else {
            result.notImplemented()
        }
    }
}
