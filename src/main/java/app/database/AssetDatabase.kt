/*
 * Reads a car list and a user profile from a database that ships inside the app's assets and is
 * opened through SQLiteAssetHelper. loadCarList turns each car_list row into a CarListItem and
 * fills in some fixed or derived values. It then keeps only the cars whose type matches
 * App.appType. loadProfile returns the first profile_list row as a ProfileData. Both methods open
 * their own database handle and close it before returning, so calls are independent of each other.
 */
package app.database

import android.content.Context
import android.database.sqlite.SQLiteQueryBuilder

import app.squadron.App
import app.squadron.Storage.models.ProfileData
import app.squadron.dialogs.CarListEntry
import app.squadron.dialogs.CarTypes
import app.squadron.ui.CarListItem

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The database file name is fixed as demoDB.db, and the version constant decides when the asset
 * copy is refreshed.
 */
class AssetDatabase(context: Context) :
    SQLiteAssetHelper(context, "demoDB.db", null, DATABASE_VERSION) {
    init {
        // With forced upgrade on, a DATABASE_VERSION higher than the installed copy makes the
        // helper replace the local file with the asset instead of running upgrade scripts. Changes
        // made to the device copy are therefore lost on a version bump.
        setForcedUpgrade()
    }

    /**
     * Walks every row in vehicle_id order, skips rows whose model is CX9, and fills optional gauge
     * readings only where the columns are non-null. The result is then filtered by the configured
     * car type.
     */
    fun loadCarList(): ArrayList<CarListItem> {
        val carList = ArrayList<CarListItem>()
        val db = writableDatabase
        val cursor = db.rawQuery("SELECT * FROM car_list ORDER BY vehicle_id ASC", null)
        if (cursor.moveToFirst()) {
            do {
                val item = CarListItem()
                item.vehicleID = cursor.getString(cursor.getColumnIndex("vehicle_id"))
                // Model and manufacturer must be non-null in every row, since trim is called on
                // them directly. Trimming drops spaces and control characters, so manufacturer
                // "Acme " and model " X1" give carName "Acme X1".
                val model = cursor.getString(cursor.getColumnIndex("model")).trim { it <= ' ' }
                val name = cursor.getString(cursor.getColumnIndex("manufacturer")).trim { it <= ' ' }
                item.carModel = model
                item.carName = "$name $model"
                item.carNumber =
                    AssetReader.formatPlateNumber(cursor.getString(cursor.getColumnIndex("plate_number")))
                item.vehicleVIN = cursor.getString(cursor.getColumnIndex("vin"))
                item.isOnline = cursor.getInt(cursor.getColumnIndex("online")) == 1
                item.isOnRoute = cursor.getInt(cursor.getColumnIndex("route")) == 1
                // Inside a do-while, continue jumps to the moveToNext condition, so the loop still
                // advances past the skipped row.
                if (item.carModel == "CX9") {
                    continue
                }
                if (!item.isOnline) {
                    // An offline car gets lastDataDate set to one hour before now, formatted in
                    // UTC without a zone suffix. For example, if the current time is 12:30:00 UTC,
                    // the value is that day's date followed by T11:30:00.
                    val date = Date(System.currentTimeMillis() - 1000 * 60 * 60)
                    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                    sdf.timeZone = TimeZone.getTimeZone("UTC")
                    item.lastDataDate = sdf.format(date)
                }
                // A maximum is read only when its reading is present. A null litres leaves both
                // litres and maxValueLitres at their CarListItem defaults.
                var index = cursor.getColumnIndex("litres")
                if (!cursor.isNull(index)) {
                    item.litres = cursor.getDouble(index)
                    index = cursor.getColumnIndex("litres_max")
                    if (!cursor.isNull(index)) {
                        item.maxValueLitres = cursor.getInt(index)
                    }
                }
                index = cursor.getColumnIndex("voltage")
                if (!cursor.isNull(index)) {
                    item.voltage = cursor.getDouble(index)
                    index = cursor.getColumnIndex("voltage_min")
                    if (!cursor.isNull(index)) {
                        item.minValueVoltage = cursor.getInt(index)
                    }
                    index = cursor.getColumnIndex("voltage_max")
                    if (!cursor.isNull(index)) {
                        item.maxValueVoltage = cursor.getInt(index)
                    }
                }
                index = cursor.getColumnIndex("temperature")
                if (!cursor.isNull(index)) {
                    item.temperature = cursor.getDouble(index)
                    // This query has no separate cabin reading, so the one temperature column
                    // fills both fields.
                    item.cabinTemperature = cursor.getDouble(index)
                    index = cursor.getColumnIndex("temperature_max")
                    if (!cursor.isNull(index)) {
                        item.maxValueTemperature = cursor.getInt(index)
                    }
                }
                item.carType = CarTypes.getCarTypeFromName(item.carName)
                // Every car from this source gets the same dtcCount of 3.
                item.dtcCount = 3
                carList.add(item)
            } while (cursor.moveToNext())
        }
        // The handle is closed here, so each call reopens the database.
        cursor.close()
        db.close()
        val region = App.appType
        // keep only the cars matching the configured car type
        return ArrayList(carList.filter {
            it as CarListEntry
            // Filtering depends on the enum position of App.appType, so reordering that enum
            // changes which cars are kept; ordinal 2 and any above 4 keep all cars.
            when (region.ordinal) {
                0 -> {
                    it.carType.isUaz()
                }
                1 -> {
                    it.carType == CarTypes.CarType.ISUZU
                }
                3 -> {
                    it.carType.isMazda()
                }
                4 -> {
                    it.carType.isPsa()
                }
                else -> {
                    true
                }
            }
        })
    }

    fun loadProfile(): ProfileData? {
        var profile: ProfileData? = null
        val db = readableDatabase
        val queryBuilder = SQLiteQueryBuilder()
        queryBuilder.tables = "profile_list"
        val cursor = queryBuilder.query(db, null, null, null, null, null, null)
        if (cursor.moveToFirst()) {
            try {
                val name = cursor.getString(cursor.getColumnIndex("name"))
                val surname = cursor.getString(cursor.getColumnIndex("surname"))
                val birthday = cursor.getString(cursor.getColumnIndex("dateOfBirth"))
                val email = cursor.getString(cursor.getColumnIndex("email"))
                val phone = cursor.getString(cursor.getColumnIndex("phone"))
                profile = ProfileData(name, surname, "", birthday, email, phone)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        cursor.close()
        db.close()
        return profile
    }

    companion object {
        private const val DATABASE_VERSION = 13
    }
}
