package com.brareno.core.internal;

import com.brareno.core.ApiCallback;

final class PPCore$23 extends WrappedApiCallback<Boolean> {
    final PPCore core;

    PPCore$23(PPCore core, ApiCallback callback) {
        super(callback);
        this.core = core;
    }

    @Override
    public final void onSuccess(Boolean result) {
        // Login result is cleared before the caller is notified; intentionalLogout is set before
        // onLogout runs.
        PPCore.getInstance().setRawLoginResult(null);
        this.getOrignial().onSuccess(result);
        this.core.intentionalLogout.set(true);
        this.core.onLogout();
    }
}
