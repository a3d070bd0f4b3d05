package me.ralronex.common.gui.fragments.account

/**
 * Sealed root extended by PsItem and SelectPsItem, so when-expressions over these items can be
 * exhaustive.
 */
sealed class PaySystemAdapterItem
