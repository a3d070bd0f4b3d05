// STAND-IN for the ayeT-Studios publisher SDK (not served): nothing is earned here.
package com.ayetstudios.publishersdk.messages

class SdkUserBalance(val availableBalance: Int = 0)
