// Stand-in for Google Play services (play-services-base) PendingResult: the result of a call to a
// Google API. The stand-in's results are ready at once, so the callback gets the result when set.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
