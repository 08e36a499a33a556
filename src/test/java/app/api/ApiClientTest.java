/*
 * Exercises the Retrofit service from ApiClient against TestApi and checks how requests carry and
 * renew tokens. Only some paths get a Bearer header, and a 401 triggers a refresh and one retry
 * with the new token. A refused or empty refresh token clears every stored and cached token. Each
 * test saves its tokens through DataRepository first, because the client reads them from there.
 */
package app.api;

import static org.junit.Assert.*;

import android.content.Context;
import data.DataRepository;
import java.util.Map;
import kr.co.draverix.brand.DraverixApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import retrofit2.HttpException;
import retrofit2.Response;
import testsupport.TestApi;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ApiService service;

    @Before
    public void setUp() {
        // Restarted before the service is built in every test, so each test starts from a fresh
        // TestApi.
        TestApi.restart();
        service = ApiClient.INSTANCE.createService(ApiService.class);
    }

    @Test
    public void bearerGoesOnlyOnTokenPaths() throws Exception {
        DataRepository.saveTokens(context, "access-1", "refresh-1");
        // seen maps each path, query included, to the Authorization header TestApi received; none
        // marks a request sent without one.
        Map<String, String> seen = TestApi.record();

        service.getAppVersion("AOS").blockingFirst();
        service.getCustomer().blockingFirst();
        service.checkEventCode("WELCOME2025").blockingFirst();

        assertEquals("none", seen.get("/api/app/version/AOS"));
        assertEquals("Bearer access-1", seen.get("/api/restricted/registration"));
        assertEquals("Bearer access-1", seen.get("/api/app/event/code?code=WELCOME2025"));
    }

    @Test
    public void unauthorizedTokenPathRefreshesAndRetriesWithNewToken() {
        DataRepository.saveTokens(context, "expired", "refresh-1");

        // The expired token draws a 401, yet the call must still end successfully after the
        // refresh and the retry.
        Response<Void> response = service.checkEventCode("SPRING10").blockingFirst();

        // Preferences and the application class's static cache must hold the same new pair, and
        // the retried request must carry the new access token.
        String access = DataRepository.getAccessToken(context);
        String refresh = DataRepository.getRefreshToken(context);
        assertTrue(access, access.startsWith("access-") && !access.equals("access-1"));
        assertTrue(refresh, refresh.startsWith("refresh-") && !refresh.equals("refresh-1"));
        assertEquals(access, DraverixApplication.cachedAccessToken);
        assertEquals(refresh, DraverixApplication.cachedRefreshToken);
        assertTrue(response.isSuccessful());
        assertEquals("Bearer " + access, response.raw().request().header("Authorization"));
    }

    @Test
    public void refusedOrImpossibleRefreshClearsTokensAndThrows() {
        // The loop tries one refresh token that TestApi refuses and one empty one; both must
        // surface the 401 and leave no token in storage or in the cache.
        for (String refresh : new String[] {"refresh-unknown", ""}) {
            DataRepository.saveTokens(context, "expired", refresh);

            HttpException e = assertThrows(HttpException.class, () -> service.getCustomer().blockingFirst());

            assertEquals(refresh, 401, e.code());
            assertNull(DataRepository.getAccessToken(context));
            assertNull(DataRepository.getRefreshToken(context));
            assertNull(DraverixApplication.cachedAccessToken);
            assertNull(DraverixApplication.cachedRefreshToken);
        }
    }

    @Test
    public void otherErrorStatusThrowsHttpException() {
        DataRepository.saveTokens(context, "access-1", "refresh-1");

        // Retrofit itself would hand this Response<Void> back, not throw
        HttpException e = assertThrows(HttpException.class, () -> service.checkEventCode("NO-SUCH").blockingFirst());

        assertEquals(404, e.code());
    }
}
