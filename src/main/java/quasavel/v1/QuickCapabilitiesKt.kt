/*
 * Kotlin builder DSL for QuickCapabilities and its nested Android and Ios messages. Each Dsl
 * privately wraps a protobuf builder; the inline android and ios functions create a fresh builder,
 * run the caller's block on a Dsl made by _create, and finish with _build. The outer Dsl holds ios
 * and android as alternatives reported by platformSpecificCase.
 */
package quasavel.v1

import com.google.protobuf.kotlin.DslProxy

/**
 * ProtoDslMarker limits a nested block to its own receiver, so code inside android { } cannot
 * silently set an outer Dsl's field.
 */
@com.google.protobuf.kotlin.ProtoDslMarker
object QuickCapabilitiesKt {

  /**
   * Namespace for `QuickCapabilities.Android` messages.
   */
  @com.google.protobuf.kotlin.ProtoDslMarker
  object AndroidKt {

    /**
     * The constructor is private; instances come only from _create, which PublishedApi lets the
     * inline android function call.
     */
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    @com.google.protobuf.kotlin.ProtoDslMarker
    class Dsl private constructor(
        private val _builder: quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Builder,
    ) {
      companion object {
        @kotlin.jvm.JvmSynthetic
        @kotlin.PublishedApi
        internal fun _create(
                builder: quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Builder,
        ): Dsl = Dsl(
          builder,
        )
      }

      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _build(): quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android = _builder.build()

      /**
       * Marker type that keeps the capabilities list extensions apart from other lists.
       */
      class CapabilitiesProxy private constructor() : DslProxy()

      /**
       * <Pre>
       * List of capabilities provided by Android.
       * </Pre>
       */
       public val capabilities: com.google.protobuf.kotlin.DslList<quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Capability, CapabilitiesProxy>
        /**
         * Each read wraps the builder's current capability list in a new DslList; changes go
         * through the extension functions below, which call the builder directly.
         */
        @kotlin.jvm.JvmSynthetic
        get() = com.google.protobuf.kotlin.DslList(
          _builder.getCapabilitiesList()
        )
      /**
       * <Pre>
       * List of capabilities provided by Android.
       * </Pre>
       *
       * @param value The capabilities to add.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.jvm.JvmName("addCapabilities")
      public fun com.google.protobuf.kotlin.DslList<quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Capability, CapabilitiesProxy>.add(value: quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Capability) {
        // Appends one capability to the end, so a list holding two entries holds three afterwards.
        _builder.addCapabilities(value)
      }
      /**
       * <Pre>
       * List of capabilities provided by Android.
       * </Pre>
       *
       * @param value The capabilities to add.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.jvm.JvmName("plusAssignCapabilities")
      public inline operator fun com.google.protobuf.kotlin.DslList<quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Capability, CapabilitiesProxy>.plusAssign(value: quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Capability) {
        add(value)
      }
      /**
       * <Pre>
       * List of capabilities provided by Android.
       * </Pre>
       *
       * @param values The capabilities to add.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.jvm.JvmName("addAllCapabilities")
      public fun com.google.protobuf.kotlin.DslList<quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Capability, CapabilitiesProxy>.addAll(values: kotlin.collections.Iterable<quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Capability>) {
        // Appends every value in iteration order; one existing entry plus an Iterable of two gives
        // three entries, the new ones after the old.
        _builder.addAllCapabilities(values)
      }
      /**
       * <Pre>
       * List of capabilities provided by Android.
       * </Pre>
       *
       * @param values The capabilities to add.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.jvm.JvmName("plusAssignAllCapabilities")
      public inline operator fun com.google.protobuf.kotlin.DslList<quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Capability, CapabilitiesProxy>.plusAssign(values: kotlin.collections.Iterable<quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Capability>) {
        // Chosen over the single-value plusAssign when the right-hand side is an Iterable, so
        // capabilities += list appends the whole list.
        addAll(values)
      }
      /**
       * <Pre>
       * List of capabilities provided by Android.
       * </Pre>
       *
       * @param index The index to set the value at.
       * @param value The capabilities to set.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.jvm.JvmName("setCapabilities")
      public operator fun com.google.protobuf.kotlin.DslList<quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Capability, CapabilitiesProxy>.set(index: kotlin.Int, value: quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Capability) {
        // Replaces the entry at index without changing the list length; index must lie from 0 to
        // size minus 1.
        _builder.setCapabilities(index, value)
      }
      /**
       * <Pre>
       * List of capabilities provided by Android.
       * </Pre>
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.jvm.JvmName("clearCapabilities")
      public fun com.google.protobuf.kotlin.DslList<quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Capability, CapabilitiesProxy>.clear() {
        // A repeated field has no separate unset state, so clearing simply leaves an empty
        // capabilities list.
        _builder.clearCapabilities()
      }

    }
  }
  /**
   * A new empty builder on every call makes each returned Android message independent of earlier
   * ones.
   */
  @kotlin.jvm.JvmName("-initializeandroid")
  inline fun android(block: quasavel.v1.QuickCapabilitiesKt.AndroidKt.Dsl.() -> kotlin.Unit): quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android =
    quasavel.v1.QuickCapabilitiesKt.AndroidKt.Dsl._create(quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android.newBuilder()).apply { block() }._build()

  /**
   * Namespace for `QuickCapabilities.Ios` messages.
   */
  @com.google.protobuf.kotlin.ProtoDslMarker
  object IosKt {

    // No fields are declared, so ios { } yields an Ios message with nothing set through this Dsl.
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
    }
  }
  /**
   * Same pattern as android: fresh builder, block, then _build.
   */
  @kotlin.jvm.JvmName("-initializeios")
  inline fun ios(block: quasavel.v1.QuickCapabilitiesKt.IosKt.Dsl.() -> kotlin.Unit): quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Ios =
    quasavel.v1.QuickCapabilitiesKt.IosKt.Dsl._create(quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Ios.newBuilder()).apply { block() }._build()

  /**
   * Nested messages are built first with ios { } or android { } and then assigned to these fields.
   */
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    private val _builder: quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Builder
  ) {
    companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): quasavel.v1.InitializationRequestOuterClass.QuickCapabilities = _builder.build()

    /**
     * <Pre>
     * iOS platform provided capabilities
     * </Pre>
     */
    var ios: quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Ios
      // While ios is not the chosen platform this read returns the default Ios instance rather
      // than null; use hasIos to tell the cases apart.
      @JvmName("getIos")
      get() = _builder.getIos()
      @JvmName("setIos")
      set(value) {
        // Storing ios makes it the chosen platform-specific value, replacing any android value
        // held before.
        _builder.setIos(value)
      }
    /**
     * <Pre>
     * iOS platform provided capabilities
     * </Pre>
     */
    fun clearIos() {
      _builder.clearIos()
    }
    /**
     * <Pre>
     * iOS platform provided capabilities
     * </Pre>
     *
     * @return Whether the ios field is set.
     */
    fun hasIos(): kotlin.Boolean {
      return _builder.hasIos()
    }

    // android shares the platformSpecific choice with ios, so at most one of the two is held at a
    // time.
    var android: quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.Android
      @JvmName("getAndroid")
      get() = _builder.getAndroid()
      @JvmName("setAndroid")
      set(value) {
        _builder.setAndroid(value)
      }
    fun clearAndroid() {
      _builder.clearAndroid()
    }
    fun hasAndroid(): kotlin.Boolean {
      return _builder.hasAndroid()
    }

    // Reports which alternative is held: after android = android { } it gives the android case,
    // and after clearPlatformSpecific the not-set case.
    val platformSpecificCase: quasavel.v1.InitializationRequestOuterClass.QuickCapabilities.PlatformSpecificCase
      @JvmName("getPlatformSpecificCase")
      get() = _builder.getPlatformSpecificCase()

    // Clears whichever of ios or android is held, while clearIos and clearAndroid each target one
    // field.
    fun clearPlatformSpecific() {
      _builder.clearPlatformSpecific()
    }
  }
}
