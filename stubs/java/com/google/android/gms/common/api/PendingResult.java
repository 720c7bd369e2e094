/*
 * Stand-in for com.google.android.gms.common.api.PendingResult (Play services). Play services are
 * not served for this code and need a device. The stand-ins compute their results at once, so
 * await() never blocks.
 */
package com.google.android.gms.common.api;

public final class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Returns at once: the result was computed when this was made.
     */
    public R await() {
        return result;
    }
}
