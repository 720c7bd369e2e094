package com.melvitra.support.architecture;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs use cases on a small thread pool and posts their results to the main thread. Several use
 * cases may run at once, and one may block waiting for a main-thread callback.
 */
public class UseCaseThreadPoolScheduler implements UseCaseScheduler {

    private static final int POOL_SIZE = 4;

    private static final int MAX_POOL_SIZE = 8;

    private static final int TIMEOUT = 30;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(POOL_SIZE,
            MAX_POOL_SIZE, TIMEOUT, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(POOL_SIZE));

    @Override
    public void execute(Runnable runnable) {
        mThreadPoolExecutor.execute(runnable);
    }

    @Override
    public <V extends UseCase.ResponseValues> void notifyResponse(final V response,
            final UseCase.UseCaseCallback<V> useCaseCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                useCaseCallback.onSuccess(response);
            }
        });
    }

    @Override
    public <V extends UseCase.ResponseValues> void onError(final V response,
            final UseCase.UseCaseCallback<V> useCaseCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                useCaseCallback.onError(response);
            }
        });
    }
}
