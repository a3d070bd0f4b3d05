/*
 * States of a Unity rewarded video, sent to UnityAdStateListener.
 */
package me.ralronex.common.gui.components

enum class UnityAdStates {
    AD_WAITING_TIMEOUT,
    NOT_READY_TO_SHOW,
    READY_TO_SHOW,
    AD_WATCHING,
    AD_SKIPPED,
    AD_WATCHED,
    AD_ERROR
}
