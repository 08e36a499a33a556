/*
 * Every read and write opens the one private preferences file again, and every write uses apply:
 * the change is visible at once and reaches disk later. Tokens are the only values with a second
 * copy, in DraverixApplication's static fields, which WidgetProvider reads for its sign-in check.
 * Usage figures go in and out as Gson JSON under a single key.
 */
package data

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import kr.co.draverix.brand.DraverixApplication
import model.RemainData

/**
 * Everything the app keeps between runs, in one SharedPreferences file. Writing null removes a key.
 */
object DataRepository {
    private const val PREFERENCES_NAME = "draverix_prefs"
    private const val KEY_ACCESS_TOKEN = "ACCESS_TOKEN"
    private const val KEY_REFRESH_TOKEN = "REFRESH_TOKEN"
    private const val KEY_SVC_NUMBER = "SVC_NUMBER"
    private const val KEY_CALL_TYPE = "CallType"
    private const val KEY_REFRESH_TYPE = "RefreshType"
    // PushTokenListener writes the FCM token under this key
    private const val KEY_FCM_TOKEN = "PREFERENCES_KEY_FCM_TOKEN"
    private const val KEY_REMAIN_DATA = "REMAIN_DATA"

    private val gson = Gson()

    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Stores both tokens (null removes) and updates the copies DraverixApplication keeps in memory.
     */
    @JvmStatic
    fun saveTokens(context: Context, accessToken: String?, refreshToken: String?) {
        getPreferences(context).edit()
            .putString(KEY_ACCESS_TOKEN, accessToken)
            .putString(KEY_REFRESH_TOKEN, refreshToken)
            .apply()
        // Keeps the in-memory copies in step with the file, so a sign-in or sign-out counts at
        // once without a restart.
        DraverixApplication.cachedAccessToken = accessToken
        DraverixApplication.cachedRefreshToken = refreshToken
    }

    @JvmStatic
    fun getAccessToken(context: Context): String? = getPreferences(context).getString(KEY_ACCESS_TOKEN, null)

    @JvmStatic
    fun getRefreshToken(context: Context): String? = getPreferences(context).getString(KEY_REFRESH_TOKEN, null)

    @JvmStatic
    fun saveSvcNo(context: Context, svcNo: String) = setValue(context, KEY_SVC_NUMBER, svcNo)

    /** VOICE unless VIDEO's value is stored. */
    @JvmStatic
    fun getRemainType(context: Context): RemainType {
        val value = getPreferences(context).getString(KEY_CALL_TYPE, null)
        // A stored "1" gives VIDEO; "0", anything unknown or nothing stored gives VOICE.
        return RemainType.entries.firstOrNull { it.value == value } ?: RemainType.VOICE
    }

    /** MANUAL unless TWELVE_HOUR's value is stored. */
    @JvmStatic
    fun getRefreshType(context: Context): RefreshType {
        val value = getPreferences(context).getString(KEY_REFRESH_TYPE, null)
        return RefreshType.entries.firstOrNull { it.value == value } ?: RefreshType.MANUAL
    }

    @JvmStatic
    fun getFcmToken(context: Context): String? = getPreferences(context).getString(KEY_FCM_TOKEN, null)

    @JvmStatic
    fun setValue(context: Context, key: String, value: String) {
        getPreferences(context).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun getValue(context: Context, key: String, defaultValue: String): String =
        getPreferences(context).getString(key, defaultValue) ?: defaultValue

    /**
     * Stores the usage figures as JSON; null removes them, so the widgets show no figures.
     */
    @JvmStatic
    fun saveRemainData(context: Context, remainData: RemainData?) {
        getPreferences(context).edit()
            .putString(KEY_REMAIN_DATA, remainData?.let { gson.toJson(it) })
            .apply()
    }

    @JvmStatic
    fun getInfo(context: Context): RemainData? =
        getPreferences(context).getString(KEY_REMAIN_DATA, null)?.let { gson.fromJson(it, RemainData::class.java) }
}
