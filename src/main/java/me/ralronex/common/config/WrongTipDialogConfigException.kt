package me.ralronex.common.config

/**
 * The items given to the tip dialog are not in an order that it can lay out.
 */
class WrongTipDialogConfigException(message: String) : RuntimeException(message)
