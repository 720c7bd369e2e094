/*
 * Base for a unit of work: code in this package stores the request and the callback through
 * package-private setters, then run() hands the stored request to the subclass's executeUseCase,
 * so setRequestValues must come before run. Results go back through the stored callback.
 */
package com.melvitra.support.architecture;

public abstract class UseCase<
        Q extends UseCase.RequestValues,
        P extends UseCase.ResponseValues> {

    private Q requestValues;

    private UseCaseCallback<P> useCaseCallback;

    public Q getRequestValues() {
        return requestValues;
    }

    void setRequestValues(Q requestValues) {
        this.requestValues = requestValues;
    }

    public UseCaseCallback<P> getUseCaseCallback() {
        return useCaseCallback;
    }

    void setUseCaseCallback(UseCaseCallback<P> useCaseCallback) {
        this.useCaseCallback = useCaseCallback;
    }

    /**
     * With no request set, executeUseCase receives null.
     */
    void run() {
        executeUseCase(requestValues);
    }

    protected abstract void executeUseCase(Q requestValues);

    public interface RequestValues {
    }

    public interface ResponseValues {
    }

    public interface UseCaseCallback<R> {
        void onSuccess(R response);

        void onError(R response);
    }
}
