package com.rendazo.fullmarketing.common.network;

/**
 * Answer of RequestHelper.sendAsyncRequest, called on the main thread.
 */
public interface RequestCallback {
    /**
     * The server replied; the reply may still say the request failed (see isSuccess()).
     */
    void onSuccess(ResponseEntity response);

    /**
     * The server could not be reached or its reply could not be read.
     */
    void onFailure(Exception ex);
}
