/*
 * Builds MediationOverrides messages: mediationOverrides starts from an empty builder, copy from
 * an existing message, and both run a block on a Dsl before building; admobOrNull reads admob as
 * nullable.
 */
@file:kotlin.jvm.JvmName("MediationOverridesKtKt")
package quasavel.v1

@kotlin.jvm.JvmName("-initializemediationOverrides")
inline fun mediationOverrides(block: quasavel.v1.MediationOverridesKt.Dsl.() -> kotlin.Unit): quasavel.v1.NativeConfigurationOuterClass.MediationOverrides =
  quasavel.v1.MediationOverridesKt.Dsl._create(quasavel.v1.NativeConfigurationOuterClass.MediationOverrides.newBuilder()).apply { block() }._build()
/**
 * Works on toBuilder, so the receiver stays unchanged and only the returned copy holds the edits.
 */
inline fun quasavel.v1.NativeConfigurationOuterClass.MediationOverrides.copy(block: quasavel.v1.MediationOverridesKt.Dsl.() -> kotlin.Unit): quasavel.v1.NativeConfigurationOuterClass.MediationOverrides =
  quasavel.v1.MediationOverridesKt.Dsl._create(this.toBuilder()).apply { block() }._build()
val quasavel.v1.NativeConfigurationOuterClass.MediationOverridesOrBuilder.admobOrNull: quasavel.v1.NativeConfigurationOuterClass.NativeConfigurationOverrides?
  get() {
    // hasAdmob is checked first because getAdmob returns a default instance, not null, when admob
    // is unset.
    return if (hasAdmob()) getAdmob() else null
  }
