/*
 * Builds OperativeEventLoadSuccessData messages: a block runs on a Dsl over either an empty
 * builder or one copied from an existing message, and the result is built afterwards.
 */
@file:kotlin.jvm.JvmName("OperativeEventLoadSuccessDataKtKt")
package quasavel.v1

/**
 * The hyphenated JVM name keeps this function out of reach from Java callers.
 */
@kotlin.jvm.JvmName("-initializeoperativeEventLoadSuccessData")
inline fun operativeEventLoadSuccessData(block: quasavel.v1.OperativeEventLoadSuccessDataKt.Dsl.() -> kotlin.Unit): quasavel.v1.OperativeEventRequestOuterClass.OperativeEventLoadSuccessData =
  quasavel.v1.OperativeEventLoadSuccessDataKt.Dsl._create(quasavel.v1.OperativeEventRequestOuterClass.OperativeEventLoadSuccessData.newBuilder()).apply { block() }._build()
/**
 * The original message stays unchanged; unset fields stay unset unless the block sets them.
 */
inline fun quasavel.v1.OperativeEventRequestOuterClass.OperativeEventLoadSuccessData.copy(block: quasavel.v1.OperativeEventLoadSuccessDataKt.Dsl.() -> kotlin.Unit): quasavel.v1.OperativeEventRequestOuterClass.OperativeEventLoadSuccessData =
  quasavel.v1.OperativeEventLoadSuccessDataKt.Dsl._create(this.toBuilder()).apply { block() }._build()
