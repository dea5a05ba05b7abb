/*
 * Chooses the timeout for getting a token from the session's native configuration. An
 * AdMob-specific override applies only when the mediation provider resolves to AdMob. The general
 * configured value comes next, and a fixed default comes last. The result also records which of
 * the three sources was used.
 */
package com.unity3d.ads.core.domain

import com.unity3d.ads.MediationInfo
import com.unity3d.ads.core.data.repository.MediationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import quasavel.v1.ClientInfoOuterClass

internal class CommonGetTokenTimeout(
    private val sessionRepository: SessionRepository,
    private val mediationRepository: MediationRepository,
    private val mediationProviderParser: MediationProviderParser,
) : GetTokenTimeout {

    override fun invoke(mediationInfo: MediationInfo?): TokenTimeout {
        val nativeConfiguration = sessionRepository.nativeConfiguration
        // The provider comes from the name in mediationInfo. If mediationInfo or its name is null,
        // or parsing yields null, it falls back to the repository's provider.
        val mediationProvider = mediationInfo?.name?.let { mediationProviderParser(it) }
            ?: mediationRepository.getMediationProvider().invoke()

        val admobOperations =
            nativeConfiguration.mediationOverrides.admob.adOperations
        val admobConfiguredTimeout = admobOperations.getTokenTimeoutMs

        val publicConfiguredTimeout = nativeConfiguration.adOperations.getTokenTimeoutMs

        return when {
            // The override needs the field to be present and positive, and the provider to be
            // AdMob. For example, AdMob with an override of 2000 gives OVERRIDE 2000. An override
            // of 0 with a base of 1500 gives BASE 1500.
            admobOperations.hasGetTokenTimeoutMs() &&
                admobConfiguredTimeout > 0 &&
                mediationProvider == ClientInfoOuterClass.MediationProvider.MEDIATION_PROVIDER_ADMOB -> {
                TokenTimeout(
                    timeoutMs = admobConfiguredTimeout,
                    source = TokenTimeoutSource.OVERRIDE,
                )
            }

            publicConfiguredTimeout > 0 -> {
                TokenTimeout(
                    timeoutMs = publicConfiguredTimeout,
                    source = TokenTimeoutSource.BASE,
                )
            }

            else -> {
                // This applies when neither configured value is positive.
                val defaultTimeout = 750
                TokenTimeout(
                    timeoutMs = defaultTimeout,
                    source = TokenTimeoutSource.DEFAULT,
                )
            }
        }
    }
}
