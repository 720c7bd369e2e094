/*
 * Checks that UseCaseHandler runs a UseCase away from the main thread and hands its success or
 * error to the callback on the main thread, and only once the main looper runs. Each call to run
 * starts a new Doubler through the shared handler, waits for the worker to finish executeUseCase,
 * checks that no result has arrived yet, then idles the main looper so the posted callback can add
 * its line to results. Each response records the thread that made it, so the test can show that
 * this thread is not the main one.
 */
package com.melvitra.support.architecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UseCaseHandlerTest {

    /**
     * One class serves as both request and response; thread is set only on the response, inside
     * executeUseCase.
     */
    static class Values implements UseCase.RequestValues, UseCase.ResponseValues {
        final int value;
        Thread thread;

        Values(int value) {
            this.value = value;
        }
    }

    /** Doubles a number off the main thread; a negative one is an error. */
    static class Doubler extends UseCase<Values, Values> {
        /**
         * Counted down after the callback has been called, so the test thread knows the worker is
         * done even though nothing has been delivered yet.
         */
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        protected void executeUseCase(Values request) {
            Values response = new Values(request.value * 2);
            response.thread = Thread.currentThread();
            // Example: 21 gives a response of 42 sent to onSuccess; -1 gives -2 sent to onError.
            if (request.value < 0) {
                getUseCaseCallback().onError(response);
            } else {
                getUseCaseCallback().onSuccess(response);
            }
            done.countDown();
        }
    }

    private final List<String> results = new ArrayList<>();

    private void run(int value) throws InterruptedException {
        Doubler doubler = new Doubler();
        // A one-element array lets the anonymous callback hand the response back to run.
        final Values[] worker = new Values[1];
        UseCaseHandler.getInstance().execute(doubler, new Values(value), new UseCase.UseCaseCallback<Values>() {
            @Override
            public void onSuccess(Values response) {
                assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                worker[0] = response;
                results.add("ok " + response.value);
            }

            @Override
            public void onError(Values response) {
                assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                worker[0] = response;
                results.add("error " + response.value);
            }
        });
        doubler.done.await(5, TimeUnit.SECONDS);
        // Nothing is delivered until the main looper runs.
        assertEquals(0, results.size());
        // The callback runs here, so worker[0] is only set after this call and the assertions
        // inside the callback fail from this call.
        ShadowLooper.idleMainLooper();
        assertNotSame(Looper.getMainLooper().getThread(), worker[0].thread);
    }

    @Test
    public void runsOffTheMainThreadAndDeliversSuccessAndErrorOnIt() throws Exception {
        run(21);
        assertEquals("ok 42", results.remove(0));
        run(-1);
        assertEquals("error -2", results.remove(0));
    }
}
