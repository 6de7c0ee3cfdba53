/*
 * Checks rules of the shared pieces beneath the screens: how HTTP failures turn into error codes
 * and messages, how HeaderFooterAdapter numbers and types its rows, how the Completable call
 * adapter reports HTTP status, whether database calls hold a connection open, whether widgets
 * built in code measure and draw, and how dates and JSON are formatted. Most tests call the pieces
 * directly, with no activity, and only the HTTP ones need the stub server on port 18080 from
 * SilkTest.
 */
package com.selridor.silk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.selridor.silk.list.DataViewHolder;
import com.selridor.silk.list.HeaderFooterAdapter;
import com.selridor.silk.provider.Data;
import com.selridor.silk.provider.database.LocalDatabase;
import com.selridor.silk.provider.http.ApiManager;
import com.selridor.silk.provider.http.ErrorCodeException;
import com.selridor.silk.provider.http.ErrorHandler;
import com.selridor.silk.util.FormatUtils;
import com.selridor.silk.util.JsonUtils;
import com.selridor.silk.widget.ProgressLayout;
import com.selridor.silk.widget.VoiceLineView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.Completable;
import okhttp3.RequestBody;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class RulesTest extends SilkTest {

    /**
     * Fetches url through the app's API service and returns the RuntimeException that blockingGet
     * throws; a success fails the test, and the trailing return only satisfies the compiler.
     */
    private static Throwable failure(String url) {
        try {
            ApiManager.getInstance().getApiService().fetchUrl(url).blockingGet();
        } catch (RuntimeException e) {
            return e;
        }
        fail("request succeeded");
        return null;
    }

    @Test
    public void httpFailuresKeepTheirCodeThroughTheErrorHandler() throws Exception {
        Throwable notFound = failure("http://localhost:18080/missing");
        assertEquals(404, ErrorHandler.toErrorCode(notFound));
        Data<Object> data = ErrorHandler.toErrorData(notFound);
        assertFalse(data.isSuccess());
        assertEquals(404, data.code);
        // Wrapping the failure twice in ErrorCodeException still keeps the 404 from the innermost
        // HTTP error.
        assertEquals(404, new ErrorCodeException(new ErrorCodeException(notFound)).code);

        whileServerDown(() -> {
            // A refused connection has no HTTP status, so its code is UNKNOWN_CODE, while its
            // message still names the port.
            Throwable refused = failure("http://localhost:18080/feed");
            assertEquals(ErrorCodeException.UNKNOWN_CODE, ErrorHandler.toErrorCode(refused));
            assertTrue(ErrorHandler.getErrorMessage(refused).contains("18080"));
        });
    }

    @Test
    public void adapterTellsHeadersDataAndFootersApart() {
        // Every data row reports view type 2 and no holders are created, since the test never
        // binds rows.
        HeaderFooterAdapter<String> adapter = new HeaderFooterAdapter<String>() {
            @Override
            public int getDataViewType(int position) {
                return 2;
            }

            @Override
            public DataViewHolder<String> onCreateDataViewHolder(ViewGroup parent, int viewType) {
                return null;
            }
        };
        // Data is added at index 5 into an empty adapter, and both items must still be counted.
        adapter.addData(5, Arrays.asList("a", "b"));
        assertEquals(2, adapter.getDataCount());
        List<Integer> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        adapter.addHeaderView(new View(RuntimeEnvironment.getApplication()));
        adapter.addFooterView(new View(RuntimeEnvironment.getApplication()));
        adapter.addFooterView(new View(RuntimeEnvironment.getApplication()));
        // The header goes in at 0, ahead of the two data rows; the first footer goes in at 3,
        // after one header and two data rows; the second goes in at 4.
        assertEquals(Arrays.asList(0, 3, 4), inserted);
        // Positions 0, 1 and 4 fall on the header, the first data row and the second footer, and
        // each has its own expected type value.
        assertEquals(0x20000000, adapter.getItemViewType(0));
        assertEquals(0x10000002, adapter.getItemViewType(1));
        assertEquals(0x40000001, adapter.getItemViewType(4));
        adapter.addData(1, Collections.singletonList("c"));
        assertEquals("c", adapter.getData(1));
        // Index 3 lies past the three data items a, c and b, so nothing is removed and null is
        // returned.
        assertNull(adapter.removeData(3));
        assertEquals("a", adapter.removeData("a"));
    }

    interface Store {
        @GET
        Completable get(@Url String url);

        @PUT
        Completable put(@Url String url, @Body RequestBody body);
    }

    @Test
    public void completableCallsCompleteOrFailWithTheHttpCode() throws Exception {
        // The factory's constructor is not public, so it is reached by reflection and made
        // accessible before a Retrofit instance is built with it.
        Constructor<?> factory = Class.forName("com.selridor.silk.provider.http.ResultCallAdapterFactory").getDeclaredConstructor();
        factory.setAccessible(true);
        Store store = new Retrofit.Builder().baseUrl("http://localhost:18080/")
                .addCallAdapterFactory((CallAdapter.Factory) factory.newInstance()).build().create(Store.class);
        // A completed Completable returns null from blockingGet, and a failed one returns its
        // error, whose 404 ErrorHandler must recover.
        assertNull(store.put("oss/kept", RequestBody.create(null, new byte[]{1})).blockingGet());
        assertEquals(404, ErrorHandler.toErrorCode(store.get("oss/missing").blockingGet()));
    }

    @Test
    public void databaseCallsShareOneConnection() {
        // The first call opens the connection before the CloseGuard errors are counted, so only
        // the later calls are measured; an unclosed resource from any of them would raise the
        // count.
        LocalDatabase.getInstance().getUserEntity(1);
        int open = ShadowCloseGuard.getErrors().size();
        for (int i = 0; i < 3; i++) {
            LocalDatabase.getInstance().getUserEntity(1);
        }
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }

    @Test
    public void widgetsMadeInCodeMeasureAndDraw() {
        ProgressLayout progress = new ProgressLayout(RuntimeEnvironment.getApplication(), null);
        // barCount is set by reflection because no attributes are passed, and measuring must then
        // produce one child per bar even at zero size.
        setField(progress, "barCount", 3);
        progress.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
        assertEquals(3, progress.getChildCount());

        VoiceLineView line = new VoiceLineView(RuntimeEnvironment.getApplication());
        // The view is laid out at 200 by 60 before drawing, so draw runs with a real size and only
        // needs to finish without throwing.
        line.layout(0, 0, 200, 60);
        line.draw(new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void relativeTimeAndJsonRules() {
        long now = System.currentTimeMillis();
        // A time of 0 formats as an empty string, a time from today formats as the hour and
        // minute, and a time 400 days back formats as the full year, month and day.
        assertEquals("", FormatUtils.formatRelativeTime(0));
        assertEquals(FormatUtils.formatDate("HH:mm", now), FormatUtils.formatRelativeTime(now));
        long lastYear = now - 400L * 24 * 60 * 60 * 1000;
        assertEquals(FormatUtils.formatDate("yyyy年M月d日", lastYear), FormatUtils.formatRelativeTime(lastYear));

        // Text that is not JSON, asked for as a String, comes back unchanged; the safe variant
        // returns null for broken JSON instead of throwing.
        assertEquals("{raw", JsonUtils.fromJson("{raw", String.class));
        assertNull(JsonUtils.fromJsonSafely("{broken", Data.class));
        // getError returns the message as a quoted JSON string.
        assertEquals("\"a=b\"", new Data<>(1, "a=b").getError());
    }
}
