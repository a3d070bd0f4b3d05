// STAND-IN for the ayeT-Studios publisher SDK (not served).
package com.ayetstudios.publishersdk.interfaces

import com.ayetstudios.publishersdk.messages.SdkUserBalance

interface UserBalanceCallback {
    fun userBalanceChanged(sdkUserBalance: SdkUserBalance)
    fun userBalanceInitialized(sdkUserBalance: SdkUserBalance)
    fun initializationFailed()
}
