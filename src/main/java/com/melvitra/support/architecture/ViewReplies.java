package com.melvitra.support.architecture;

import java.util.ArrayList;
import java.util.List;

/**
 * What a presenter has to hand its view while it has none (between dropView and takeView, e.g.
 * while the screen is paused): held in the order it arrived and run when the view is taken again.
 */
public final class ViewReplies {

    private final List<Runnable> held = new ArrayList<>();
    private boolean viewTaken;

    /**
     * Called from takeView: runs what was held, oldest first.
     */
    public void viewTaken() {
        viewTaken = true;
        List<Runnable> replies = new ArrayList<>(held);
        held.clear();
        for (Runnable reply : replies) {
            reply.run();
        }
    }

    /**
     * Called from dropView.
     */
    public void viewDropped() {
        viewTaken = false;
    }

    /**
     * Runs the reply now while the view is taken; otherwise holds it for viewTaken.
     */
    public void deliver(Runnable reply) {
        if (viewTaken) {
            reply.run();
        } else {
            held.add(reply);
        }
    }

    /**
     * The callback's success and error both go through deliver.
     */
    public <R> UseCase.UseCaseCallback<R> whileViewTaken(final UseCase.UseCaseCallback<R> callback) {
        return new UseCase.UseCaseCallback<R>() {
            @Override
            public void onSuccess(final R response) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onError(final R response) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(response);
                    }
                });
            }
        };
    }
}
