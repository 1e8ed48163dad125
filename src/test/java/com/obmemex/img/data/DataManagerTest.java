/*
 * Calls DataManager against the API server, subscribing on the io scheduler and observing on the
 * main thread as the pages do. A SubscriberCallBack subclass records what comes back. The tests
 * check the Authorization header the server received: the client id when signed out, a bearer
 * token after sign-in, and a custom id only when both id and secret are stored. They also check
 * paging, and the failure path with its toast for a server error, a body that is not JSON and an
 * unreachable host.
 */
package com.obmemex.img.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obmemex.img.BuildConfig;
import com.obmemex.img.PixelsApplication;
import com.obmemex.img.R;
import com.obmemex.img.TestSupport;
import com.obmemex.img.data.model.AccessToken;
import com.obmemex.img.data.model.Me;
import com.obmemex.img.data.model.Photos;
import com.obmemex.img.data.model.Search;
import com.obmemex.img.utils.UserUtils;
import com.obmemex.stub.api.ApiServer;
import com.orhanobut.hawk.Hawk;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

/** DataManager's calls against the API stand-in, subscribed the way the app's pages do. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    /**
     * Set before each test; its authorizations() records the header of every request.
     */
    private ApiServer api;

    @Before
    public void setUp() {
        api = TestSupport.startApi();
    }

    /** Records what SubscriberCallBack hands on. */
    static class Result<T> extends SubscriberCallBack<T> {
        T body;
        Throwable failure;
        int completed;
        /**
         * True when onFailure arrived before any onCompleted.
         */
        boolean failedBeforeCompleted;

        @Override
        public void onSuccess(T result) {
            body = result;
        }

        @Override
        public void onFailure(Throwable throwable) {
            failure = throwable;
            failedBeforeCompleted = completed == 0;
        }

        @Override
        public void onCompleted() {
            completed++;
        }
    }

    /**
     * Blocks until onCompleted, so even failing calls must complete; if none does, await fails
     * after 10 s.
     */
    private static <T> Result<T> run(Flowable<Response<T>> call) {
        Result<T> result = new Result<>();
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result);
        TestSupport.await(() -> result.completed > 0);
        return result;
    }

    private String lastAuthorization() {
        List<String> all = api.authorizations();
        // The last entry belongs to the most recent call.
        return all.get(all.size() - 1);
    }

    private static Map<String, Object> page(int page, int perPage) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("per_page", perPage);
        // A fixed order makes pages of different sizes comparable.
        map.put("order_by", "latest");
        return map;
    }

    private static List<String> ids(List<Photos> photos) {
        List<String> ids = new ArrayList<>();
        for (Photos p : photos) ids.add(p.id);
        return ids;
    }

    @Test
    public void signedOutSendsClientIdAndSignedInSendsBearerToken() {
        DataManager dataManager = new DataManager();
        run(dataManager.photos(page(1, 5)));
        assertEquals("Client-ID " + BuildConfig.APP_ID, lastAuthorization());

        // Sign in as LoginActivity does: exchange a code for a token, store it, fetch "me".
        Map<String, Object> code = new HashMap<>();
        code.put("code", "tomas_vell");
        Result<AccessToken> token = run(dataManager.oauth(code));
        // The server answers this code with the token "tok_u2".
        assertEquals("tok_u2", token.body.access_token);
        // Stores the sign-in under the same Hawk keys LoginActivity uses, and DataManager then
        // sends a bearer token.
        Hawk.put("IS_AUTHORIZED", true);
        Hawk.put("ACCESS_TOKEN", token.body);

        Result<Me> me = run(dataManager.profile());
        assertEquals("Bearer tok_u2", lastAuthorization());
        assertEquals("tomas_vell", me.body.username);
        assertEquals("u2", me.body.uid);

        // Logging out brings back the client-id header.
        UserUtils.logout();
        run(dataManager.photos(page(1, 5)));
        assertEquals("Client-ID " + BuildConfig.APP_ID, lastAuthorization());
    }

    @Test
    public void listCallReturnsThePageAskedFor() {
        DataManager dataManager = new DataManager();
        List<Photos> first20 = run(dataManager.photos(page(1, 20))).body;
        List<Photos> second10 = run(dataManager.photos(page(2, 10))).body;
        assertEquals(20, first20.size());
        // Page 2 at 10 per page covers items 11 to 20, which are indexes 10 to 19 of page 1 at 20
        // per page.
        assertEquals(ids(first20).subList(10, 20), ids(second10));

        Search<List<Photos>> search = run(dataManager.searchPhotos("a", 1)).body;
        assertTrue(search.getData().size() > 0);
    }

    @Test
    public void failedCallToastsTheFirstErrorThenCompletes() {
        // An unknown id fails, and the server's error message becomes the toast.
        Result<?> result = run(new DataManager().details("no-such-photo"));
        assertNull(result.body);
        assertNotNull(result.failure);
        assertTrue(result.failedBeforeCompleted);
        assertEquals("Couldn't find Photo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anErrorPageThatOnlyStartsLikeJsonFailsWithTheGenericText() {
        Result<Object> result = new Result<>();
        // Fed directly through onNext, with no subscription: a 502 whose body starts with "{" but
        // is not JSON falls back to the generic string.
        result.onNext(Response.error(502, ResponseBody.create(MediaType.parse("text/plain"), "{bad gateway}")));
        assertNotNull(result.failure);
        assertTrue(result.failedBeforeCompleted);
        assertEquals(PixelsApplication.getInstance().getString(R.string.other_exception), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerFailsWithTheExceptionMessage() {
        // Port 1 on the loopback address refuses connections; the next test's setUp sets the
        // property again.
        System.setProperty("pixels.api", "http://127.0.0.1:1/");
        Result<?> result = run(new DataManager().photos(page(1, 5)));
        assertNotNull(result.failure);
        assertEquals(result.failure.getMessage(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedCustomKeyIsSentOnlyWhenIdAndSecretAreBothSet() {
        Hawk.put("CUSTOM_UNSPLASH_APP_ID", "own-id");
        run(new DataManager().photos(page(1, 5)));
        // An id alone leaves the built-in client id in use.
        assertEquals("Client-ID " + BuildConfig.APP_ID, lastAuthorization());

        Hawk.put("CUSTOM_UNSPLASH_SECRET", "own-secret");
        run(new DataManager().photos(page(1, 5)));
        assertEquals("Client-ID own-id", lastAuthorization());
        // Once both values are set, the secret and the login URL switch to them as well.
        assertEquals("own-secret", PixelsServiceFactory.getUnsplashSecret());
        assertTrue(PixelsApplication.getLoginUrl().contains("client_id=own-id&"));
    }
}
