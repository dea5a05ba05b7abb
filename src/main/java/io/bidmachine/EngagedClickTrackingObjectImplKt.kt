/*
 * Turns an engaged-click report into a protobuf Struct value under fixed keys, for use as event
 * context. Any exception during the build yields null instead of a value.
 */
@file:JvmName("EngagedClickTrackingObjectImplKt")

package io.bidmachine

import com.explorestack.protobuf.Struct
import com.explorestack.protobuf.Value
import io.bidmachine.rendering.model.engagedclick.EngagedClickReport
import io.bidmachine.utils.putField
import io.bidmachine.utils.toProtoValue

private const val KEY_ACTION: String = "action"
private const val KEY_CREATIVE_PROFILE: String = "creative_profile"
private const val KEY_PROFILE_SOURCE: String = "profile_source"
private const val KEY_DIFF_SCORE: String = "diff_score"
private const val KEY_AMBIENT_DIFF: String = "ambient_diff"
private const val KEY_INTERACTION_DURATION_MS: String = "interaction_duration_ms"
private const val KEY_ENGAGED_CLICK_CONTEXT: String = "engaged_click_context"

internal fun EngagedClickReport.toContextValue(): Value? = runCatching {
    Struct.newBuilder()
        .putField(KEY_ACTION, engagedClickAction.value)
        .putField(KEY_CREATIVE_PROFILE, profile.value)
        .putField(KEY_PROFILE_SOURCE, source.value)
        .putField(KEY_INTERACTION_DURATION_MS, interactionDurationMs)
        .apply { diffScore?.let { putField(KEY_DIFF_SCORE, it.toDouble()) } }
        .apply { ambientDiff?.let { putField(KEY_AMBIENT_DIFF, it.toDouble()) } }
        .toProtoValue()
}.getOrNull()
