package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.RequestProcessor;

/**
 * Unregisters the device on a worker thread; PPCore$16$1 handles the answer. callback delivers on
 * the init handler.
 */
final class PPCore$16 implements Runnable {
    final PPCore core;
    final ApiCallback<Boolean> callback;

    PPCore$16(PPCore core, ApiCallback<Boolean> callback) {
        this.core = core;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            RequestProcessor.execute(core.newRequest(RequestFactory.UNREGISTER_DEVICE.method, RequestFactory.UNREGISTER_DEVICE.path, null, true),
                    new PPCore$16$1(this));
        } catch (Exception e) {
            callback.onError(RequestProcessor.failure(e));
        }
    }
}
