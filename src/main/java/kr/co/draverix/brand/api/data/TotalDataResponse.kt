/*
 * Bundles a result message and code with three mutable DTO lists and two single DTOs.
 */
package kr.co.draverix.brand.api.data

/**
 * No defaults: every field must be supplied, and none accepts null.
 */
data class TotalDataResponse (
    var rsltMsg:String,
    var rsltCd:String,
    var totaluseTimeDto: MutableList<TotaluseTimeDto>,
    var voiceCallDetailDto: MutableList<VoiceCallDetailDto>,
    var voiceCallDetailTotDto: VoiceCallDetailTotDto,
    var totUseTimeCntTotDto:TotUseTimeCntTotDto,
    var totUseTimeCntDto :MutableList<TotUseTimeCntDto>
)
