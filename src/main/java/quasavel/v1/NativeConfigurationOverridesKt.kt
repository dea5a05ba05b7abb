package quasavel.v1

/**
 * The DSL marker stops a nested block from implicitly reaching an outer block's receiver.
 */
@com.google.protobuf.kotlin.ProtoDslMarker
object NativeConfigurationOverridesKt {
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    private val _builder: quasavel.v1.NativeConfigurationOuterClass.NativeConfigurationOverrides.Builder
  ) {
    companion object {
      /**
       * Internal but published, so the public inline builders can call it while the constructor
       * stays private.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: quasavel.v1.NativeConfigurationOuterClass.NativeConfigurationOverrides.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): quasavel.v1.NativeConfigurationOuterClass.NativeConfigurationOverrides = _builder.build()

    /**
     * <Pre>
     * Overrides for the ad operations configuration.
     * </Pre>
     */
    var adOperations: quasavel.v1.NativeConfigurationOuterClass.AdOperationsConfigurationOverrides
      @JvmName("getAdOperations")
      get() = _builder.getAdOperations()
      @JvmName("setAdOperations")
      set(value) {
        _builder.setAdOperations(value)
      }
    /**
     * <Pre>
     * Overrides for the ad operations configuration.
     * </Pre>
     */
    fun clearAdOperations() {
      _builder.clearAdOperations()
    }
    /**
     * <Pre>
     * Overrides for the ad operations configuration.
     * </Pre>
     *
     * @return Whether the adOperations field is set.
     */
    fun hasAdOperations(): kotlin.Boolean {
      return _builder.hasAdOperations()
    }
    /**
     * Null when adOperations is unset, unlike the getter, which returns a default instance.
     */
    val NativeConfigurationOverridesKt.Dsl.adOperationsOrNull: quasavel.v1.NativeConfigurationOuterClass.AdOperationsConfigurationOverrides?
      get() = _builder.adOperationsOrNull
  }
}
