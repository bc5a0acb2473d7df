/*
 * Wraps a millisecond timestamp, deriving microseconds and truncated whole seconds (1999 ms gives
 * 1), and subtracts two instances into a Duration.
 */
package com.google.firebase.sessions

import kotlinx.serialization.Serializable
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

@Serializable
internal data class Time(val ms: Long) {
  val us: Long = ms * 1000L
  val seconds: Long = ms / 1000L

  operator fun minus(other: Time): Duration = (this.ms - other.ms).toDuration(DurationUnit.MILLISECONDS)
}
