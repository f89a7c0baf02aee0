/*
 * An immutable, Serializable record of account, owner, insurer, car and diagnostic fields,
 * flattened by toMap into one map whose keys use bracket notation such as
 * "owner[addressFact][zip]" to encode nesting. Address fields come in matching juridical and fact
 * groups for both owner and insurer. Callers build the object once and can call toMap any number
 * of times. Each call returns a new map, and the only choice it makes per call is the checkSegment
 * flag.
 */
package app.squadron.Network.request

import java.io.Serializable

/**
 * Every property is a non-null String except carIsNew, a Boolean, and carStsDocType, an Int. All
 * of the car document fields are always required, even though toMap sends only one of the two
 * document groups.
 */
data class RenessansCreateRequest(
    val key: String,
    val calculationId: String,
    val email: String,
    val password: String,
    val ownerRegCountry: String,
    val ownerRegZip: String,
    val ownerRegCity: String,
    val ownerRegSettlement: String,
    val ownerRegStreet: String,
    val ownerRegHome: String,
    val ownerRegFlat: String,
    val ownerRegRegion: String,
    val ownerRegCodeKladr: String,
    val ownerFactCountry: String,
    val ownerFactZip: String,
    val ownerFactCity: String,
    val ownerFactSettlement: String,
    val ownerFactStreet: String,
    val ownerFactHome: String,
    val ownerFactFlat: String,
    val ownerFactRegion: String,
    val ownerFactCodeKladr: String,
    val ownerEmail: String,
    val ownerPhone: String,
    val insurerName: String,
    val insurerLastName: String,
    val insurerMiddleName: String,
    val insurerBirthday: String,
    val insurerDocumentDate: String,
    val insurerDocumentIssuedBy: String,
    val insurerDocumentNumber: String,
    val insurerDocumentSeries: String,
    val insurerRegCountry: String,
    val insurerRegZip: String,
    val insurerRegCity: String,
    val insurerRegSettlement: String,
    val insurerRegStreet: String,
    val insurerRegHome: String,
    val insurerRegFlat: String,
    val insurerRegRegion: String,
    val insurerRegCodeKladr: String,
    val insurerFactCountry: String,
    val insurerFactZip: String,
    val insurerFactCity: String,
    val insurerFactSettlement: String,
    val insurerFactStreet: String,
    val insurerFactHome: String,
    val insurerFactFlat: String,
    val insurerFactRegion: String,
    val insurerFactCodeKladr: String,
    val insurerEmail: String,
    val insurerPhone: String,
    val carYear: String,
    val carIsNew: Boolean,
    val carMarkAndModel: String,
    val carPtsSeries: String,
    val carPtsNumber: String,
    val carPtsDate: String,
    val carStsSeries: String,
    val carStsNumber: String,
    val carStsDate: String,
    val carStsDocType: Int,
    val diagnosticsNumber: String,
    val diagnosticsValidDate: String
): Serializable{

    // Builds the map by pairing each property with a fixed key, writing the Booleans as 1 or 0 and
    // adding a constant "isInsurerJuridical" of 0. It then adds either the PTS group of three
    // entries or the STS group of four entries. That gives 62 entries when PTS is used and 63 when
    // STS is used. For example, checkSegment = false with carPtsNumber = "12345" yields
    // "CheckSegment" to 0 and the three car[pts] keys, and no car[sts] key at all.
    fun toMap(checkSegment: Boolean): Map<String, Any?> {
        // mutableMapOf is needed so the document branch below can add entries afterwards. Its
        // LinkedHashMap keeps keys in insertion order. The key strings are literal and are the
        // names the receiver sees, so editing one changes the request itself, not just this class.
        val map = mutableMapOf<String, Any?>(
            "key" to key,
            "calculationId" to calculationId,
            "cabinet[email]" to email,
            "cabinet[password]" to password,
            "owner[addressJuridical][country]" to ownerRegCountry,
            "owner[addressJuridical][zip]" to ownerRegZip,
            "owner[addressJuridical][city]" to ownerRegCity,
            "owner[addressJuridical][settlement]" to ownerRegSettlement,
            "owner[addressJuridical][street]" to ownerRegStreet,
            "owner[addressJuridical][home]" to ownerRegHome,
            "owner[addressJuridical][flat]" to ownerRegFlat,
            "owner[addressJuridical][region]" to ownerRegRegion,
            "owner[addressJuridical][kladr]" to ownerRegCodeKladr,
            "owner[addressFact][country]" to ownerFactCountry,
            "owner[addressFact][zip]" to ownerFactZip,
            "owner[addressFact][city]" to ownerFactCity,
            "owner[addressFact][settlement]" to ownerFactSettlement,
            "owner[addressFact][street]" to ownerFactStreet,
            "owner[addressFact][home]" to ownerFactHome,
            "owner[addressFact][flat]" to ownerFactFlat,
            "owner[addressFact][region]" to ownerFactRegion,
            "owner[addressFact][kladr]" to ownerFactCodeKladr,
            "owner[email]" to ownerEmail,
            "owner[phone]" to ownerPhone,
            "isInsurerJuridical" to 0,
            "insurer[name]" to insurerName,
            "insurer[lastname]" to insurerLastName,
            "insurer[middlename]" to insurerMiddleName,
            "insurer[birthday]" to insurerBirthday,
            "insurer[document][dateIssue]" to insurerDocumentDate,
            "insurer[document][issued]" to insurerDocumentIssuedBy,
            "insurer[document][number]" to insurerDocumentNumber,
            "insurer[document][series]" to insurerDocumentSeries,
            "insurer[addressJuridical][country]" to insurerRegCountry,
            "insurer[addressJuridical][zip]" to insurerRegZip,
            "insurer[addressJuridical][city]" to insurerRegCity,
            "insurer[addressJuridical][settlement]" to insurerRegSettlement,
            "insurer[addressJuridical][street]" to insurerRegStreet,
            "insurer[addressJuridical][home]" to insurerRegHome,
            "insurer[addressJuridical][flat]" to insurerRegFlat,
            "insurer[addressJuridical][region]" to insurerRegRegion,
            "insurer[addressJuridical][kladr]" to insurerRegCodeKladr,
            "insurer[addressFact][country]" to insurerFactCountry,
            "insurer[addressFact][zip]" to insurerFactZip,
            "insurer[addressFact][city]" to insurerFactCity,
            "insurer[addressFact][settlement]" to insurerFactSettlement,
            "insurer[addressFact][street]" to insurerFactStreet,
            "insurer[addressFact][home]" to insurerFactHome,
            "insurer[addressFact][flat]" to insurerFactFlat,
            "insurer[addressFact][region]" to insurerFactRegion,
            "insurer[addressFact][kladr]" to insurerFactCodeKladr,
            "insurer[email]" to insurerEmail,
            "insurer[phone]" to insurerPhone,
            "car[year]" to carYear,
            "car[isNew]" to if (carIsNew) 1 else 0,
            "car[MarkAndModelString]" to carMarkAndModel,
            "diagnostic[number]" to diagnosticsNumber,
            "diagnostic[validDate]" to diagnosticsValidDate,
            "CheckSegment" to if (checkSegment) 1 else 0,
        )
        // A filled-in PTS number takes precedence; otherwise the STS document is sent
        if (carPtsNumber.isNotBlank()) {
            // isNotBlank treats a number made only of whitespace as missing, so a PTS number of "
            // " falls through to the STS branch. Once the number is present, the series and date
            // are sent as they are, even when blank.
            map["car[pts][serie]"] = carPtsSeries
            map["car[pts][number]"] = carPtsNumber
            map["car[pts][dateIssue]"] = carPtsDate
        } else {
            // In this branch the PTS series and date are dropped without notice. Only the STS
            // group carries a docType entry.
            map["car[sts][serie]"] = carStsSeries
            map["car[sts][number]"] = carStsNumber
            map["car[sts][dateIssue]"] = carStsDate
            // docType is passed as the raw Int with no conversion, unlike carIsNew and
            // checkSegment, which are turned into 1 or 0.
            map["car[sts][docType]"] = carStsDocType
        }
        // The mutable map is returned as a read-only Map, and every value in it is non-null.
        // Because each call builds a new map, a caller that casts the result and changes it does
        // not affect this object or later calls.
        return map
    }

}
