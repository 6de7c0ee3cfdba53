/*
 * A singleton that builds one OkHttpClient and a Retrofit ApiService on it, and adds helpers for
 * downloads, the feed and file-store uploads. An interceptor on the client stamps the current user
 * id and session on every request. setSession can replace both at any time, and they are volatile
 * because requests run on io threads. ApiService calls go through ApiWrapper and the custom
 * converter and call-adapter factories. Both download paths share save, which makes a blocking
 * call and streams the body to disk, so each caller wraps it in an io-scheduled Single or
 * Completable.
 */
package com.selridor.silk.provider.http;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.selridor.silk.App;
import com.selridor.silk.provider.ApiService;
import com.selridor.silk.provider.http.model.ShareCard;
import com.selridor.silk.util.JsonUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Joins the app to its servers: the REST API, the file store and the news feed, each at the
 * address its manifest meta-data names. Every request carries the signed-in user's id and session.
 */
public final class ApiManager
{
	private static final ApiManager INSTANCE = new ApiManager();
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

	private final OkHttpClient client;
	private final ApiService apiService;
	private final OssStorage ossStorage = new OssStorage();
	/**
	 * Until setSession is called, requests carry user id 0 and an empty session header.
	 */
	private volatile long userId;
	private volatile String session = "";

	private ApiManager()
	{
		// The fields are read when each request is sent, so a request built before setSession
		// still goes out with the newest values.
		client = new OkHttpClient.Builder()
				.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
						.header("X-User-Id", String.valueOf(userId))
						.header("X-Session", session)
						.build()))
				.build();
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(App.getMetaValue("API_HOST", "http://localhost/"))
				.client(client)
				.addConverterFactory(new JsonBodyConverterFactory())
				.addCallAdapterFactory(new ResultCallAdapterFactory())
				.build();
		apiService = new ApiWrapper(retrofit.create(ApiService.class));
	}

	public static ApiManager getInstance()
	{
		return INSTANCE;
	}

	public void setSession(long userId, String session)
	{
		this.userId = userId;
		// null becomes the empty string because OkHttp rejects null header values.
		this.session = session == null ? "" : session;
	}

	public ApiService getApiService()
	{
		return apiService;
	}

	public OssStorage getOssStorage()
	{
		return ossStorage;
	}

	public static String buildOssUrl(String key)
	{
		// key is appended exactly as given, so the configured host has to end with a slash for
		// host + "a.jpg" to name the file.
		return App.getMetaValue("OSS_HOST", "http://localhost/oss/") + key;
	}

	/**
	 * Downloads url into directory (the cache's download folder when empty) under fileName (the
	 * url's last path segment when empty).
	 */
	public Single<File> downloadFile(String url, String directory, String fileName)
	{
		// fromCallable defers creating the folder and downloading until subscription, and runs
		// both on the io scheduler.
		return Single.fromCallable(() -> {
			File folder = TextUtils.isEmpty(directory) ? new File(App.getInstance().getCacheDir(), "download") : new File(directory);
			folder.mkdirs();
			// getLastPathSegment ignores the query, so a url ending in "/files/a.pdf?x=1" is saved
			// as a.pdf.
			String name = TextUtils.isEmpty(fileName) ? Uri.parse(url).getLastPathSegment() : fileName;
			return save(url, new File(folder, name));
		}).subscribeOn(Schedulers.io());
	}

	/**
	 * The feed's cards published within the last elapsedMillis; only documents are kept.
	 */
	public Single<List<ShareCard>> fetchFeeds(long elapsedMillis)
	{
		// elapsedMillis goes into the interval query parameter unchanged: 3600000 asks for the
		// last hour.
		String url = App.getMetaValue("FEED_URL", "http://localhost/feed") + "?interval=" + elapsedMillis;
		// The anonymous TypeToken subclass preserves the generic List<ShareCard> type for Gson at
		// runtime.
		Type listType = new TypeToken<List<ShareCard>>() {}.getType();
		return apiService.fetchUrl(url).map(json -> {
			List<ShareCard> cards = JsonUtils.fromJson(json, listType);
			List<ShareCard> documents = new ArrayList<>();
			// A null parse result yields an empty list rather than an error.
			if (cards != null)
			{
				for (ShareCard card : cards)
				{
					if (card.isDocument())
					{
						documents.add(card);
					}
				}
			}
			return documents;
		});
	}

	private File save(String url, File file) throws IOException
	{
		// execute blocks the calling thread, which is why both callers of save schedule it on io.
		retrofit2.Response<ResponseBody> response = apiService.downloadUrl(url).execute();
		if (!response.isSuccessful() || response.body() == null)
		{
			// A non-success status such as 404 fails with that status as the code. A missing body
			// fails the same way.
			throw new ErrorCodeException(response.code(), "fail to download " + url);
		}
		// try-with-resources closes both the body and the sink, even when writeAll throws.
		try (ResponseBody body = response.body(); BufferedSink sink = Okio.buffer(Okio.sink(file)))
		{
			sink.writeAll(body.source());
		}
		return file;
	}

	/**
	 * The file store: files are kept by name.
	 */
	public final class OssStorage
	{

		public Completable uploadFile(String name, String path)
		{
			return Completable.fromAction(() -> {
				Request request = new Request.Builder().url(buildOssUrl(name))
						.put(UploadBody.createFromFile(OCTET_STREAM, new File(path)))
						.build();
				// The response is closed in every case, which releases its connection; its body is
				// never read.
				try (Response response = client.newCall(request).execute())
				{
					if (!response.isSuccessful())
					{
						throw new ErrorCodeException(response.code(), "fail to upload " + name);
					}
				}
			}).subscribeOn(Schedulers.io());
		}

		public Completable downloadFile(String name, File file)
		{
			// Reuses save with the file-store address built from name, so failures carry the HTTP
			// status as in the other download path.
			return Completable.fromAction(() -> save(buildOssUrl(name), file)).subscribeOn(Schedulers.io());
		}
	}

	/**
	 * Request bodies go out as JSON.
	 */
	private static final class JsonBodyConverterFactory extends Converter.Factory
	{
		@Override
		public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
				Annotation[] methodAnnotations, Retrofit retrofit)
		{
			// Every request body, whatever its declared type, is serialized with toJson and sent
			// with the JSON media type.
			return value -> UploadBody.createFromString(JSON, JsonUtils.toJson(value));
		}
	}
}
