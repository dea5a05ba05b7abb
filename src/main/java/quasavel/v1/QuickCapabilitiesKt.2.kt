package quasavel.v1

/**
 * Quick device capabilities summary.
 * Platform-specific capabilities are in separate messages.
 */
@kotlin.jvm.JvmName("_initializequickCapabilities")
@kotlin.jvm.JvmSynthetic
inline fun quickCapabilities(block: quasavel.v1.QuickCapabilitiesKt.Dsl.() -> kotlin.Unit): quasavel.v1.InitializationRequestOuterClass.QuickCapabilities =
  quasavel.v1.QuickCapabilitiesKt.Dsl._create(quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.newBuilder()).apply { block() }._build()
/**
 * A Kotlin DSL over the QuickCapabilities builders. Each entry point creates or copies a builder,
 * runs the block against it, then builds. The returned message reflects only what was set by the
 * time the block ends.
 */
object QuickCapabilitiesKt {
  // The constructor is private, so a Dsl is only obtained through _create. The Dsl then mutates
  // the builder it was given in place.
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    private val _builder: quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Builder
  ) {
    /**
     * _create and _build are internal but published because the public inline builders and copy
     * functions get inlined into callers and must still reach them.
     */
    companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): quasavel.v1.InitializationRequestOuterClass.QuickCapabilities = _builder.build()

    /**
     * <pre>
     * Active media decoding capabilities across all platforms
     * </pre>
     *
     * <code>repeated .bidmachine.proto.MediaCodec active_codecs = 3;</code>
     */
     val activeCodecs: com.google.protobuf.kotlin.DslList<quasavel.v1.InitializationRequestOuterClass.MediaCodec.Type, Dsl.ActiveCodecsProxy>
      /**
       * Each read wraps the builder's list as it stands at that moment. Writes go only through the
       * extension functions below, which call the builder directly. The ActiveCodecsProxy type
       * argument binds those functions to this field's list.
       */
      @kotlin.jvm.JvmSynthetic
      get() = com.google.protobuf.kotlin.DslList(
        _builder.getActiveCodecsList()
      )
    /**
     * <pre>
     * Active media decoding capabilities across all platforms
     * </pre>
     *
     * <code>repeated .bidmachine.proto.MediaCodec active_codecs = 3;</code>
     * @param value The active_codecs to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addActiveCodecs")
    fun com.google.protobuf.kotlin.DslList<quasavel.v1.InitializationRequestOuterClass.MediaCodec.Type, Dsl.ActiveCodecsProxy>.add(value: quasavel.v1.InitializationRequestOuterClass.MediaCodec.Type) {
      _builder.addActiveCodecs(value)
    }
    /**
     * <pre>
     * Active media decoding capabilities across all platforms
     * </pre>
     *
     * <code>repeated .bidmachine.proto.MediaCodec active_codecs = 3;</code>
     * @param value The active_codecs to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignActiveCodecs")
    inline operator fun com.google.protobuf.kotlin.DslList<quasavel.v1.InitializationRequestOuterClass.MediaCodec.Type, Dsl.ActiveCodecsProxy>.plusAssign(value: quasavel.v1.InitializationRequestOuterClass.MediaCodec.Type) {
      add(value)
    }
    /**
     * <pre>
     * Active media decoding capabilities across all platforms
     * </pre>
     *
     * <code>repeated .bidmachine.proto.MediaCodec active_codecs = 3;</code>
     * @param values The active_codecs to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addAllActiveCodecs")
    fun com.google.protobuf.kotlin.DslList<quasavel.v1.InitializationRequestOuterClass.MediaCodec.Type, Dsl.ActiveCodecsProxy>.addAll(values: kotlin.collections.Iterable<quasavel.v1.InitializationRequestOuterClass.MediaCodec.Type>) {
      _builder.addAllActiveCodecs(values)
    }
    /**
     * <pre>
     * Active media decoding capabilities across all platforms
     * </pre>
     *
     * <code>repeated .bidmachine.proto.MediaCodec active_codecs = 3;</code>
     * @param values The active_codecs to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignAllActiveCodecs")
    inline operator fun com.google.protobuf.kotlin.DslList<quasavel.v1.InitializationRequestOuterClass.MediaCodec.Type, Dsl.ActiveCodecsProxy>.plusAssign(values: kotlin.collections.Iterable<quasavel.v1.InitializationRequestOuterClass.MediaCodec.Type>) {
      // An Iterable argument selects this overload, so += with a collection appends every element
      // in iteration order.
      addAll(values)
    }
    /**
     * <pre>
     * Active media decoding capabilities across all platforms
     * </pre>
     *
     * <code>repeated .bidmachine.proto.MediaCodec active_codecs = 3;</code>
     * @param index The index to set the value at.
     * @param value The activeCodecs to set.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("setActiveCodecs")
    operator fun com.google.protobuf.kotlin.DslList<quasavel.v1.InitializationRequestOuterClass.MediaCodec.Type, Dsl.ActiveCodecsProxy>.set(index: kotlin.Int, value: quasavel.v1.InitializationRequestOuterClass.MediaCodec.Type) {
      // This replaces an existing element and cannot append. An index at or past the current size
      // fails.
      _builder.setActiveCodecs(index, value)
    }/**
     * <pre>
     * Active media decoding capabilities across all platforms
     * </pre>
     *
     * <code>repeated .bidmachine.proto.MediaCodec active_codecs = 3;</code>
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("clearActiveCodecs")
    fun com.google.protobuf.kotlin.DslList<quasavel.v1.InitializationRequestOuterClass.MediaCodec.Type, Dsl.ActiveCodecsProxy>.clear() {
      _builder.clearActiveCodecs()
    }

    /**
     * An uninstantiable, behaviorless type to represent the field in
     * generics.
     */
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    class ActiveCodecsProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

    /**
     * <pre>
     * Quick access to operating system version
     * </pre>
     *
     * <code>string os_version = 4;</code>
     */
    var osVersion: kotlin.String
      @JvmName("getOsVersion")
      get() = _builder.getOsVersion()
      @JvmName("setOsVersion")
      set(value) {
        _builder.setOsVersion(value)
      }
    /**
     * <pre>
     * Quick access to operating system version
     * </pre>
     *
     * <code>string os_version = 4;</code>
     */
    fun clearOsVersion() {
      // os_version is a proto3 string, so clearing resets it to the empty string. An unset field
      // also reads as the empty string, so the two cannot be told apart.
      _builder.clearOsVersion()
    }

    /**
     * <pre>
     * Platform-specific capabilities
     * </pre>
     *
     * <code>.bidmachine.proto.QuickCapabilities.Ios ios = 5;</code>
     */
    var ios: quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Ios
      /**
       * Reading an unset ios field returns the default Ios instance, never null. Use hasIos or
       * iosOrNull to tell an unset field from one set to the default.
       */
      @JvmName("getIos")
      get() = _builder.getIos()
      @JvmName("setIos")
      set(value) {
        // Setting a message field marks it present, so hasIos becomes true even when the value is
        // the default instance.
        _builder.setIos(value)
      }
    /**
     * <pre>
     * Platform-specific capabilities
     * </pre>
     *
     * <code>.bidmachine.proto.QuickCapabilities.Ios ios = 5;</code>
     */
    fun clearIos() {
      _builder.clearIos()
    }
    /**
     * <pre>
     * Platform-specific capabilities
     * </pre>
     *
     * <code>.bidmachine.proto.QuickCapabilities.Ios ios = 5;</code>
     * @return Whether the ios field is set.
     */
    fun hasIos(): kotlin.Boolean {
      return _builder.hasIos()
    }

    /**
     * <code>.bidmachine.proto.QuickCapabilities.Android android = 6;</code>
     */
    var android: quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android
      /**
       * The same rules as ios apply: an unset field reads as the default Android instance, and
       * setting it makes hasAndroid true.
       */
      @JvmName("getAndroid")
      get() = _builder.getAndroid()
      @JvmName("setAndroid")
      set(value) {
        _builder.setAndroid(value)
      }
    /**
     * <code>.bidmachine.proto.QuickCapabilities.Android android = 6;</code>
     */
    fun clearAndroid() {
      _builder.clearAndroid()
    }
    /**
     * <code>.bidmachine.proto.QuickCapabilities.Android android = 6;</code>
     * @return Whether the android field is set.
     */
    fun hasAndroid(): kotlin.Boolean {
      return _builder.hasAndroid()
    }
  }
  /**
   * <pre>
   * iOS-specific capabilities
   * </pre>
   *
   * Protobuf type `bidmachine.proto.QuickCapabilities.Ios`
   */
  @kotlin.jvm.JvmSynthetic
  inline fun ios(block: quasavel.v1.QuickCapabilitiesKt.IosKt.Dsl.() -> kotlin.Unit): quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Ios =
    quasavel.v1.QuickCapabilitiesKt.IosKt.Dsl._create(quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Ios.newBuilder()).apply { block() }._build()
  object IosKt {
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    @com.google.protobuf.kotlin.ProtoDslMarker
    class Dsl private constructor(
      private val _builder: quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Ios.Builder
    ) {
      companion object {
        @kotlin.jvm.JvmSynthetic
        @kotlin.PublishedApi
        internal fun _create(builder: quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Ios.Builder): Dsl = Dsl(builder)
      }

      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _build(): quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Ios = _builder.build()

      /**
       * <pre>
       * True if the video codec has a native hardware-acceleration pathway on iOS.
       * </pre>
       *
       * <code>bool hardware_decoding_acceleration_available = 1;</code>
       */
      var hardwareDecodingAccelerationAvailable: kotlin.Boolean
        /**
         * This is a proto3 bool: clearing sets it back to false, which reads the same as never
         * set.
         */
        @JvmName("getHardwareDecodingAccelerationAvailable")
        get() = _builder.getHardwareDecodingAccelerationAvailable()
        @JvmName("setHardwareDecodingAccelerationAvailable")
        set(value) {
          _builder.setHardwareDecodingAccelerationAvailable(value)
        }
      /**
       * <pre>
       * True if the video codec has a native hardware-acceleration pathway on iOS.
       * </pre>
       *
       * <code>bool hardware_decoding_acceleration_available = 1;</code>
       */
      fun clearHardwareDecodingAccelerationAvailable() {
        _builder.clearHardwareDecodingAccelerationAvailable()
      }
    }
  }
  /**
   * <pre>
   * Android-specific capabilities
   * </pre>
   *
   * Protobuf type `bidmachine.proto.QuickCapabilities.Android`
   */
  @kotlin.jvm.JvmSynthetic
  inline fun android(block: quasavel.v1.QuickCapabilitiesKt.AndroidKt.Dsl.() -> kotlin.Unit): quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android =
    quasavel.v1.QuickCapabilitiesKt.AndroidKt.Dsl._create(quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android.newBuilder()).apply { block() }._build()
  object AndroidKt {
    // This DSL has no fields of its own, so android { } always builds a message with nothing set.
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    @com.google.protobuf.kotlin.ProtoDslMarker
    class Dsl private constructor(
      private val _builder: quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Builder
    ) {
      companion object {
        @kotlin.jvm.JvmSynthetic
        @kotlin.PublishedApi
        internal fun _create(builder: quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Builder): Dsl = Dsl(builder)
      }

      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _build(): quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android = _builder.build()
    }
  }
}
/**
 * toBuilder starts from every field of the receiver, so only what the block changes differs. The
 * receiver itself is left as it was, since built protobuf messages are immutable.
 */
@kotlin.jvm.JvmSynthetic
inline fun quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.copy(block: quasavel.v1.QuickCapabilitiesKt.Dsl.() -> kotlin.Unit): quasavel.v1.InitializationRequestOuterClass.QuickCapabilities =
  quasavel.v1.QuickCapabilitiesKt.Dsl._create(this.toBuilder()).apply { block() }._build()
/**
 * Gives null instead of the default instance when ios is unset. It works on both a message and a
 * builder.
 */
val quasavel.v1.InitializationRequestOuterClass.QuickCapabilitiesOrBuilder.iosOrNull: quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Ios?
  get() = if (hasIos()) getIos() else null

/**
 * Same as iosOrNull, for the android field.
 */
val quasavel.v1.InitializationRequestOuterClass.QuickCapabilitiesOrBuilder.androidOrNull: quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android?
  get() = if (hasAndroid()) getAndroid() else null

@kotlin.jvm.JvmSynthetic
inline fun quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Ios.copy(block: quasavel.v1.QuickCapabilitiesKt.IosKt.Dsl.() -> kotlin.Unit): quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Ios =
  quasavel.v1.QuickCapabilitiesKt.IosKt.Dsl._create(this.toBuilder()).apply { block() }._build()
@kotlin.jvm.JvmSynthetic
inline fun quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android.copy(block: quasavel.v1.QuickCapabilitiesKt.AndroidKt.Dsl.() -> kotlin.Unit): quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android =
  quasavel.v1.QuickCapabilitiesKt.AndroidKt.Dsl._create(this.toBuilder()).apply { block() }._build()
