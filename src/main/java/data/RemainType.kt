/*
 * An absent or unknown stored value reads back as VOICE.
 */
package data

/**
 * Which figure the widgets show in the call slot. The value is what is stored under "CallType".
 */
enum class RemainType(val value: String) {
    VOICE("0"),
    VIDEO("1")
}
