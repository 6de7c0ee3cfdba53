/*
 * Static helpers for error paths: extracting a code, turning a failure into a Data result, and
 * picking a displayable message.
 */
package com.selridor.silk.provider.http;

import android.text.TextUtils;

import com.selridor.silk.provider.Data;

/**
 * Turns throwables into codes, messages and failed Data results.
 */
public final class ErrorHandler
{

	public static int toErrorCode(Throwable throwable)
	{
		// Any throwable that is not an ErrorCodeException gives -1.
		return throwable instanceof ErrorCodeException ? ((ErrorCodeException) throwable).code : ErrorCodeException.UNKNOWN_CODE;
	}

	/**
	 * For onErrorReturn: the error becomes a Data whose isSuccess is false.
	 */
	public static <T> Data<T> toErrorData(Throwable throwable)
	{
		return new Data<>(throwable);
	}

	public static String getErrorMessage(Throwable throwable)
	{
		String message = throwable.getLocalizedMessage();
		// Falls back to the class's simple name, for example "SocketTimeoutException", when the
		// message is null or empty.
		return TextUtils.isEmpty(message) ? throwable.getClass().getSimpleName() : message;
	}
}
