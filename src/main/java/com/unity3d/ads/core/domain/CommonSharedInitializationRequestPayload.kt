/*
 * Builds the initialization request payload and remembers the most recent one. Other code can then
 * read it without building it again.
 */
package com.unity3d.ads.core.domain

import quasavel.v1.InitializationRequestOuterClass
import java.util.concurrent.atomic.AtomicReference

internal class CommonSharedInitializationRequestPayload(
    private val getInitializationRequestPayload: GetInitializationRequestPayload
) : SharedInitializationRequestPayload {

    /**
     * This stays null until build() has returned once. With concurrent builds, the last set wins.
     */
    private val latestPayload = AtomicReference<InitializationRequestOuterClass.InitializationRequest>()

    override suspend fun build(): InitializationRequestOuterClass.InitializationRequest {
        val payload = getInitializationRequestPayload()
        latestPayload.set(payload)
        return payload
    }

    override fun latest(): InitializationRequestOuterClass.InitializationRequest? {
        return latestPayload.get()
    }
}
