package me.ralronex.common.network.models.withdrawal

/**
 * Why the server holds a withdrawal back.
 */
enum class NotReadyReasonDto {
    /**
     * Gson matches these names exactly, and an unlisted reason reads as null.
     */
    IP_BANNED,
    ACCOUNT_BANNED,
    GAME_NAME_BANNED,
    FRAUD_ALERT,
    INVALID_PAYSYSTEM,
    WITHDRAWAL_LIMIT_EXCEPTION,
    GAME_UID_NOT_DEFINED
}
