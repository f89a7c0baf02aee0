/*
 * Returns the Google, Yandex and 2GIS navigator helpers, in that order, that have an installed app
 * able to handle their intent.
 */
package app.squadron.dialogs

import android.content.Context

object NavigationApps {

    @JvmStatic
    fun getNavigationApps(context: Context): List<NavigationHelper> {
        val apps = listOf<NavigationHelper>(GoogleNavigator.INSTANCE, YandexNavigator.INSTANCE, TwoGisNavigator.INSTANCE)
        val installedApps = mutableListOf<NavigationHelper>()

        apps.forEach {
            // The dummy 0,0 destination only serves to build a resolvable intent; only the count
            // of matching activities matters.
            val intent = it.createIntent(0.0, 0.0)
            val list = context.packageManager.queryIntentActivities(intent, 0)
            if (list.size > 0) {
                installedApps.add(it)
            }
        }

        return installedApps
    }
}
