/*
 * Contract for running use-case work and for handing a response to its callback, either as a
 * success or as an error.
 */
package com.melvitra.support.architecture;

/**
 * Back execution and results from {@link UseCase}.
 */
public interface UseCaseScheduler {

    void execute(Runnable runnable);

    <V extends UseCase.ResponseValues> void notifyResponse(final V response,
            final UseCase.UseCaseCallback<V> useCaseCallback);

    <V extends UseCase.ResponseValues> void onError(final V response,
            final UseCase.UseCaseCallback<V> useCaseCallback);
}
