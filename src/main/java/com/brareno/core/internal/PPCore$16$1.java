package com.brareno.core.internal;

import android.content.SharedPreferences;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

final class PPCore$16$1 implements ResponseHandler<String> {
    final PPCore$16 outer;

    PPCore$16$1(PPCore$16 outer) {
        this.outer = outer;
    }

    // Clears the local device state once the unregister request has been answered.
    @Override
    public final String handleResponse(HttpResponse response) {
        // Runs for any answered response without checking its status. Prefs are committed
        // synchronously and the uuid file deleted before the callback, so the callback sees
        // cleared state.
        SharedPreferences.Editor editor = this.outer.core.getSharedPref().edit();
        editor.clear();
        editor.commit();
        this.outer.core.ctx.deleteFile("brareno.uuid");
        Log.w("pplus", "succeeded unregister device");
        this.outer.callback.onSuccess(Boolean.valueOf(true));
        return null;
    }
}
