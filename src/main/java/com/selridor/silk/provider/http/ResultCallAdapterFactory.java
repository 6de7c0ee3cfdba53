/*
 * Retrofit call-adapter factory that turns service methods returning Single, Observable, Flowable
 * or Completable into RxJava sources backed by a blocking call on the io scheduler. get picks an
 * adapter from the declared return type, and every adapter funnels into executeAsync, which wraps
 * executeSync in Single.create. executeSync clones and runs the call, and decodes the body to the
 * declared type with JsonUtils unless that type is Object or ResponseBody. It then logs the
 * exchange, and any failure reaches the subscriber as an ErrorCodeException. The Observable and
 * Flowable adapters therefore emit at most one item.
 */
package com.selridor.silk.provider.http;

import android.util.Log;

import com.selridor.silk.provider.Data;
import com.selridor.silk.util.JsonUtils;
import com.selridor.silk.util.Logger;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;

class ResultCallAdapterFactory extends CallAdapter.Factory
{
	@Override
	public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit)
	{
		// A raw Completable is not parameterized and is handled in the else branch. Any other
		// unmatched return type yields null, which lets Retrofit try its next factory.
		if (returnType instanceof ParameterizedType)
		{
			Class<?> rawType = getRawType(returnType);

			// Look up the type argument.
			// If returnType = Single<Response<T>>, carrierType = Response<T>
			Type carrierType = getParameterUpperBound(0, (ParameterizedType) returnType);

			// Response<T> <T> needs to be parameterized
			if (getRawType(carrierType) == Response.class && !(carrierType instanceof ParameterizedType))
			{
				throw new IllegalStateException(
						"Response must be parameterized," + "for example,Response<Foo> or Response<? extends Foo>");
			}

			// The carrier type becomes the adapter's responseType and later the JSON target type;
			// for example, Single<Data<List<MsgRecordResp>>> gives Data<List<MsgRecordResp>>. A
			// parameterized type with any other raw type falls through to null.
			if (rawType == Single.class)
			{
				return new SingleAdapter(carrierType);
			} else if (rawType == Observable.class)
			{
				return new ObservableAdapter(carrierType);
			} else if (rawType == Flowable.class)
			{
				return new FlowableAdapter(carrierType);
			}
		} else if (returnType == Completable.class)
		{
			// Completable results are fetched as ResponseBody so that executeSync skips JSON
			// parsing; the body is then closed and discarded.
			return new CompletableAdapter(ResponseBody.class);
		}

		return null;
	}

	private class CompletableAdapter extends ResponseTypeAdapter
	{
		CompletableAdapter(Type responseType)
		{
			super(responseType);
		}

		public Completable adaptToCompletable(Call<Object> call)
		{
			return executeAsync(call, ResponseBody.class)
					.map(new Function<Object, Object>()
					{
						@Override
						public Object apply(Object resp) throws Exception
						{
							// Closing releases the body, which may be the empty placeholder
							// executeSync creates when the server sent none.
							if (resp instanceof ResponseBody)
							{
								((ResponseBody) resp).close();
							}
							return resp;
						}
					})
					.ignoreElement();
		}

		@Override
		public Object adapt(Call call)
		{
			return adaptToCompletable(call);
		}
	}

	private class FlowableAdapter extends ResponseTypeAdapter
	{
		FlowableAdapter(Type responseType)
		{
			super(responseType);
		}

		public Flowable<?> adaptToFlowable(Call<Object> call)
		{
			// The single result is emitted as one item, followed by completion.
			return executeAsync(call, responseType).toFlowable();
		}

		@Override
		public Object adapt(Call call)
		{
			return adaptToFlowable(call);
		}
	}

	private class ObservableAdapter extends ResponseTypeAdapter
	{
		ObservableAdapter(Type responseType)
		{
			super(responseType);
		}

		public Observable<?> adaptToObservable(Call<Object> call)
		{
			return executeAsync(call, responseType).toObservable();
		}

		@Override
		public Object adapt(Call call)
		{
			return adaptToObservable(call);
		}
	}

	private class SingleAdapter extends ResponseTypeAdapter
	{
		SingleAdapter(Type responseType)
		{
			super(responseType);
		}

		public Single<?> adaptToSingle(Call<Object> call)
		{
			return executeAsync(call, responseType);
		}

		@Override
		public Object adapt(Call call)
		{
			return adaptToSingle(call);
		}
	}

	/**
	 * subscribeOn moves each subscription onto Schedulers.io, and every subscription sends the
	 * request again. Subscribing twice therefore issues two requests.
	 */
	private <R> Single<R> executeAsync(Call<R> call, Type type)
	{
		return Single.create(new SingleOnSubscribe<R>()
		{
			@Override
			public void subscribe(SingleEmitter<R> emitter)
			{
				try
				{
					emitter.onSuccess(executeSync(call, type));
				} catch (Exception ex)
				{
					// Once the subscriber has disposed, the error is logged and dropped instead of
					// going to onError. In RxJava 2, onError on a disposed emitter forwards the
					// error to the global error handler.
					if (emitter.isDisposed())
					{
						Logger.logError("throw away error [%s] because there are no observers", ex);
						return;
					}
					emitter.onError(ex);
				}
			}
		}).subscribeOn(Schedulers.io());
	}

	private static String parseResponseBody(Response response) throws IOException
	{
		// A non-2xx reply fails with the HTTP status and the error body text; for example, a 404
		// becomes ErrorCodeException(404, body).
		if (!response.isSuccessful())
		{
			String bodyStr = response.errorBody().string();
			throw new ErrorCodeException(response.code(), bodyStr);
		}
		if (response.body() != null)
		{
			// A ResponseBody is read fully as text, which consumes it; any other body type is
			// converted with toString.
			if (response.body() instanceof ResponseBody)
			{
				return ((ResponseBody) response.body()).string();
			}
			return response.body().toString();
		}
		// A 2xx reply with a null body fails with this fixed code.
		throw new ErrorCodeException(100000004, "empty response from http");
	}

	/**
	 * Only UploadBody requests carry a description (a file path or the string content); other
	 * bodies, and requests with no body, log an empty string.
	 */
	private static String getRequestDesc(Call call)
	{
		String desc = "";
		RequestBody body = call.request().body();
		if (body instanceof UploadBody)
		{
			desc = ((UploadBody)body).getSource();
		}
		return desc;
	}

	private static <T> T executeSync(Call<T> call, Type type)
	{
		// Starts at 0 so the failure log shows 0 when execution throws before any reply arrives;
		// response likewise stays null.
		int httpCode = 0;
		String url = call.request().url().toString();
		String method = call.request().method();
		String requestDesc = getRequestDesc(call);
		String response = null;
		
		try
		{
			long now = System.currentTimeMillis();
			// Retrofit allows a Call to be executed only once, so cloning lets every subscription
			// run the same Call again.
			Response<T> httpResp = call.clone().execute();

			httpCode = httpResp.code();
			// The value is null when the server omits this header and is then logged as "null".
			String reqId = httpResp.headers().get("X-Local-Id");
			Object object;
			// For Object and ResponseBody the raw body is returned without JSON parsing, and
			// parseResponseBody is not called; a non-2xx reply fails with its code, and a success
			// without a body gives an empty one. All other types are read as text and parsed.
			if (type != Object.class && type != ResponseBody.class)
			{
				response = parseResponseBody(httpResp);
				object = JsonUtils.fromJson(response, type);
			} else
			{
				if (!httpResp.isSuccessful())
				{
					throw new ErrorCodeException(httpCode, httpResp.errorBody().string());
				}
				object = httpResp.body() != null ? httpResp.body() : ResponseBody.create(null, new byte[0]);
				// Here the log text is the object's toString, not the body content.
				response = "" + object;
			}

			long spentTime = System.currentTimeMillis() - now;
			// A reply parsed into a Data whose isSuccess is false is logged at debug level; every
			// other reply is logged at info.
			if (object instanceof Data && !((Data) object).isSuccess())
			{
				Logger.logDebug("%s , httpCode=%s ,method=%s, spent=%sms ,reqId=%s \n,request=%s\n,response=%s", url, httpCode, method,
						spentTime, reqId, requestDesc, response);
			} else
			{
				Logger.logInfo("%s , httpCode=%s ,method=%s, spent=%sms ,reqId=%s \n,request=%s\n,response=%s", url, httpCode, method,
						spentTime, reqId, requestDesc, response);
			}

			// The cast is unchecked, so a mismatch between the declared and parsed types surfaces
			// at the caller, not here.
			return (T) object;

		} catch (Exception e)
		{
			// InterruptedIOException, which includes socket timeouts, is logged at warn level;
			// every other failure is logged at debug.
			if (e instanceof InterruptedIOException)
			{
				Logger.logWarn("fail url = %s ,httpCode=%s ,method=%s \n,request=%s\n,error=%s, response=%s", url, httpCode, method,
						requestDesc, Log.getStackTraceString(e), response);
			} else
			{
				Logger.logDebug("fail url = %s ,httpCode=%s ,method=%s \n,request=%s\n,error=%s, response=%s", url, httpCode, method,
						requestDesc, Log.getStackTraceString(e), response);
			}
			// Every failure, including an ErrorCodeException thrown above, is passed to a new
			// ErrorCodeException before it propagates.
			throw new ErrorCodeException(e);
		}
	}
}
