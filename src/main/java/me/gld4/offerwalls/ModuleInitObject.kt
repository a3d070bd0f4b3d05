/*
 * Holds the host app's hooks for the offerwall module: a GDPR getter, a start-game action and
 * display names per provider. init must run before any of them is read, because reading a lateinit
 * property before it is set throws.
 */
package me.gld4.offerwalls

import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.OfferProviderManager

object ModuleInitObject {

    lateinit var startGameActivity: (() -> Unit)
        private set

    lateinit var getGdpr: (() -> Boolean)
        private set

    lateinit var offerwallsNameMap: Map<OfferProvider, String>
        private set

    /**
     * Stores the map before calling initPrettyNames, which reads offerwallsNameMap and would throw
     * if the map were still unset.
     */
    fun init(getGdpr: (() -> Boolean), startGameActivity: (() -> Unit), offerwallsNameMap: Map<OfferProvider, String>) {
        this.startGameActivity = startGameActivity
        this.getGdpr = getGdpr
        this.offerwallsNameMap = offerwallsNameMap

        OfferProviderManager.getInstance().initPrettyNames()
    }

}
