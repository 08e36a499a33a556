/*
 * Carries the saved remaining and total usage figures; the text methods format only each remaining
 * amount with its unit appended, so DProgress 10240 gives 10240MB.
 */
package model

/**
 * Usage figures saved after a refresh. Each Progress is the amount remaining out of its Total:
 * data (D), voice (V), video and SMS (S).
 */
data class RemainData(
    val DTotal: Int,
    val DProgress: Int,
    val VTotal: Int,
    val VProgress: Int,
    val videoTotal: Int,
    val videoProgress: Int,
    val STotal: Int,
    val SProgress: Int
) {
    fun dataText(): String = "${DProgress}MB"

    fun voiceText(): String = "${VProgress}분"

    fun videoText(): String = "${videoProgress}분"

    fun smsText(): String = "${SProgress}건"
}
