/*
 * A RuntimeException carrying an int code. It can be built from a code and message, from a failed
 * Data result, or from another throwable.
 */
package com.selridor.silk.provider.http;

import com.selridor.silk.provider.Data;

/**
 * An error that carries a code: the server's code, an HTTP status, or UNKNOWN_CODE for failures
 * that have none, such as a refused connection.
 */
public class ErrorCodeException extends RuntimeException
{

	public static final int UNKNOWN_CODE = -1;

	public final int code;

	public ErrorCodeException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public ErrorCodeException(Data data)
	{
		// Takes the code and the error text from the Data result exactly as they are.
		this(data.code, data.getError());
	}

	/**
	 * Wrapping another ErrorCodeException keeps its code.
	 */
	public ErrorCodeException(Throwable cause)
	{
		super(cause.getMessage(), cause);
		// Any other cause, such as an IOException, gets UNKNOWN_CODE, which is -1.
		this.code = cause instanceof ErrorCodeException ? ((ErrorCodeException) cause).code : UNKNOWN_CODE;
	}
}
