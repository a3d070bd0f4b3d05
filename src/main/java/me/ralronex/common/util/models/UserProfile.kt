package me.ralronex.common.util.models

/**
 * What the app knows of the signed-in user.
 */
class UserProfile {
    var gainedStr: String? = null
    var gainedRefStr: String? = null
    var minSumStr: String? = null
}
