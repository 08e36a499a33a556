/*
 * An absent or unknown stored value reads back as MANUAL.
 */
package data

/**
 * How the widgets refresh. The value is what is stored under "RefreshType".
 */
enum class RefreshType(val value: String) {
    MANUAL("0"),
    TWELVE_HOUR("1")
}
