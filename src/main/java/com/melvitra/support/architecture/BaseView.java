/*
 * Marker type for views; it declares no methods and only carries a type parameter.
 */
package com.melvitra.support.architecture;

public interface BaseView<T> {
}
