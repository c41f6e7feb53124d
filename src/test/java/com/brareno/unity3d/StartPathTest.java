/*
 * Checks the start path against the fixture's server: auto-login must reach Unity with a guest
 * member, and a leaderboard opened from its facade call must show the server's ranking.
 */
package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.brareno.FacadeFixture;
import com.brareno.ui.activity.PPLeaderBoard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start's path: initializeBrareNo, autoLogin, then a screen opened from its facade call. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
	private FacadeFixture f;

	@Before
	public void setUp() throws Exception {
		f = new FacadeFixture();
	}

	@After
	public void tearDown() {
		f.close();
	}

	@Test
	public void autoLoginReachesTheGameWithTheStandInsMember() {
		f.facade.autoLogin();
		assertTrue(f.await("didAutoLogIn").startsWith("{\"nickname\":\"Guest"));
	}

	@Test
	public void leaderboardDetailShowsTheStandInsRanking() {
		f.facade.autoLogin();
		f.await("didAutoLogIn");
		f.facade.openLeaderboardDetail(10);
		// A single idle pass lets the facade start the activity, so that its intent is recorded.
		FacadeFixture.idleUntil(() -> true);
		Intent i = FacadeFixture.startedActivity();
		assertEquals(PPLeaderBoard.class.getName(), i.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(PPLeaderBoard.class, i).setup().get();
		FacadeFixture.idleUntil(() -> FacadeFixture.texts(a).contains("Alice"));
		// Rank, name and score follow one another for each row, in rank order.
		assertTrue(FacadeFixture.texts(a).contains("1 | Alice | 1500 | 2 | Carol | 1200 | 3 | Bob | 900"));
	}
}
