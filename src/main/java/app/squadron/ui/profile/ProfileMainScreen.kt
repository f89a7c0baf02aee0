/*
 * Profile hub screen with a header, bottom navigation and links to the account, owner documents
 * and vehicle list screens. On every resume it finds a profile and shows the owner's name. In demo
 * mode the profile comes from AssetDatabase alone. Otherwise it reads the first row of the local
 * "profile_list" table and also starts two background requests, whose results go on the main
 * thread to AccountConsumer and MainPhotoConsumer. Those subscriptions are held in disposables and
 * cleared on pause, so each resume starts a fresh pair.
 */
package app.squadron.ui.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.squadron.App
import app.squadron.Storage.models.ProfileData
import app.squadron.api.ApiClient
import app.squadron.api.ApiService
import app.squadron.isuzu.R
import app.squadron.profile.callbacks.AccountConsumer
import app.squadron.profile.callbacks.MainPhotoConsumer
import app.squadron.ui.BlockBottom
import app.squadron.ui.BlockHeader
import app.database.AssetDatabase
import app.database.DatabaseSaveHelper
import app.database.SettingsManager
import app.database.SharedPrefsStorage

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import unnamed.ErrorConsumer

class ProfileMainScreen : AppCompatActivity() {

    /**
     * These fields are built when the activity object is constructed, before onCreate runs.
     */
    val retrofitServices = ApiClient.getRetrofit(0, true, true).create(ApiService::class.java)
    val profileRepository = ApiClient.getMobileBankApi()
    val profileStore = SettingsManager(SharedPrefsStorage(App.getAppContext()))
    /**
     * clear() in onPause disposes the current subscriptions but keeps the container usable, so the
     * next onResume can add to it again.
     */
    val disposables = CompositeDisposable()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_main)

        val header = BlockHeader(this)
        findViewById<FrameLayout>(R.id.toolbar_container).addView(header)
        header.setHeaderText(getString(R.string.more_profile))
        header.setBackButton(false)

        val bottom = BlockBottom(this, 3)
        findViewById<FrameLayout>(R.id.bottom_nav_container).addView(bottom)

        findViewById<LinearLayout>(R.id.account_container).setOnClickListener {
            startActivity(Intent(this, ProfileAccountScreen::class.java))
        }
        findViewById<TextView>(R.id.owner_documents).setOnClickListener {
            startActivity(Intent(this, ProfileOwnerDocumentsScreen::class.java))
        }
        findViewById<TextView>(R.id.vehicle_documents).setOnClickListener {
            startActivity(Intent(this, ProfileVehiclesListScreen::class.java))
        }
    }

    override fun onResume() {
        super.onResume()

        // In offline mode the profile comes only from the local database, without network requests
        val profile: ProfileData? = if (App.demoMode) {
            val db = AssetDatabase(this)
            val loaded = db.loadProfile()
            // The asset database is closed right after the single read.
            db.close()
            loaded
        } else {
            val list = DatabaseSaveHelper(this, "profile_list")
            // Opens a readable database only if the helper does not already hold one.
            if (list.database == null) {
                list.database = list.readableDatabase
            }
            // With ascending id order and moveToFirst, only the row with the smallest id is used.
            // An empty table yields null.
            val cursor = list.database!!.rawQuery("SELECT * FROM ${list.tableName} ORDER BY id ASC", null)
            val profileFromDb = if (cursor.moveToFirst()) {
                // getColumnIndex returns -1 for a missing column, and getString then throws. The
                // catch turns that into a null profile instead of a crash.
                try {
                    ProfileData(
                            cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getString(cursor.getColumnIndex("surname")),
                            "",
                            cursor.getString(cursor.getColumnIndex("dateOfBirth")),
                            cursor.getString(cursor.getColumnIndex("email")),
                            cursor.getString(cursor.getColumnIndex("phone")))
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
            cursor.close()
            list.close()

            // Each request gets its own ErrorConsumer, with 0 for this one and 1 for the user-info
            // request.
            disposables.add(retrofitServices.getProfileData()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(AccountConsumer(this), ErrorConsumer(0, this)))

            // If USER_ID is not stored, an empty id is passed to getUserInfo unchanged.
            val ids = profileStore.storage.getString("USER_ID") ?: ""

            disposables.add(profileRepository.getUserInfo(ids)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(MainPhotoConsumer(this), ErrorConsumer(1, this)))

            // Local data is returned at once, while both requests are still pending.
            profileFromDb
        }

        profile?.let {
            showAccountName(it.name, it.surname)
        }
    }

    override fun onPause() {
        disposables.clear()
        super.onPause()
    }

    fun showAccountName(firstName: String, lastName: String) {
        // If both names are blank, the method returns and leaves the name and hint views as they
        // were.
        if (firstName.isBlank() && lastName.isBlank()) return

        // Last name comes first. For example, first "Ann" and last "Lee" give "Lee Ann". A blank
        // last name gives just "Ann". A blank first name with last "Lee" gives "Lee " with a
        // trailing space.
        val name = StringBuilder().apply {
            if (!lastName.isBlank()) {
                append("$lastName ")
            }
            append(firstName)
        }.toString()

        findViewById<TextView>(R.id.account_name).text = name
        // The hint is made visible only after a non-blank name has been written.
        findViewById<TextView>(R.id.account_hint).visibility = View.VISIBLE
    }

}
