package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

/**
 * Поле ответа acquirings хранится в модели как payTypes.
 */
data class RenessansGetPaymentTypesData (
    val bill: List<RenessansGetPaymentTypesPayment>,
    val payment: List<RenessansGetPaymentTypesPayment>,
    @SerializedName(value = "acquirings")
    val payTypes: List<RenessansPaymentType>
)
