/*
 * Callback that receives Unity ad state changes in batches.
 */
package me.ralronex.common.gui.components

interface UnityAdStateListener {
    fun handleStateChanges(changedStates: List<UnityAdStates>)
}
