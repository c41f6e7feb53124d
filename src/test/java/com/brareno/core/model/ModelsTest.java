/*
 * Unit checks on model classes under Robolectric. They cover a District's Parcelable round trip
 * through an Intent, Member.clone copying the basic fields, the ordering of LogLevel values, and
 * ErrorCode's lookup by string with its fallbacks.
 */
package com.brareno.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import com.brareno.core.ErrorCode;
import com.brareno.core.LogLevel;
import com.brareno.core.exception.ApiFailException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	@Test
	public void districtSurvivesParcelledIntent() {
		District d = new District();
		d.setDistrictSrl(9999);
		d.setDistrictName("Seoul");
		Parcel p = Parcel.obtain();
		// Writing the whole Intent to a Parcel exercises District's own Parcelable writing.
		// setDataPosition(0) rewinds the parcel so it can be read back from the start.
		new Intent().putExtra("county", d).writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent back = Intent.CREATOR.createFromParcel(p);
		// Without District's class loader the extras could not rebuild the custom Parcelable.
		back.setExtrasClassLoader(District.class.getClassLoader());
		District r = back.getExtras().getParcelable("county");
		// Not the same instance, which proves it was rebuilt from the parcel rather than returned
		// by reference.
		assertNotSame(d, r);
		assertEquals("Seoul", r.getDistrictName());
		assertTrue(r.isSpecialDistrict());
	}

	@Test
	public void memberCloneCopiesBasicMemberFields() {
		Member m = new Member();
		m.memberId = 7;
		m.nickname = "nick";
		m.profileImgUrl = "http://img";
		Member c = m.clone();
		assertEquals(7, c.getMemberId());
		assertEquals("nick", c.getNickname());
		assertEquals("http://img", c.getProfileImgUrl());
	}

	@Test
	public void logLevelsRiseWithSeverity() {
		assertTrue(LogLevel.DEBUG.logLevel < LogLevel.INFO.logLevel);
		assertTrue(LogLevel.INFO.logLevel < LogLevel.WARN.logLevel);
		assertTrue(LogLevel.WARN.logLevel < LogLevel.ERROR.logLevel);
	}

	@Test
	public void errorCodeLookupAndApiFailDefault() {
		assertEquals(ErrorCode.API_ERR_AUTH_NEED_PASSWORD, ErrorCode.getErrorCode("112"));
		// A code string with no match falls back to API_ERR_EXEC.
		assertEquals(ErrorCode.API_ERR_EXEC, ErrorCode.getErrorCode("nope"));
		// A null argument gives API_ERR_UNKNOWN.
		assertEquals(ErrorCode.API_ERR_UNKNOWN, new ApiFailException(null).resultCode);
	}
}
