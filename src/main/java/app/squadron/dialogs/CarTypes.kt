/*
 * Maps free-text car brand, model and name strings, lowercased in the default locale, onto the
 * CarType enum and the per-brand sub-model enums, then picks a map marker drawable for a car.
 * getCarIcon first switches on CarType and, for UAZ, Mazda and PSA, refines the choice by the
 * model string through getUazBody, getMazdaModel or getPsaModel. Unmatched or null input falls
 * back to OTHER or to each brand's default sub-model.
 */
package app.squadron.dialogs

import app.squadron.dialogs.CarTypes.CarType.*
import app.squadron.dialogs.CarTypes.MazdaModel.*
import app.squadron.dialogs.CarTypes.PsaModel.*
import app.squadron.isuzu.R
import com.google.android.libraries.maps.model.BitmapDescriptor
import com.google.android.libraries.maps.model.BitmapDescriptorFactory
import java.util.Locale

object CarTypes {

    /**
     * Matches the whole lowercased brand exactly, in Latin or Cyrillic spelling. Ford counts as
     * FORD_TRANSIT only when the model is exactly transit, so ("Ford", "Focus") gives OTHER; a
     * null brand also gives OTHER.
     */
    fun getCarType(brand: String?, model: String?): CarType =
            when (brand?.toLowerCase(Locale.getDefault())) {
                "uaz", "уаз" -> UAZ
                "isuzu" -> ISUZU
                "ford", "форд" -> if (model?.toLowerCase(Locale.getDefault()) == "transit" || model?.toLowerCase(Locale.getDefault()) == "транзит") FORD_TRANSIT else OTHER
                "mazda" -> MAZDA
                "peugeot", "opel" -> PSA
                else -> OTHER
            }

    /**
     * Substring tests run top to bottom and the first hit wins. For example, "Mazda Transit" gives
     * FORD_TRANSIT, and "Opel pickup" gives PSA before the UAZ keywords are reached.
     */
    fun getCarTypeFromName(name: String?): CarType {
        // A null name becomes the empty string, which contains none of the keywords and so yields
        // OTHER.
        val _name = name?.toLowerCase(Locale.getDefault()) ?: ""
        return when {
            _name.contains("transit") || _name.contains("транзит") -> FORD_TRANSIT
            _name.contains("elf") -> ISUZU
            _name.contains("mazda") -> MAZDA
            _name.contains("peugeot") || _name.contains("opel") -> PSA
            _name.contains("patriot") || _name.contains("патриот")
                    || _name.contains("пикап") || _name.contains("pickup")
                    || _name.contains("профи") || _name.contains("profi")
                    || _name.contains("сгр") || _name.contains("sgr")
                    || _name.contains("старый грузовой ряд") -> UAZ
            else -> OTHER
        }
    }

    /**
     * Matches the lowercased model exactly, so null or any unlisted text, even a listed name with
     * extra words, falls back to PATRIOT.
     */
    fun getUazBody(model: String?) =
            when (model?.toLowerCase(Locale.getDefault())) {
                "uaz pickup", "pickup",
                "uaz пикап", "пикап" -> UazBody.PICKUP
                "uaz profi", "uaz профи", "profi", "профи" -> UazBody.PROFI
                "хантер", "uaz хантер", "uaz hunter", "hunter" -> UazBody.HUNTER
                "сгр", "uaz sgr", "uaz сгр", "старый грузовой ряд", "sgr" -> UazBody.SGR
                else -> UazBody.PATRIOT
            }

    /**
     * Although the parameter is named brand, getCarIcon passes the car model here. Only an exact
     * "combo" selects OPEL_COMBO; everything else, including null, is PEUGEOT_PARTNER.
     */
    fun getPsaModel(brand: String?) =
            when (brand?.toLowerCase(Locale.getDefault())) {
                "combo" -> OPEL_COMBO
                else -> PEUGEOT_PARTNER
            }

    /**
     * Also receives the model from getCarIcon. Only an exact "cx5" or "cx9" matches, so "CX-5" or
     * null ends up as M6.
     */
    fun getMazdaModel(brand: String?) =
            when (brand?.toLowerCase(Locale.getDefault())) {
                "cx5" -> CX5
                "cx9" -> CX9
                else -> M6
            }

    @JvmStatic
    fun getCarIcon(carType: CarType, carModel: String?): BitmapDescriptor {
        // This when is an expression over enums, so it must be exhaustive; adding a constant to
        // CarType or to a sub-model enum requires a new branch here.
        val carIconId = when (carType) {
            CarType.ISUZU -> R.drawable.map_icon_isuzu
            CarType.UAZ -> {
                when (getUazBody(carModel)) {
                    UazBody.PATRIOT -> R.drawable.map_icon_uaz_patriot
                    UazBody.PICKUP -> R.drawable.map_icon_uaz_pickup
                    UazBody.PROFI -> R.drawable.map_icon_uaz_profi
                    UazBody.HUNTER -> R.drawable.map_icon_uaz_hunter
                    UazBody.SGR -> R.drawable.map_icon_uaz_sgr
                }
            }
            CarType.FORD_TRANSIT -> R.drawable.map_icon_ford
            CarType.MAZDA -> {
                when (getMazdaModel(carModel)) {
                    MazdaModel.CX5 -> R.drawable.map_icon_mazda_cx5
                    MazdaModel.CX9 -> R.drawable.map_icon_mazda_cx9
                    MazdaModel.M6 -> R.drawable.map_icon_mazda_m6
                }
            }
            CarType.PSA -> {
                when (getPsaModel(carModel)) {
                    PEUGEOT_PARTNER -> R.drawable.map_icon_partner
                    OPEL_COMBO -> R.drawable.map_icon_combo
                }
            }
            CarType.OTHER -> R.drawable.map_icon_noname
        }

        return BitmapDescriptorFactory.fromResource(carIconId)
    }

    enum class UazBody {
        PATRIOT,
        PICKUP,
        PROFI,
        HUNTER,
        SGR
    }

    enum class MazdaModel {
        CX5,
        CX9,
        M6
    }

    enum class PsaModel {
        PEUGEOT_PARTNER,
        OPEL_COMBO
    }

    enum class CarType {
        UAZ,
        ISUZU,
        FORD_TRANSIT,
        MAZDA,
        PSA,
        OTHER;

        fun isFordTransit() = this == FORD_TRANSIT
        fun isMazda() = this == MAZDA
        fun isPsa() = this == PSA
        fun isUaz() = this == UAZ
    }
}
