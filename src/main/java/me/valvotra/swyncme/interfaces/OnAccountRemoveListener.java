/*
 * Reports how an account removal ended, with a message on failure.
 */
package me.valvotra.swyncme.interfaces;

public interface OnAccountRemoveListener {
    void onRemovalSuccessful();

    void onRemovalFailure(String errorMessage);
}
