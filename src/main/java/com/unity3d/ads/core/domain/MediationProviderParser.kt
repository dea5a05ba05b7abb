/*
 * Turns a mediation name into a short provider label.
 */
package com.unity3d.ads.core.domain

import quasavel.v1.ClientInfoOuterClass

internal fun MediationProviderParser.providerName(name: String): String {
    // Known providers map to fixed labels. Any other name is returned lowercased, for example
    // "MyMediation" becomes "mymediation".
    return when (invoke(name)) {
        ClientInfoOuterClass.MediationProvider.MEDIATION_PROVIDER_LEVELPLAY -> "levelplay"
        ClientInfoOuterClass.MediationProvider.MEDIATION_PROVIDER_MAX -> "max"
        ClientInfoOuterClass.MediationProvider.MEDIATION_PROVIDER_ADMOB -> "admob"
        else -> name.lowercase()
    }
}
