/*
 * Static helpers that callers use without an instance. The brand switches compare App.appType with
 * a CarType and never read their Context argument, so their answer depends on App.appType alone.
 * The theme flag reads the current theme, and the debug and test flags read build and log
 * settings. Asset and image readers close their streams, and the text formatters turn user input
 * into display form. Route and point intents wrap URLs that NavigationHelper builds.
 */
package app.database;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;

import app.squadron.App;
import app.squadron.dialogs.CarTypes.CarType;
import app.squadron.dialogs.NavigationHelper;
import app.squadron.isuzu.BuildConfig;
import app.squadron.isuzu.R;
import app.squadron.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;


/**
 * Static helpers: the build's brand switches, assets, and formatting of plate and STS numbers,
 * models and prices.
 * <p>
 * The brand switches follow App.appType, the brand that the need* resource flags choose: the UAZ
 * app checks car functions in the app alone and has its own dealers pages and subscriptions; the
 * ISUZU, Mazda (brand beta) and PSA (brand gamma) apps show their logo and dealer pages, Mazda
 * with a portal site and PSA with a brand site; an app without a brand (OTHER) runs heater models
 * of trucks and finds dealers on the map. The code names no brand that goes without the dealers
 * tab, documents or support, so none does.
 */
public final class AssetReader {

    /**
     * The private constructor keeps the class a holder of static methods only.
     */
    private AssetReader() {
    }

    public static boolean isUazRegion(Context context) {
        return App.appType == CarType.UAZ;
    }

    public static boolean isIsuzu(Context context) {
        return App.appType == CarType.ISUZU;
    }

    public static boolean isBrandBeta(Context context) {
        return App.appType == CarType.MAZDA;
    }

    public static boolean isBrandGamma(Context context) {
        return App.appType == CarType.PSA;
    }

    public static boolean isTruckBrand(Context context) {
        return App.appType == CarType.OTHER;
    }

    /**
     * Makes the same test as isTruckBrand, so the two always agree.
     */
    public static boolean isHeaterModel(Context context) {
        return App.appType == CarType.OTHER;
    }

    public static boolean usesDealersScreen(Context context) {
        return App.appType == CarType.UAZ;
    }

    /**
     * For UAZ, ISUZU, Mazda or PSA exactly one of usesDealersScreen, usesCommonDealers and
     * usesSharedDealers is true, and for OTHER none of them is.
     */
    public static boolean usesSharedDealers(Context context) {
        return App.appType == CarType.MAZDA || App.appType == CarType.PSA;
    }

    public static boolean usesCommonDealers(Context context) {
        return App.appType == CarType.ISUZU;
    }

    /** Each app has a dealers screen (DealersScreen's pages or the dealers map): the menu shows its tab. */
    public static boolean isDealerTabAllowed(Context context) {
        return true;
    }

    /**
     * True for the same three brands that usesCommonDealers and usesSharedDealers pick between
     * them.
     */
    public static boolean hasAppLogo(Context context) {
        return App.appType == CarType.ISUZU || App.appType == CarType.MAZDA || App.appType == CarType.PSA;
    }

    /**
     * Tests the same brand as usesDealersScreen and isSubscriptionsEnabled, so all three always
     * agree.
     */
    public static boolean usesAppOnlyCheck(Context context) {
        return App.appType == CarType.UAZ;
    }

    public static boolean usesPortalSite(Context context) {
        return App.appType == CarType.MAZDA;
    }

    public static boolean usesBrandSite(Context context) {
        return App.appType == CarType.PSA;
    }

    public static boolean isSubscriptionsEnabled(Context context) {
        return App.appType == CarType.UAZ;
    }

    /** Every app bundles its documents (privacy policy, terms of use, app manual). */
    public static boolean isDocumentsHidden(Context context) {
        return false;
    }

    /** Every app has its support page (SupportScreen's questions follow the brand). */
    public static boolean isSupportHidden(Context context) {
        return false;
    }

    /** True when the theme's mapTheme is not the light theme. */
    public static boolean isAlternativeTheme(Context context) {
        // With resolveRefs set to true, theme references are followed, so value.data holds the
        // final integer rather than a reference.
        TypedValue value = new TypedValue();
        // A theme that does not define mapTheme makes resolveAttribute return false, so such a
        // theme counts as light. Otherwise the resolved integer is compared with the themeLight
        // integer resource.
        return context.getTheme().resolveAttribute(R.attr.mapTheme, value, true)
                && value.data != context.getResources().getInteger(R.integer.themeLight);
    }

    /** Debug builds: raw error texts, developer shortcuts. */
    public static boolean isDebugMode() {
        return BuildConfig.DEBUG;
    }

    /** The testMode resource flag (as DebugLog): test recipients and test-device analytics. */
    public static boolean isTestMode() {
        return DebugLog.debugEnabled;
    }

    /** The text of an asset, or null when it cannot be read. */
    public static String readAsset(Context context, String name) {
        // Try-with-resources closes the asset stream whether the read succeeds or throws.
        try (InputStream input = context.getAssets().open(name)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the asset in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = input.read(buffer)) > 0; ) output.write(buffer, 0, n);
            // Decodes as UTF-8 whatever the platform's default charset is.
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Any IOException, including an asset that does not exist, yields null, so callers
            // must handle null.
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap loadBitmap(Context context, Uri uri) throws IOException {
        // A uri that cannot be opened throws FileNotFoundException, which is an IOException, and
        // the stream is closed after decoding either way.
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for data it cannot decode. That null is turned into an
            // IOException, so callers have a single failure path.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            if (bitmap == null) throw new IOException("Not an image: " + uri);
            return bitmap;
        }
    }

    /** Demo telemetry: the demo car's data, from its asset. */
    public static String readDemoCarData() {
        // Uses the application context, so this works without a screen. The asset name comes from
        // a string resource, and an unreadable asset gives null through readAsset.
        Context context = App.getAppContext();
        return readAsset(context, context.getString(R.string.demo_car_data_asset));
    }

    /**
     * Upper case without spaces, with a space wherever letters and digits meet: " a123bc 77"
     * gives "A 123 BC 77". Null gives "". Formatting the result again changes nothing, so it
     * also formats text while it is typed.
     */
    public static String formatPlateNumber(String plate) {
        if (plate == null) return "";
        // All whitespace is removed before spacing, so spaces the user typed never double up with
        // the ones inserted here. Upper-casing follows the device locale.
        String compact = plate.replaceAll("\\s+", "").toUpperCase(Locale.getDefault());
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < compact.length(); i++) {
            char c = compact.charAt(i);
            // A space goes in only where a character's digit-ness differs from the one before it.
            // In "A123BC77" that puts spaces before 1, B and 7. Punctuation counts as a non-digit,
            // just as letters do.
            if (i > 0 && Character.isDigit(c) != Character.isDigit(compact.charAt(i - 1))) builder.append(' ');
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Upper case; ten characters (four of series, six of number) are grouped "12 34 567890",
     * anything else is only freed of spaces. Null gives "".
     */
    public static String formatStsNumber(String sts) {
        if (sts == null) return "";
        String compact = sts.replaceAll("\\s+", "").toUpperCase(Locale.getDefault());
        // The length is counted after spaces are removed, so "12 34 567890" is still ten
        // characters long and regroups to the same text.
        if (compact.length() != 10) return compact;
        // Example: "1234567890" gives "12" + " " + "34" + " " + "567890".
        return compact.substring(0, 2) + " " + compact.substring(2, 4) + " " + compact.substring(4);
    }

    /** Trimmed, with single spaces between words; null stays null. */
    public static String normalizeModel(String model) {
        // Tabs and line breaks also collapse to single spaces: "  X5 \t M " gives "X5 M".
        return model == null ? null : model.trim().replaceAll("\\s+", " ");
    }

    /** Whole roubles with thousands set apart by no-break spaces: 1234567 gives "1 234 567". */
    public static String formatPrice(int price) {
        // Locale.ROOT makes %,d group with commas whatever the device locale is, and each comma
        // then becomes a no-break space. A negative price keeps its sign: -1500 gives "-1 500".
        return String.format(Locale.ROOT, "%,d", price).replace(',', '\u00A0');
    }

    public static Intent buildRouteIntent(NavigationHelper helper, double fromLat, double fromLng, double toLat, double toLng) {
        // The URL comes entirely from the helper; this only wraps it in a view intent, so
        // whichever app handles that URL can open it.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(helper.buildRouteUrl(fromLat, fromLng, toLat, toLng)));
    }

    public static Intent buildPointIntent(NavigationHelper helper, double lat, double lng) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(helper.buildPointUrl(lat, lng)));
    }

    /**
     * A plate number as it is typed: upper case without spaces, the Latin letters that look like
     * the Cyrillic ones of a plate (A, B, E, K, M, H, O, P, C, T, Y, X) turned into those, so
     * "a 001 aa 77" gives "А001АА77".
     */
    public static String formatInput(String input) {
        // The two strings pair letters by position, so both must keep the same length and order.
        // For example, K at index 3 maps to the Cyrillic К at index 3.
        String latin = "ABEKMHOPCTYX", cyrillic = "АВЕКМНОРСТУХ";
        StringBuilder builder = new StringBuilder();
        // The input must not be null, because replaceAll is called on it directly.
        for (char c : input.replaceAll("\\s+", "").toUpperCase(Locale.getDefault()).toCharArray()) {
            // Characters outside the Latin set, such as digits or Cyrillic letters already typed,
            // pass through unchanged, so applying this again changes nothing.
            int i = latin.indexOf(c);
            builder.append(i < 0 ? c : cyrillic.charAt(i));
        }
        return builder.toString();
    }
}
