/*
 * Builds NativeConfigurationOverrides messages by running a block on a Dsl over a builder, either
 * fresh or taken from an existing message, then building; adOperationsOrNull exposes adOperations
 * as nullable.
 */
@file:kotlin.jvm.JvmName("NativeConfigurationOverridesKtKt")
package quasavel.v1

@kotlin.jvm.JvmName("-initializenativeConfigurationOverrides")
inline fun nativeConfigurationOverrides(block: quasavel.v1.NativeConfigurationOverridesKt.Dsl.() -> kotlin.Unit): quasavel.v1.NativeConfigurationOuterClass.NativeConfigurationOverrides =
  quasavel.v1.NativeConfigurationOverridesKt.Dsl._create(quasavel.v1.NativeConfigurationOuterClass.NativeConfigurationOverrides.newBuilder()).apply { block() }._build()
/**
 * The receiver message is left as is; fields the block does not touch keep their values in the
 * copy.
 */
inline fun quasavel.v1.NativeConfigurationOuterClass.NativeConfigurationOverrides.copy(block: quasavel.v1.NativeConfigurationOverridesKt.Dsl.() -> kotlin.Unit): quasavel.v1.NativeConfigurationOuterClass.NativeConfigurationOverrides =
  quasavel.v1.NativeConfigurationOverridesKt.Dsl._create(this.toBuilder()).apply { block() }._build()
val quasavel.v1.NativeConfigurationOuterClass.NativeConfigurationOverridesOrBuilder.adOperationsOrNull: quasavel.v1.NativeConfigurationOuterClass.AdOperationsConfigurationOverrides?
  get() {
    // Without the hasAdOperations check an unset field would read as a default instance instead of
    // null.
    return if (hasAdOperations()) getAdOperations() else null
  }
