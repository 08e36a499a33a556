/*
 * Forwards to Timber at info, debug and error level. error and logError both log at error level
 * with the throwable attached.
 */
package logging

import timber.log.Timber

/**
 * The app's logging calls, written through Timber.
 */
object Logger {
    @JvmStatic
    fun log(message: String) {
        Timber.i(message)
    }

    @JvmStatic
    fun debug(message: String) {
        Timber.d(message)
    }

    @JvmStatic
    fun error(t: Throwable, message: String?) {
        Timber.e(t, message)
    }

    @JvmStatic
    fun logError(t: Throwable, message: String) {
        Timber.e(t, message)
    }
}
