package com.brareno.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.brareno.core.ApiCallback;
import com.brareno.core.ErrorCode;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.model.Member;
import com.brareno.core.model.purchase.VaAccount;

import org.apache.http.conn.ConnectTimeoutException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PPCoreTest {

	@Test
	public void nonOkEnvelopeRaisesApiFailWithCodeAndParams() {
		try {
			RequestProcessor.parse("{\"result_code\":\"112\",\"error_params\":{\"email\":\"a@b.c\"},\"data\":null}", Member.class);
			fail();
		} catch (ApiFailException e) {
			assertEquals(ErrorCode.API_ERR_AUTH_NEED_PASSWORD, e.resultCode);
			assertEquals("a@b.c", e.errorParams.get("email"));
		}
	}

	@Test
	public void timeoutsAndOtherFailuresMapApart() {
		assertTrue(RequestProcessor.failure(new ConnectTimeoutException()) instanceof TimeoutException);
		assertTrue(RequestProcessor.failure(new IOException()) instanceof RequestFailException);
	}

	@Test
	public void loggedOutCallSendsNothingAndCallsNothing() {
		PPCore.init(RuntimeEnvironment.getApplication(), new PPConfig(1, "k", "s", PPConfig.ApiServer.DEV, PPConfig.Country.KOR, false, null),
				new Handler(Looper.getMainLooper()), null);
		List<String> calls = new ArrayList<String>();
		ApiCallback<List<VaAccount>> cb = new ApiCallback<>() {
			public void onPrepare() { calls.add("prepare"); }
			public void onSuccess(List<VaAccount> r) { calls.add("success"); }
			public void onError(Throwable e) { calls.add("error"); }
			public void onAlreadyRunning() { calls.add("running"); }
		};
		assertFalse(PPCore.getInstance().listAccounts(cb));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(calls.isEmpty());
	}
}
