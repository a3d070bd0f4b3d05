/*
 * Lists, for each screen, the configurators to apply to it; only the main and cashback lists hold
 * one, and all the others are empty.
 */
package me.ralronex.common.config.uifc

object UIFlavorConfig {
    val promoCodeUifc = listOf<IUiFlavorConfigurable>()
    val agreementUifc = listOf<IUiFlavorConfigurable>()
    val authorizeUifc = listOf<IUiFlavorConfigurable>()
    val inviteCodeUifc = listOf<IUiFlavorConfigurable>()
    val helpUifc = listOf<IUiFlavorConfigurable>()
    val inviteUifc = listOf<IUiFlavorConfigurable>()
    /**
     * Each configurator instance is created once, when the object initializes, and is shared by
     * every use of its list.
     */
    val mainUifc = listOf<IUiFlavorConfigurable>(MainMenuUifc())
    val accountUifc = listOf<IUiFlavorConfigurable>()
    val payoutsUifc = listOf<IUiFlavorConfigurable>()
    val chestUifc = listOf<IUiFlavorConfigurable>()
    val cashbackUifc = listOf<IUiFlavorConfigurable>(CashbackUifc())
    val cybersportUifc = listOf<IUiFlavorConfigurable>()
    val offerwallsUifc = listOf<IUiFlavorConfigurable>()
    val mainItemUifc = listOf<IUiFlavorConfigurable>()
    val paysystemItemUifc = listOf<IUiFlavorConfigurable>()
    val paysystemDropdownUifc = listOf<IUiFlavorConfigurable>()
    val eventItemUifc = listOf<IUiFlavorConfigurable>()
}
