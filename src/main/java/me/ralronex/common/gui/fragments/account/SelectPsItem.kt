/*
 * A single shared adapter item that carries no pay system, unlike PsItem.
 */
package me.ralronex.common.gui.fragments.account

object SelectPsItem : PaySystemAdapterItem()
