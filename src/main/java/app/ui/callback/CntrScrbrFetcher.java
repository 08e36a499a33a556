/*
 * Serves as an RxJava mapping step that turns a Cntr into the mobile-contract request for its
 * scrbrNo. The accept side does nothing, so the same instances can also stand in as an empty
 * consumer.
 */
package app.ui.callback;

import app.api.ApiClient;
import app.api.ApiService;

import java.util.Objects;

import kr.co.draverix.brand.api.data.Cntr;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

public final class CntrScrbrFetcher implements Consumer, Function {
    public final int kind;
    public static final CntrScrbrFetcher toContractDetail = new CntrScrbrFetcher(0);
    public static final CntrScrbrFetcher ignoreDetail = new CntrScrbrFetcher(1);
    public static final CntrScrbrFetcher ignoreOtherDetail = new CntrScrbrFetcher(2);

    public CntrScrbrFetcher(int i) {
        this.kind = i;
    }

    @Override
    public Object apply(Object result) {
        Cntr cntr = (Cntr) result;
        ApiService service = ApiClient.INSTANCE.createService(ApiService.class);
        String scrbrNo = cntr.getScrbrNo();
        // Fails fast with a NullPointerException when the contract has no scrbrNo, so the error
        // goes down the stream and no request is built with a null key.
        Objects.requireNonNull(scrbrNo);
        return service.getMobileContract(scrbrNo);
    }

    @Override
    public void accept(Object result) {
    }
}
