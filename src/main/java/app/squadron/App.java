/*
 * Application subclass whose onCreate stores the application context statically and sets up debug
 * logging, an event-bus subscriber, Mapbox and Firebase. It then picks the app type from boolean
 * resources. The public static fields hold process-wide vehicle and session values that other code
 * reads and writes directly.
 */
package app.squadron;

import android.app.Application;
import android.content.Context;

import app.squadron.util.DebugLog;
import app.squadron.api.AppEventSubscriber;
import app.squadron.dialogs.CarTypes.CarType;
import app.squadron.isuzu.R;

import com.google.firebase.FirebaseApp;
import com.mapbox.mapboxsdk.Mapbox;

public class App extends Application {

    public static Context context;
    public static String deviceToken = null;
    public static String vehicleId = null;

    public static String carName = null, carModel = null;

    public static CarType appType = CarType.OTHER;
    public static CarType carType = appType;

    public static String carPlate = null, carVin = null, note="";

    public static long startTime = 0;

    public static Context getAppContext(){
        DebugLog.logDebug("getAppContext: " + context , App.class);
        return context;
    }

    public static boolean demoMode = false;
    public static boolean auditActive = false;

    public static boolean isBelarus(){
        // True only when the default locale's country code is exactly BY. It needs onCreate to
        // have set context first, since it reads through getAppContext.
        return getAppContext().getResources().getConfiguration().locale.getCountry().equals("BY");
    }

    @Override
    public void onCreate(){
        super.onCreate();

        // This field is stored before anything else, because getAppContext and isBelarus read it.
        context = getApplicationContext();
        // The testMode boolean resource switches debug logging on or off for the whole process.
        DebugLog.debugEnabled = getResources().getBoolean(R.bool.testMode);
        AppEventSubscriber subscriber = new AppEventSubscriber();
        org.greenrobot.eventbus.EventBus.getDefault().register(subscriber);

        Mapbox.getInstance(context, "YOUR_MAPBOX_ACCESS_TOKEN");

        FirebaseApp.initializeApp(context);

        // The first flag that is set decides the app type, checked in the order UAZ, ISUZU, Mazda,
        // PSA. carType still holds OTHER because it was assigned during class
        // initialization.
        appType = getResources().getBoolean(R.bool.needUAZ)? CarType.UAZ
                : getResources().getBoolean(R.bool.needISUZU)? CarType.ISUZU
                : getResources().getBoolean(R.bool.needMazda)? CarType.MAZDA
                : getResources().getBoolean(R.bool.needPSA)? CarType.PSA
                : CarType.OTHER;
    }
}
