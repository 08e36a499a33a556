package app.ui.callback;

import android.widget.FrameLayout;

import app.api.ApiClient;
import app.api.ApiService;

import java.util.Objects;

import kr.co.draverix.brand.api.data.Cntr;
import kr.co.draverix.brand.view.MainActivity;

import model.MobileResponse;

import network.ServerResponse;

import reactive.ValueConsumer;
import reactive.ValueMapper;

public final class CntrScrbrFetcher implements ValueConsumer, ValueMapper {
    public final int kind;
    public static final CntrScrbrFetcher zeroInstance = new CntrScrbrFetcher(0);
    public static final CntrScrbrFetcher oneInstance = new CntrScrbrFetcher(1);
    public static final CntrScrbrFetcher twoInstance = new CntrScrbrFetcher(2);

    public CntrScrbrFetcher(int i) {
        this.kind = i;
    }

    @Override
    public Object map(Object result) {
        Cntr cntr = (Cntr) result;
        ApiService service = ApiClient.INSTANCE.createService(ApiService.class);
        String scrbrNo = cntr.getScrbrNo();
        Objects.requireNonNull(scrbrNo);
        return service.getMobileContract(scrbrNo);
    }

    @Override
    public void consume(Object result) {
        switch (this.kind) {
            case 0:
                ServerResponse responseBody = (ServerResponse) result;
                FrameLayout.LayoutParams params = MainActivity.fullScreenParams;
                return;
            default:
                MobileResponse mobileResponse = (MobileResponse) result;
                return;
        }
    }
}
