/*
 * The offer providers that the module can address by name.
 */
package me.gld4.offerwalls.common

enum class OfferProvider {
    UNITYADS,
    FYBER,
    PLANB,
    AYET,
    TAPRESEARCH,
    TAPJOY,
    ADGEM,
    ADGATE,
    INBRAIN,
    ADJOE,
    MINI_GAMES
}
