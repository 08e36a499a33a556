package app.ui.callback;

import android.widget.FrameLayout;

import app.api.ApiClient;
import app.api.ApiService;

import java.util.Objects;

import kr.co.draverix.brand.api.data.Cntr;
import kr.co.draverix.brand.view.MainActivity;

import kr.co.draverix.brand.api.data.ContractDetailResponse;

import retrofit2.Response;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

public final class CntrScrbrFetcher implements Consumer, Function {
    public final int kind;
    public static final CntrScrbrFetcher zeroInstance = new CntrScrbrFetcher(0);
    public static final CntrScrbrFetcher oneInstance = new CntrScrbrFetcher(1);
    public static final CntrScrbrFetcher twoInstance = new CntrScrbrFetcher(2);

    public CntrScrbrFetcher(int i) {
        this.kind = i;
    }

    @Override
    public Object apply(Object result) {
        Cntr cntr = (Cntr) result;
        ApiService service = ApiClient.INSTANCE.createService(ApiService.class);
        String scrbrNo = cntr.getScrbrNo();
        Objects.requireNonNull(scrbrNo);
        return service.getMobileContract(scrbrNo);
    }

    @Override
    public void accept(Object result) {
        switch (this.kind) {
            case 0:
                Response responseBody = (Response) result;
                FrameLayout.LayoutParams params = MainActivity.fullScreenParams;
                return;
            default:
                ContractDetailResponse mobileResponse = (ContractDetailResponse) result;
                return;
        }
    }
}
