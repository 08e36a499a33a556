/*
 * Turns a usage-totals response into a RemainData snapshot for the widget. A result code of "000"
 * is success: each row of getTotaluseTimeDto is matched by its bun-gun code and service name, and
 * its free-minute total and remaining strings are parsed into counters. The voice figures may then
 * replace the video pair, the snapshot is saved, a redraw is broadcast, and ClearFlagTask is
 * posted five seconds later. Any other code, or a null response, clears the saved data, broadcasts
 * a redraw and resets WidgetProvider.progressShowing at once.
 */
package app.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import data.DataRepository;

import model.RemainData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kr.co.draverix.brand.api.data.TotalDataResponse;
import kr.co.draverix.brand.api.data.TotaluseTimeDto;

import kotlin.jvm.internal.Intrinsics;

public final class WidgetUpdater extends Lambda<Unit> implements Function1<TotalDataResponse, Unit> {
    public final Context context;

    @Override // kotlin.jvm.functions.Function1
    public Unit invoke(TotalDataResponse response) {
        if (Intrinsics.areEqual(response == null ? null : response.getRsltCd(), "000")) {
            // Counters start at 0, so a category with no matching row is stored as 0/0, and when
            // several rows match the same category the last one in the list wins because each
            // match overwrites.
            int totalSmsFrstMnt = 0;
            int totalVoiceCallFrstMnt = 0;
            int totalDataRmmnMnt = 0;
            int totalDataFrstMnt = 0;
            int totalVideoRmmnMnt = 0;
            int totalMmsRmmnMnt = 0;
            int totalSmsRmmnMnt = 0;
            int totalVoiceRmmnMnt = 0;
            int totalVideoFrstMnt = 0;
            int totalMmsFrstMnt = 0;
            // Each row is tested against all five categories in turn; a row matching none of them
            // is ignored.
            for (TotaluseTimeDto totaluseTimeDto : response.getTotaluseTimeDto()) {
                if (Intrinsics.areEqual(totaluseTimeDto.getStrBunGun(), "V") && Intrinsics.areEqual(totaluseTimeDto.getStrSvcName(), "음성")) {
                    // A null string counts as "0"; a non-numeric one makes Integer.parseInt throw
                    // NumberFormatException, which leaves invoke before anything is saved or
                    // broadcast.
                    String strFreeMinTotal = totaluseTimeDto.getStrFreeMinTotal();
                    if (strFreeMinTotal == null) {
                        strFreeMinTotal = "0";
                    }
                    totalVoiceCallFrstMnt = Integer.parseInt(strFreeMinTotal);
                    String strFreeMinRemain = totaluseTimeDto.getStrFreeMinRemain();
                    if (strFreeMinRemain == null) {
                        strFreeMinRemain = "0";
                    }
                    totalVoiceRmmnMnt = Integer.parseInt(strFreeMinRemain);
                }
                if (Intrinsics.areEqual(totaluseTimeDto.getStrBunGun(), "V") && Intrinsics.areEqual(totaluseTimeDto.getStrSvcName(), "음성/영상")) {
                    String strFreeMinTotal = totaluseTimeDto.getStrFreeMinTotal();
                    if (strFreeMinTotal == null) {
                        strFreeMinTotal = "0";
                    }
                    totalVideoFrstMnt = Integer.parseInt(strFreeMinTotal);
                    String strFreeMinRemain = totaluseTimeDto.getStrFreeMinRemain();
                    if (strFreeMinRemain == null) {
                        strFreeMinRemain = "0";
                    }
                    totalVideoRmmnMnt = Integer.parseInt(strFreeMinRemain);
                }
                if (Intrinsics.areEqual(totaluseTimeDto.getStrBunGun(), "U") && Intrinsics.areEqual(totaluseTimeDto.getStrSvcName(), "영상/부가")) {
                    String strFreeMinTotal = totaluseTimeDto.getStrFreeMinTotal();
                    if (strFreeMinTotal == null) {
                        strFreeMinTotal = "0";
                    }
                    totalMmsFrstMnt = Integer.parseInt(strFreeMinTotal);
                    String strFreeMinRemain = totaluseTimeDto.getStrFreeMinRemain();
                    if (strFreeMinRemain == null) {
                        strFreeMinRemain = "0";
                    }
                    totalMmsRmmnMnt = Integer.parseInt(strFreeMinRemain);
                }
                if (Intrinsics.areEqual(totaluseTimeDto.getStrBunGun(), "D") && Intrinsics.areEqual(totaluseTimeDto.getStrSvcName(), "SMS/MMS")) {
                    String strFreeMinTotal = totaluseTimeDto.getStrFreeMinTotal();
                    if (strFreeMinTotal == null) {
                        strFreeMinTotal = "0";
                    }
                    totalSmsFrstMnt = Integer.parseInt(strFreeMinTotal);
                    String strFreeMinRemain = totaluseTimeDto.getStrFreeMinRemain();
                    if (strFreeMinRemain == null) {
                        strFreeMinRemain = "0";
                    }
                    totalSmsRmmnMnt = Integer.parseInt(strFreeMinRemain);
                }
                if (Intrinsics.areEqual(totaluseTimeDto.getStrBunGun(), "P") && Intrinsics.areEqual(totaluseTimeDto.getStrSvcName(), "데이터-합계")) {
                    String strFreeMinTotal = totaluseTimeDto.getStrFreeMinTotal();
                    if (strFreeMinTotal == null) {
                        strFreeMinTotal = "0";
                    }
                    totalDataFrstMnt = Integer.parseInt(strFreeMinTotal);
                    String strFreeMinRemain = totaluseTimeDto.getStrFreeMinRemain();
                    String str = strFreeMinRemain != null ? strFreeMinRemain : "0";
                    totalDataRmmnMnt = Integer.parseInt(str);
                }
            }
            // The voice/video figures are only used when there is no voice-only total
            if (totalVoiceCallFrstMnt != 0 || totalVideoFrstMnt <= 0) {
                // Worked cases: voice 100/40 with video 300/200 gives 100/40; voice 0 with video
                // 300/200 keeps 300/200; voice 0 with video 0 gives 0/0.
                totalVideoFrstMnt = totalVoiceCallFrstMnt;
                totalVideoRmmnMnt = totalVoiceRmmnMnt;
            }
            // Arguments run as total then remaining for the data row, the voice/video pair, the
            // "U" row and the "D" row. When a total equals 999999999 its remaining slot takes the
            // total instead of the parsed remainder, so 999999999/120 is stored as
            // 999999999/999999999.
            RemainData remainData = new RemainData(totalDataFrstMnt, totalDataFrstMnt == 999999999 ? totalDataFrstMnt : totalDataRmmnMnt, totalVideoFrstMnt, totalVideoFrstMnt == 999999999 ? totalVideoFrstMnt : totalVideoRmmnMnt, totalMmsFrstMnt, totalMmsFrstMnt == 999999999 ? totalMmsFrstMnt : totalMmsRmmnMnt, totalSmsFrstMnt, totalSmsFrstMnt == 999999999 ? totalSmsFrstMnt : totalSmsRmmnMnt);
            DataRepository.saveRemainData(this.context, remainData);
            Intent intent = new Intent("kr.co.draverix.widget.WIDGET_DISPLAY");
            Context context = this.context;
            intent.setPackage(context.getPackageName());
            intent.putExtra("appWidgetIds", intent.getIntArrayExtra("appWidgetIds"));
            context.sendBroadcast(intent);
            // On success progressShowing is not reset here; ClearFlagTask is posted to the main
            // thread after 5000 ms instead, while the failure branch below resets the flag
            // immediately.
            new Handler(Looper.getMainLooper()).postDelayed(ClearFlagTask.instance, 5000L);
        } else {
            // The null snapshot is stored before the redraw is requested, the same
            // save-then-broadcast order the success branch uses.
            DataRepository.saveRemainData(this.context, null);
            Intent intent = new Intent("kr.co.draverix.widget.WIDGET_DISPLAY");
            Context context = this.context;
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            WidgetProvider.progressShowing = false;
        }
        return Unit.INSTANCE;
    }

    /**
     * super(1) gives the Kotlin Lambda an arity of one, matching Function1.
     */
    public WidgetUpdater(Context context) {
        super(1);
        this.context = context;
    }
}
