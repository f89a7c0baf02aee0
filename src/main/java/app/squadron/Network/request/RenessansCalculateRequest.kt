/*
 * Holds the owner, car, driver and usage-period data for a calculation request and turns it into
 * two forms. toMap builds flat bracket-keyed form fields, while writeToParcel and
 * CREATOR.createFromParcel carry the whole object through an Android Parcel. The Parcel form keeps
 * every constructor property, including city and usageMonths, which toMap never sends. Drivers are
 * parcelled by RenessansCalculateDriver but flattened inline for the map, so a new field has to be
 * added to toMap, writeToParcel and createFromParcel together.
 */
package app.squadron.Network.request

import android.os.Parcel
import android.os.Parcelable

/**
 * Every property is non-null, and createFromParcel depends on that by asserting each string it
 * reads with !!.
 */
data class RenessansCalculateRequest(
    val key: String,
    val dateStart: String,
    val limitDrivers: Boolean,
    val withTrailer: Boolean,
    val codeKladr: String,
    val city: String,
    val ownerName: String,
    val ownerLastName: String,
    val ownerMiddleName: String,
    val ownerBirthday: String,
    val ownerDocumentDate: String,
    val ownerDocumentIssuedBy: String,
    val ownerDocumentNumber: String,
    val ownerDocumentSeries: String,
    val carYear: String,
    val carMark: String,
    val carModel: String,
    val carMarkAndModel: String,
    val carCategory: String,
    val carPower: String,
    val carRegistrationNumber: String,
    val carVin: String,
    val usageMonths: Int,
    val usageDateStart: String,
    val usageDateEnd: String,
    val drivers: List<RenessansCalculateDriver>
) : Parcelable {
    // Flattens the request into bracket-notation form fields, one block per driver.
    fun toMap(): Map<String, Any> {
        // mutableMapOf returns a LinkedHashMap, so the fields come out in the order they are
        // inserted here, starting with key.
        val map = mutableMapOf<String, Any>("key" to key)
        map["dateStart"] = dateStart
        // period is always the fixed value 12, whatever usageMonths holds.
        map["period"] = 12
        // Booleans are sent as 1 or 0, so a limitDrivers of true becomes 1.
        map["limitDrivers"] = if (limitDrivers) 1 else 0
        map["trailer"] = if (withTrailer) 1 else 0
        // isJuridical is always 0, and city is never put into the map.
        map["isJuridical"] = 0
        map["codeKladr"] = codeKladr
        map["owner[name]"] = ownerName
        map["owner[lastname]"] = ownerLastName
        map["owner[middlename]"] = ownerMiddleName
        map["owner[birthday]"] = ownerBirthday
        map["owner[document][dateIssue]"] = ownerDocumentDate
        map["owner[document][issued]"] = ownerDocumentIssuedBy
        map["owner[document][number]"] = ownerDocumentNumber
        map["owner[document][series]"] = ownerDocumentSeries
        map["car[year]"] = carYear
        // carMark and carModel each go out under two keys: car[make] and car[MarkString], then
        // car[model] and car[ModelString].
        map["car[make]"] = carMark
        map["car[model]"] = carModel
        map["car[MarkString]"] = carMark
        map["car[ModelString]"] = carModel
        map["car[MarkAndModelString]"] = carMarkAndModel
        map["car[category]"] = carCategory
        map["car[power]"] = carPower
        map["car[documents][registrationNumber]"] = carRegistrationNumber
        map["car[documents][vin]"] = carVin
        // Only one usage period is sent, at index 0.
        map["usagePeriod[0][dateStart]"] = usageDateStart
        map["usagePeriod[0][dateEnd]"] = usageDateEnd
        // The index from forEachIndexed numbers each block, so two drivers give drivers[0][name]…
        // and then drivers[1][name]…; an empty list adds no driver keys at all.
        drivers.forEachIndexed { index, driver ->
            map["drivers[$index][name]"] = driver.name
            map["drivers[$index][lastname]"] = driver.lastName
            map["drivers[$index][middlename]"] = driver.middleName
            map["drivers[$index][birthday]"] = driver.birthday
            // The nullable license fields fall back to empty strings because the map's value type
            // Any is non-null.
            map["drivers[$index][license][dateBeginDrive]"] = driver.driveBeginDate ?: ""
            map["drivers[$index][license][dateIssue]"] = driver.driveLicenseDate ?: ""
            map["drivers[$index][license][number]"] = driver.driveLicenseNumber ?: ""
            map["drivers[$index][license][series]"] = driver.driveLicenseSeries ?: ""
        }
        return map
    }

    /**
     * 0 means the parcelled form contains no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * The write order is the contract with createFromParcel, and reordering either side shifts
     * every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(key)
        writeString(dateStart)
        // Booleans are written as ints and read back with != 0.
        writeInt(if (limitDrivers) 1 else 0)
        writeInt(if (withTrailer) 1 else 0)
        writeString(codeKladr)
        writeString(city)
        writeString(ownerName)
        writeString(ownerLastName)
        writeString(ownerMiddleName)
        writeString(ownerBirthday)
        writeString(ownerDocumentDate)
        writeString(ownerDocumentIssuedBy)
        writeString(ownerDocumentNumber)
        writeString(ownerDocumentSeries)
        writeString(carYear)
        writeString(carMark)
        writeString(carModel)
        writeString(carMarkAndModel)
        writeString(carCategory)
        writeString(carPower)
        writeString(carRegistrationNumber)
        writeString(carVin)
        writeInt(usageMonths)
        writeString(usageDateStart)
        writeString(usageDateEnd)
        // The count comes before the driver records so the reader knows how many times to repeat
        // the driver decode.
        writeInt(drivers.size)
        // Each driver writes its fields straight into the same parcel with flags 0.
        drivers.forEach { it.writeToParcel(this, 0) }
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android's Parcel looks up
     * when it recreates this type.
     */
    companion object CREATOR : Parcelable.Creator<RenessansCalculateRequest> {
        override fun createFromParcel(parcel: Parcel): RenessansCalculateRequest = with(parcel) {
            // !! throws NullPointerException if a null string is read, which happens when the
            // parcel was not written by writeToParcel or is out of step with it.
            val key = readString()!!
            val dateStart = readString()!!
            val limitDrivers = readInt() != 0
            val withTrailer = readInt() != 0
            val codeKladr = readString()!!
            val city = readString()!!
            val ownerName = readString()!!
            val ownerLastName = readString()!!
            val ownerMiddleName = readString()!!
            val ownerBirthday = readString()!!
            val ownerDocumentDate = readString()!!
            val ownerDocumentIssuedBy = readString()!!
            val ownerDocumentNumber = readString()!!
            val ownerDocumentSeries = readString()!!
            val carYear = readString()!!
            val carMark = readString()!!
            val carModel = readString()!!
            val carMarkAndModel = readString()!!
            val carCategory = readString()!!
            val carPower = readString()!!
            val carRegistrationNumber = readString()!!
            val carVin = readString()!!
            val usageMonths = readInt()
            val usageDateStart = readString()!!
            val usageDateEnd = readString()!!
            // A driversSize of 0 leaves drivers empty.
            val driversSize = readInt()
            val drivers = mutableListOf<RenessansCalculateDriver>()
            repeat(driversSize) {
                // Each call has to consume exactly one driver's record so the next iteration
                // starts at the following one.
                val driver = RenessansCalculateDriver.CREATOR.createFromParcel(this)
                drivers.add(driver)
            }
            RenessansCalculateRequest(
                key = key,
                dateStart = dateStart,
                limitDrivers = limitDrivers,
                withTrailer = withTrailer,
                codeKladr = codeKladr,
                city = city,
                ownerName = ownerName,
                ownerLastName = ownerLastName,
                ownerMiddleName = ownerMiddleName,
                ownerBirthday = ownerBirthday,
                ownerDocumentDate = ownerDocumentDate,
                ownerDocumentIssuedBy = ownerDocumentIssuedBy,
                ownerDocumentNumber = ownerDocumentNumber,
                ownerDocumentSeries = ownerDocumentSeries,
                carYear = carYear,
                carMark = carMark,
                carModel = carModel,
                carMarkAndModel = carMarkAndModel,
                carCategory = carCategory,
                carPower = carPower,
                carRegistrationNumber = carRegistrationNumber,
                carVin = carVin,
                usageMonths = usageMonths,
                usageDateStart = usageDateStart,
                usageDateEnd = usageDateEnd,
                drivers = drivers
            )
        }

        /**
         * The array starts filled with nulls, and Parcel fills it in when it reads typed
         * Parcelable arrays.
         */
        override fun newArray(size: Int): Array<RenessansCalculateRequest?> = arrayOfNulls(size)
    }
}
