/*
 * Holds observable state for a request that changes the primary platform. updatePrimaryPlatform
 * raises isInProgress, and its callback lowers it again, then sets primaryPlatformType when the
 * error code is 0 and error otherwise.
 */
package com.callalin.platform.ui.auth.ial.viewmodel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.core.auth.NXPSignInService
import com.callalin.platform.ui.model.NUIError

/**
 * State of the primary platform selection: in progress, the error, or the type that became primary.
 */
class NUIPrimaryPlatformViewModel {
    val isInProgress = ObservableBoolean(false)
    val error = ObservableField<NUIError?>()
    val primaryPlatformType = ObservableField<String?>()

    fun updatePrimaryPlatform(ppToken: String, type: String, userId: String) {
        isInProgress.set(true)
        NXPSignInService.updatePrimaryPlatform(ppToken, type, userId) { errorCode, errorMessage, platformType ->
            isInProgress.set(false)
            if (errorCode == 0) {
                primaryPlatformType.set(platformType)
            } else {
                // A null message becomes an empty string, so NUIError always holds text.
                error.set(NUIError(errorCode, errorMessage ?: ""))
            }
        }
    }
}
