// Stand-in for Twitter Kit's core.Result (not served): the data a successful call returns.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
