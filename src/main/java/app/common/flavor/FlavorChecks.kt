/*
 * Each check only forwards to an AssetReader switch that compares App.appType with one CarType.
 * Those switches ignore the Context they are given, and the four checks test four distinct
 * constants, so at most one of them is true.
 */
package app.common.flavor

import android.content.Context
import app.database.AssetReader

/**
 * The build flavours that choose the route map's A and B marker icons, by the app's brand
 * (AssetReader's brand switches): UAZ has its own icons; ISUZU (black), Mazda (dark) and PSA
 * (mono) use the black ones; an app without a brand keeps the default icons.
 */
object FlavorChecks {
    fun isUazFlavor(context: Context): Boolean = AssetReader.isUazRegion(context)

    fun isBlackIconFlavor(context: Context): Boolean = AssetReader.isIsuzu(context)

    fun isDarkIconFlavor(context: Context): Boolean = AssetReader.isBrandBeta(context)

    fun isMonoIconFlavor(context: Context): Boolean = AssetReader.isBrandGamma(context)
}
