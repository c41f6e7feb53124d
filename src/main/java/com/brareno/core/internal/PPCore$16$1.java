package com.brareno.core.internal;

import android.content.SharedPreferences;
import android.util.Log;

import com.brareno.core.internal.request.RequestProcessor;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;

final class PPCore$16$1 implements ResponseHandler<String> {
    final PPCore$16 outer;

    PPCore$16$1(PPCore$16 outer) {
        this.outer = outer;
    }

    // Clears the local device state once the server has accepted the unregister request.
    @Override
    public final String handleResponse(HttpResponse response) throws HttpResponseException {
        // An HTTP error status throws, and PPCore$16 reports it as an error with the local state
        // kept. Prefs are committed synchronously and the uuid file deleted before the callback,
        // so the callback sees cleared state.
        RequestProcessor.entity(response);
        SharedPreferences.Editor editor = this.outer.core.getSharedPref().edit();
        editor.clear();
        editor.commit();
        this.outer.core.ctx.deleteFile("brareno.uuid");
        Log.w("pplus", "succeeded unregister device");
        this.outer.callback.onSuccess(Boolean.valueOf(true));
        return null;
    }
}
