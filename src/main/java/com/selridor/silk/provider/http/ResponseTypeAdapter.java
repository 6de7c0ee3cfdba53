/*
 * The base for this package's call adapters. It stores the type to parse into and always asks
 * Retrofit for the raw ResponseBody.
 */
package com.selridor.silk.provider.http;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.CallAdapter;

/**
 * Retrofit hands these adapters the raw ResponseBody; responseType keeps the carrier type that
 * the body is parsed into.
 */
abstract class ResponseTypeAdapter implements CallAdapter<Object, Object>
{

	final Type responseType;

	ResponseTypeAdapter(Type responseType)
	{
		this.responseType = responseType;
	}

	@Override
	public Type responseType()
	{
		// Asking for ResponseBody means Retrofit hands over the body unparsed rather than running
		// a converter on it.
		return ResponseBody.class;
	}
}
