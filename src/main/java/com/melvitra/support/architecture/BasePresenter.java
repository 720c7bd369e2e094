/*
 * Contract by which a presenter attaches to and detaches from its view.
 */
package com.melvitra.support.architecture;

public interface BasePresenter<T> {
    void takeView(T view);

    void dropView();
}
