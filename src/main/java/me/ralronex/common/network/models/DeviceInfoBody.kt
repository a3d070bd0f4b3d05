/*
 * Device details that Network.signUp fills from system values for sign-up.
 */
package me.ralronex.common.network.models

data class DeviceInfoBody(
    val advertisingId: String? = null,
    val androidId: String? = null,
    val model: String? = null,
    val osVersion: Int = 0
)
