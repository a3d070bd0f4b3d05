/*
 * Describes one event record with mutable, defaulted fields, so it can be built with no arguments;
 * pay system, localized messages and the extra block may be null.
 */
package me.ralronex.common.network.models

import me.ralronex.common.network.models.profile.PaySystemDto

data class EventDto(
    var id: Long = 0,
    var type: Int = 0,
    var payment: Long = 0,
    var count: Int = 0,
    var message: String? = null,
    var createTime: Long = 0,
    var paySystem: PaySystemDto? = null,
    var message_ru: String? = null,
    var message_en: String? = null,
    var extra: EventExtraDto? = null
)

data class EventExtraDto(
    var gameName: String? = null
)
