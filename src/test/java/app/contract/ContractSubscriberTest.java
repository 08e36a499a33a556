/*
 * Drives ContractSubscriber, which maps the contract lists from getCustomer to a line, saves that
 * line's svcNo and ends by passing a usage response to success or an error to failure. Results
 * land in the succeeded and failed references, and each test waits until one of them is set. The
 * cases cover a stored svcNo that belongs to a terminated contract, accounts with no active line,
 * and a direct apply on hand-built lists.
 */
package app.contract;

import static org.junit.Assert.*;

import android.content.Context;
import app.api.ApiClient;
import app.api.ApiService;
import app.contractflow.ResultConsumers;
import com.google.gson.Gson;
import data.DataRepository;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kr.co.draverix.brand.api.data.ContractListResponse;
import kr.co.draverix.brand.api.data.TotalDataResponse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.TestApi;

@RunWith(RobolectricTestRunner.class)
public class ContractSubscriberTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicReference<Object> succeeded = new AtomicReference<>();
    private final AtomicReference<Object> failed = new AtomicReference<>();
    private final Function1<Object, Unit> success = r -> { succeeded.set(r); return Unit.INSTANCE; };
    private final Function1<Object, Unit> failure = t -> { failed.set(t); return Unit.INSTANCE; };

    @Before
    public void setUp() {
        TestApi.restart();
    }

    /** Starts the chain as WidgetProvider does, with the given account and stored svcNo. */
    private void runChain(String access, String storedSvcNo) throws InterruptedException {
        // Cleared on every run, since one test runs the chain twice and must not see the earlier
        // round's result.
        succeeded.set(null);
        failed.set(null);
        DataRepository.saveTokens(context, access, "refresh");
        DataRepository.saveSvcNo(context, storedSvcNo);
        // The map's own result is ignored: outcomes come only through success and failure, and
        // ErrorConsumer gets the same failure function for stream errors.
        ApiClient.INSTANCE.createService(ApiService.class).getCustomer()
                .subscribeOn(Schedulers.io())
                .map(new ContractSubscriber(failure, storedSvcNo, context, success, 0))
                .subscribe(ResultConsumers.ignoreUnit, new ErrorConsumer(failure, 0));
        TestApi.idleUntil(() -> succeeded.get() != null || failed.get() != null);
    }

    private static String firstRowTotal(Object usage) {
        // The first row's total shows which line's usage came back: 300 for the fallback line, 200
        // when the stored svcNo is used.
        return ((TotalDataResponse) usage).getTotaluseTimeDto().get(0).getStrFreeMinTotal();
    }

    @Test
    public void chainSkipsTerminatedLineFallsBackToFirstAndSavesItsSvcNo() throws Exception {
        // the stored svcNo is the terminated line's, so only the active S2001 is left
        runChain("access-1", "01033334444");

        assertNull(failed.get());
        assertEquals("300", firstRowTotal(succeeded.get()));
        assertEquals("01011112222", DataRepository.getValue(context, "SVC_NUMBER", ""));
    }

    @Test
    public void noCustomerOrNoActiveLineFailsWithNotCustomer() throws Exception {
        // Both accounts, with nothing stored as svcNo, must fail with the same message and never
        // reach success.
        for (String access : new String[] {"access-3", "access-2"}) {
            runChain(access, "");

            assertNull(access, succeeded.get());
            assertTrue(access, failed.get() instanceof WidgetProvider.WidgetException);
            assertEquals("Not Customer !!", ((Throwable) failed.get()).getMessage());
        }
    }

    @Test
    public void suspendedLineGoesOnAndStoredSvcNoPicksItsDetail() throws Exception {
        DataRepository.saveTokens(context, "access-1", "refresh-1");
        // The first list holds an active S2001 and a suspended S2002; the second has no cntrList
        // at all, and apply must get past it.
        ContractListResponse[] lists = new Gson().fromJson("[{rsltCd:'000',rsltMsg:'',cntrList:["
                + "{scrbrNo:S2001,lastSvcCntrtStatCd:A},{scrbrNo:S2002,lastSvcCntrtStatCd:S}]},"
                + "{rsltCd:'000',rsltMsg:''}]", ContractListResponse[].class);

        // apply runs on the test thread but still delivers its result later, hence the wait.
        new ContractSubscriber(failure, "01033334444", context, success, 1).apply(Arrays.asList(lists));
        TestApi.idleUntil(() -> succeeded.get() != null || failed.get() != null);

        assertNull(failed.get());
        assertEquals("200", firstRowTotal(succeeded.get()));
    }
}
