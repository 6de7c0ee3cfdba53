/*
 * Carries one server reply: an integer code that means success only when 0, a payload, and a
 * message kept as a plain Object. The Throwable constructor takes its code from ErrorHandler and
 * its message from the exception; getError returns the message serialised through JsonUtils.
 */
package com.selridor.silk.provider;

import com.selridor.silk.provider.http.ErrorHandler;
import com.selridor.silk.util.JsonUtils;

import java.io.Serializable;

public class Data<T> implements Serializable {
    public final int code;
    public final T data;
    private final Object msg;

    public Data(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public Data(int code, String error) {
        this(code, error, null);
    }

    public Data(final T data) {
        this(0, null, data);
    }

    public Data(final Throwable throwable) {
        this(ErrorHandler.toErrorCode(throwable), throwable.getLocalizedMessage(), null);
    }

    public String getError() {
        return JsonUtils.toJson(this.msg);
    }

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "Data{" +
                "code=" + code +
                ", error='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
