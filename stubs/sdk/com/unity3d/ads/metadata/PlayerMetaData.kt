// STAND-IN for Unity Ads 3.x (not served).
package com.unity3d.ads.metadata

import android.content.Context

class PlayerMetaData(context: Context?) {
    private var serverId: String? = null

    fun setServerId(serverId: String?) {
        this.serverId = serverId
    }

    /**
     * Does nothing here, unlike the SDK, which applies the set values.
     */
    fun commit() = Unit
}
