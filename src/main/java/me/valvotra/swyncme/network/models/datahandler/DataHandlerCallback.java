/*
 * Receives handler results: lists, single items, success flags, or an error. Each is tagged with
 * the HandlerResponseCode of its operation.
 */
package me.valvotra.swyncme.network.models.datahandler;

import java.util.List;

public interface DataHandlerCallback<T> {
    void onDataListHandlerComplete(List<T> resultList, HandlerResponseCode responseCode);

    void onDataHandlerComplete(T result, HandlerResponseCode responseCode);

    void onDataStatusHandlerComplete(boolean status, HandlerResponseCode responseCode);

    void onDataHandlerError(HandlerResponseCode responseCode);
}
