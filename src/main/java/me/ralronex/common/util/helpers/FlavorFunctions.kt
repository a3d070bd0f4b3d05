/*
 * Flavor checks that compare the fixed string "wot" with each product's code. Among the single
 * checks only isWot returns true, and all others return false. isGld combines the caliber and wot
 * checks, so it is also true.
 */
package me.ralronex.common.util.helpers

fun isFreeFire() = "wot" == "ff"

fun isRoblox() = "wot" == "roblox"

fun isDestiny2() = "wot" == "dstn2"

fun isAmongus() = "wot" == "amongus"

fun isApex() = "wot" == "apex"

fun isTf2() = "wot" == "tf2"

fun isMinecraft() = "wot" == "minecraftCodes"

fun isCaliber() = "wot" == "caliber"

fun isCrossout() = "wot" == "crossout"

fun isWot() = "wot" == "wot"

fun isGpCodes() = "wot" == "gpCodes"

fun isSteamCodes() = "wot" == "steamCodes"

fun isPubgCodes() = "wot" == "pubgCodes"

fun isUcCodes() = "wot" == "ucCodes"

fun isWarface() = "wot" == "warface"

fun isWowsMinekopte() = "wot" == "ixritecWowsMinekopte"

fun isWt() = "wot" == "inlWt"

fun isLol() = "wot" == "lol"

fun isLineage() = "wot" == "lineage"

fun isWarships() = "wot" == "warships"

fun isValorant() = "wot" == "vlrnt"

fun isMlDiamonds() = "wot" == "mldiamonds"

/**
 * True here because isWot is true.
 */
fun isGld() = isCaliber() || isWot()
