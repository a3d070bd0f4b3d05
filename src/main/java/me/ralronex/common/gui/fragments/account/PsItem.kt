/*
 * Wraps one PaySystemDto as an adapter item, and data-class equality follows the wrapped DTO.
 */
package me.ralronex.common.gui.fragments.account

import me.ralronex.common.network.models.profile.PaySystemDto

data class PsItem(
    val paySystem: PaySystemDto,
) : PaySystemAdapterItem()
