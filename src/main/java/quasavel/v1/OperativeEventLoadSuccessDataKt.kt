package quasavel.v1

@com.google.protobuf.kotlin.ProtoDslMarker
object OperativeEventLoadSuccessDataKt {
  /**
   * The constructor is private, so instances come only from _create, which the inline builder
   * functions call.
   */
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    private val _builder: quasavel.v1.OperativeEventRequestOuterClass.OperativeEventLoadSuccessData.Builder
  ) {
    companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: quasavel.v1.OperativeEventRequestOuterClass.OperativeEventLoadSuccessData.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): quasavel.v1.OperativeEventRequestOuterClass.OperativeEventLoadSuccessData = _builder.build()

    /**
     * <Pre>
     * Defines whether cache was used or not for this particular load attempt.
     * </Pre>
     */
    var cacheHit: kotlin.Boolean
      /**
       * Returns false when unset, so use hasCacheHit to tell "not set" from "no cache hit".
       */
      @JvmName("getCacheHit")
      get() = _builder.getCacheHit()
      @JvmName("setCacheHit")
      set(value) {
        // Setting false still marks the field present, so hasCacheHit becomes true.
        _builder.setCacheHit(value)
      }
    /**
     * <Pre>
     * Defines whether cache was used or not for this particular load attempt.
     * </Pre>
     */
    fun clearCacheHit() {
      // Resets the value to false and clears its presence.
      _builder.clearCacheHit()
    }
    /**
     * <Pre>
     * Defines whether cache was used or not for this particular load attempt.
     * </Pre>
     *
     * @return Whether the cacheHit field is set.
     */
    fun hasCacheHit(): kotlin.Boolean {
      return _builder.hasCacheHit()
    }

    /**
     * <Pre>
     * The size in bytes of cached assets.
     * </Pre>
     */
    var cachedAssetSizeBytes: kotlin.Long
      /**
       * Reads 0 when unset; hasCachedAssetSizeBytes separates that from a real zero size.
       */
      @JvmName("getCachedAssetSizeBytes")
      get() = _builder.getCachedAssetSizeBytes()
      @JvmName("setCachedAssetSizeBytes")
      set(value) {
        _builder.setCachedAssetSizeBytes(value)
      }
    /**
     * <Pre>
     * The size in bytes of cached assets.
     * </Pre>
     */
    fun clearCachedAssetSizeBytes() {
      _builder.clearCachedAssetSizeBytes()
    }
    /**
     * <Pre>
     * The size in bytes of cached assets.
     * </Pre>
     *
     * @return Whether the cachedAssetSizeBytes field is set.
     */
    fun hasCachedAssetSizeBytes(): kotlin.Boolean {
      return _builder.hasCachedAssetSizeBytes()
    }

    /**
     * <Pre>
     * Defines time in milliseconds it took to cache assets.
     * </Pre>
     */
    var cachingTimeMs: kotlin.Long
      /**
       * The value is in milliseconds and reads 0 when unset, so check hasCachingTimeMs before
       * treating 0 as instant caching.
       */
      @JvmName("getCachingTimeMs")
      get() = _builder.getCachingTimeMs()
      @JvmName("setCachingTimeMs")
      set(value) {
        _builder.setCachingTimeMs(value)
      }
    /**
     * <Pre>
     * Defines time in milliseconds it took to cache assets.
     * </Pre>
     */
    fun clearCachingTimeMs() {
      _builder.clearCachingTimeMs()
    }
    /**
     * <Pre>
     * Defines time in milliseconds it took to cache assets.
     * </Pre>
     *
     * @return Whether the cachingTimeMs field is set.
     */
    fun hasCachingTimeMs(): kotlin.Boolean {
      return _builder.hasCachingTimeMs()
    }

    /**
     * <Pre>
     * Defines load time in milliseconds.
     * </Pre>
     */
    var loadTimeMs: kotlin.Long
      /**
       * The value is in milliseconds, so 1500 means one and a half seconds; it reads 0 when unset.
       */
      @JvmName("getLoadTimeMs")
      get() = _builder.getLoadTimeMs()
      @JvmName("setLoadTimeMs")
      set(value) {
        _builder.setLoadTimeMs(value)
      }
    /**
     * <Pre>
     * Defines load time in milliseconds.
     * </Pre>
     */
    fun clearLoadTimeMs() {
      _builder.clearLoadTimeMs()
    }
    /**
     * <Pre>
     * Defines load time in milliseconds.
     * </Pre>
     *
     * @return Whether the loadTimeMs field is set.
     */
    fun hasLoadTimeMs(): kotlin.Boolean {
      return _builder.hasLoadTimeMs()
    }

    /**
     * <Pre>
     * The number of mandatory files requested.
     * </Pre>
     */
    var mandatoryFilesRequested: kotlin.Int
      /**
       * Reads 0 when unset; hasMandatoryFilesRequested tells that apart from zero files requested.
       */
      @JvmName("getMandatoryFilesRequested")
      get() = _builder.getMandatoryFilesRequested()
      @JvmName("setMandatoryFilesRequested")
      set(value) {
        _builder.setMandatoryFilesRequested(value)
      }
    /**
     * <Pre>
     * The number of mandatory files requested.
     * </Pre>
     */
    fun clearMandatoryFilesRequested() {
      // Resets to 0 and clears presence, unlike setting 0, which keeps the field present.
      _builder.clearMandatoryFilesRequested()
    }
    /**
     * <Pre>
     * The number of mandatory files requested.
     * </Pre>
     *
     * @return Whether the mandatoryFilesRequested field is set.
     */
    fun hasMandatoryFilesRequested(): kotlin.Boolean {
      return _builder.hasMandatoryFilesRequested()
    }
  }
}
