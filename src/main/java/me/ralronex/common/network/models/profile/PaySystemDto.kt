/*
 * Describes a payout method and makes it Parcelable by writing the whole object as one Gson JSON
 * string and parsing that string back, so nested meta travels without field-by-field parcel code.
 * Each write and each read builds a new Gson instance.
 */
package me.ralronex.common.network.models.profile

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson

/**
 * A way to receive payouts, as the server offers it. Parcelled as its JSON.
 */
data class PaySystemDto(
    val id: Long = -1,
    val title: String? = null,
    val minPaymentSumInCurrency: Double? = null,
    val gameNameRequired: Boolean = false,
    val secretCardEnabled: Boolean? = null,
    val meta: PaySystemMetaDto? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PaySystemDto> {
        override fun createFromParcel(parcel: Parcel): PaySystemDto = Gson().fromJson(parcel.readString(), PaySystemDto::class.java)

        override fun newArray(size: Int) = arrayOfNulls<PaySystemDto>(size)
    }
}
