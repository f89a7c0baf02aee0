/*
 * Stores and loads app data in per-table SQLite files; the table name passed to the constructor is
 * also the file name. onCreate builds the schema for car_list, profile_list or history_list, and
 * onUpgrade adds cabin_temperature to car_list at version 2. loadCarItems and loadCarRecords read
 * car rows into CarListItem or InsuranceItem, using the same name fallbacks and the same
 * App.appType filter. saveProfile replaces the profile table's contents with one row. All methods
 * share the lazily opened database field, and close releases it.
 */
package app.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import app.crypto.StringUtils
import app.squadron.App
import app.squadron.Storage.models.ProfileData
import app.squadron.dialogs.CarListEntry
import app.squadron.dialogs.CarTypes
import app.squadron.handlers.InsuranceItem
import app.squadron.isuzu.R
import app.squadron.ui.CarListItem
import app.squadron.util.DebugLog

/**
 * Each table lives in its own database file named after the table. car_list is at version 2 so
 * that onUpgrade can add cabin_temperature, and every other table stays at version 1.
 */
class DatabaseSaveHelper(val context: Context, @JvmField val tableName: String) :
    SQLiteOpenHelper(context, tableName, null, if ("car_list" == tableName) 2 else 1) {
    /**
     * The shared handle is set by onCreate or by the first method that needs it. Later calls reuse
     * whichever handle was opened first, whether readable or writable.
     */
    @JvmField var database: SQLiteDatabase? = null

    init {
        DebugLog.logDebug("DatabaseSaveHelper $tableName", DatabaseSaveHelper::class.java)
    }

    /**
     * Reads every row into a CarListItem, deriving name and model from the nullable manufacturer
     * and model columns. Gauge values are set only when their columns are non-null.
     */
    fun loadCarItems(): ArrayList<CarListItem> {
        if (database == null) {
            database = readableDatabase
        }
        val carItems = ArrayList<CarListItem>()
        val cursor = database!!.rawQuery("SELECT * FROM $tableName", null)
        // When the query yields no rows or no columns, the empty list is returned at the end
        // without running the type filter.
        if (cursor != null && cursor.count != 0 && cursor.columnCount != 0) {
            if (cursor.moveToFirst()) {
                do {
                    val item = CarListItem()
                    item.vehicleID = cursor.getString(cursor.getColumnIndex("vehicle_id"))
                    val manuf = cursor.getString(cursor.getColumnIndex("manufacturer"))
                    var model = cursor.getString(cursor.getColumnIndex("model"))
                    // The car type is worked out from the raw column values, before the name and
                    // model fallbacks below change the model.
                    item.carType = CarTypes.getCarType(manuf, model)
                    var name: String?
                    name = if (manuf == null) {
                        model
                    } else if (model == null) {
                        manuf
                    } else {
                        "$manuf $model"
                    }
                    // An empty model borrows the name, so "Acme" alone yields model "Acme". When
                    // both parts are null, the model falls back to the localized vehicle string
                    // and carName stays null.
                    if (StringUtils.isNullOrEmpty(model)) {
                        if (StringUtils.isNullOrEmpty(name)) {
                            model = context.getString(R.string.vehicle)
                        } else {
                            model = name
                        }
                    }
                    item.carModel = model
                    item.carName = name
                    item.carNumber =
                        AssetReader.formatPlateNumber(cursor.getString(cursor.getColumnIndex("plate_number")))
                    item.isOnline = cursor.getInt(cursor.getColumnIndex("online")) == 1
                    item.isOnRoute = cursor.getInt(cursor.getColumnIndex("route")) == 1
                    item.vehicleVIN = cursor.getString(cursor.getColumnIndex("vin"))
                    // Each maximum or minimum is read only when its reading is non-null, so a null
                    // voltage leaves all three voltage fields at their defaults.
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
                        index = cursor.getColumnIndex("temperature_max")
                        if (!cursor.isNull(index)) {
                            item.maxValueTemperature = cursor.getInt(index)
                        }
                    }
                    // cabin_temperature is read separately from temperature. The column exists
                    // only in tables created fresh by onCreate or upgraded to version 2.
                    index = cursor.getColumnIndex("cabin_temperature")
                    if (!cursor.isNull(index)) {
                        item.cabinTemperature = cursor.getDouble(index)
                    }
                    carItems.add(item)
                } while (cursor.moveToNext())
            }
            cursor.close()
            // The filter uses the same mapping from App.appType ordinal to car type as
            // AssetDatabase.loadCarList: ordinals 0, 1, 3 and 4 select UAZ, ISUZU, Mazda and PSA
            // types, and any other ordinal keeps every car.
            val region = App.appType
            // keep only the cars matching the configured car type
            return ArrayList(carItems.filter {
                it as CarListEntry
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
        return carItems
    }

    /**
     * Builds InsuranceItem entries from the car rows using the same name and model fallbacks as
     * loadCarItems. The label is the model, zoneName is the vehicle_id and title is the formatted
     * plate.
     */
    fun loadCarRecords(): ArrayList<InsuranceItem> {
        if (database == null) {
            database = readableDatabase
        }
        val carItems = ArrayList<InsuranceItem>()
        val selectQuery = "SELECT  * FROM $tableName"
        val cursor = database!!.rawQuery(selectQuery, null)
        if (cursor != null && cursor.count != 0 && cursor.columnCount != 0) {
            if (cursor.moveToFirst()) {
                do {
                    val manuf = cursor.getString(cursor.getColumnIndex("manufacturer"))
                    var model = cursor.getString(cursor.getColumnIndex("model"))
                    val carType = CarTypes.getCarType(manuf, model)
                    var name: String?
                    name = if (manuf == null) {
                        model
                    } else if (model == null) {
                        manuf
                    } else {
                        "$manuf $model"
                    }
                    // The item is created with the joined name, which may be null, and 0, before
                    // the model fallback is applied.
                    val info = InsuranceItem(name, 0)
                    if (StringUtils.isNullOrEmpty(model)) {
                        if (StringUtils.isNullOrEmpty(name)) {
                            model = context.getString(R.string.vehicle)
                        } else {
                            model = name
                        }
                    }
                    info.label = model
                    info.zoneName = cursor.getString(cursor.getColumnIndex("vehicle_id"))
                    info.title = AssetReader.formatPlateNumber(cursor.getString(cursor.getColumnIndex("plate_number")))
                    info.carType = carType
                    carItems.add(info)
                } while (cursor.moveToNext())
            }
            cursor.close()
            val region = App.appType
            // keep only the cars matching the configured car type
            return ArrayList(carItems.filter {
                it as CarListEntry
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
        return carItems

    }

    /**
     * Copies the five profile fields into ContentValues, then clears the table and inserts them.
     * As a result, the table holds at most the latest profile row.
     */
    fun saveProfile(profile: ProfileData) {
        if (database == null) {
            database = writableDatabase
        }
        val values = ContentValues()
        try {
            with(profile) {
                values.put("name", this.name)
                values.put("surname", this.surname)
                values.put("dateOfBirth", this.birthday)
                values.put("email", this.email)
                values.put("phone", this.phone)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        DebugLog.logDebug("updateProfile $values", DatabaseSaveHelper::class.java)
        try {
            // Clearing before the insert is what keeps only one row. If the insert then throws,
            // the exception is printed and the table is left empty.
            clearTable()
            database!!.insert(tableName, null, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * super.close closes the helper's own database, and the cached handle is also closed if it is
     * still open.
     */
    override fun close() {
        super.close()
        if (database != null && database!!.isOpen) {
            database!!.close()
        }
    }

    /**
     * Deletes all rows but keeps the table and its schema. This opens a writable handle if none is
     * cached.
     */
    fun clearTable() {
        if (database == null) {
            database = writableDatabase
        }
        database!!.execSQL("DELETE FROM $tableName")
    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet. The handle is
     * cached so that later calls reuse it. A table name outside the three cases below creates no
     * table.
     */
    override fun onCreate(db: SQLiteDatabase) {
        DebugLog.logDebug("onCreate SQLiteDatabase $tableName", DatabaseSaveHelper::class.java)
        database = db
        when (tableName) {
            "car_list" -> {
                // online and route are NOT NULL integers, which the loaders treat as true only
                // when they equal 1. vehicle_id is the primary key.
                val CREATE_TABLE = "CREATE TABLE " + tableName +
                        "(vehicle_id TEXT PRIMARY KEY NOT NULL, " +
                        "manufacturer TEXT, " +
                        "model TEXT, " +
                        "plate_number TEXT, " +
                        "online INTEGER NOT NULL, " +
                        "route INTEGER NOT NULL, " +
                        "litres REAL, " +
                        "litres_max INTEGER, " +
                        "voltage REAL, " +
                        "voltage_min INTEGER, " +
                        "voltage_max INTEGER, " +
                        "temperature REAL, " +
                        "cabin_temperature REAL, " +
                        "temperature_max INTEGER, " +
                        "vin TEXT, " +
                        "odometer INTEGER)"
                db.execSQL(CREATE_TABLE)
            }
            "profile_list" -> {
                // id is assigned by SQLite, so saveProfile does not set it.
                val CREATE_TABLE = "CREATE TABLE " + tableName + "(" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "name TEXT, " +
                        "surname TEXT, " +
                        "dateOfBirth TEXT, " +
                        "email TEXT, " +
                        "phone TEXT)"

                db.execSQL(CREATE_TABLE)
            }
            "history_list" -> {
                DebugLog.logDebug("DATABASE_HISTORY ", DatabaseSaveHelper::class.java)
                // state_id is the text key for each history entry, and state_type must be present.
                val CREATE_TABLE = "CREATE TABLE " + tableName +
                        "(state_id TEXT PRIMARY KEY NOT NULL UNIQUE, " +
                        "state_type INTEGER NOT NULL, " +
                        "start_datetime TEXT, " +
                        "end_datetime TEXT, " +
                        "start_address TEXT, " +
                        "end_address TEXT, " +
                        "number_speed_violations INTEGER, " +
                        "distance INTEGER, " +
                        "average_speed INTEGER)"
                db.execSQL(CREATE_TABLE)
            }
        }
    }

    /**
     * Only the upgrade to version 2 for car_list does anything. It adds the cabin_temperature
     * column that loadCarItems reads, and every other table and version passes through unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (newVersion == 2 && "car_list" == tableName) {
            db.execSQL("ALTER TABLE $tableName ADD COLUMN `cabin_temperature` REAL")
        }
    }

}
