/*
 * A script runner in the place of Unity. Each line of the calls file is tokenized, and its first
 * word picks a PPFacade method or a static KakaoInterface method with the same argument count,
 * called by reflection. Arguments are converted to that method's parameter types. After each call,
 * settle drives the main looper and the billing service until things go quiet. Then any started
 * activities are built and their texts printed, and a newly shown toast is printed too. A failing
 * line is reported and the run carries on with the next one.
 */
package com.brareno.example;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.brareno.FacadeFixture;
import com.brareno.core.internal.request.RequestProcessor;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unity's part: runs the PPFacade / KakaoInterface calls of the file in system property "calls", prints what comes back.
 * "$tid" in a call stands for the transaction_id of the last queryPurchaseProperties message the game received.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	/**
	 * Group 1 is a quoted token without its quotes, which may contain spaces; group 2 is a bare
	 * word. For example, `buy "a b" 3 null # x` gives buy, "a b", 3 and null, and stops at #.
	 */
	private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");
	private FacadeFixture f;
	/**
	 * How many toasts had been shown the last time they were counted.
	 */
	private int toasts;

	@Test
	public void runCalls() throws Exception {
		f = new FacadeFixture();
		try {
			// Lets the startup requests and messages finish before the first call runs.
			settle();
			for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "samples/calls.txt")))) {
				List<String> args = new ArrayList<String>();
				Matcher m = TOKEN.matcher(line);
				while (m.find() && !(m.group(2) != null && m.group(2).startsWith("#")))
					args.add(m.group(1) != null ? m.group(1) : "null".equals(m.group(2)) ? null : "$tid".equals(m.group(2)) ? lastTid() : m.group(2));
				if (args.isEmpty())
					continue;
				String name = args.remove(0);
				System.out.println("> " + line.trim());
				try {
					// KakaoInterface calls are looked up on that class and invoked with a null
					// target, so they must be static methods.
					call(name.startsWith("KakaoInterface.") ? null : f.facade, name.replace("KakaoInterface.", ""), args);
					settle();
					showStarted();
					// Reads the count and stores the new one in the same expression. When several
					// toasts appeared, only the latest one is printed.
					if (toasts != (toasts = ShadowToast.shownToastCount()))
						System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
				} catch (Exception e) {
					// Reflection wraps the method's own exception, so it is unwrapped before
					// printing.
					Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
					System.out.println("[failure] " + name);
					t.printStackTrace(System.out);
				}
			}
			// A run that produced no Unity message at all fails.
			assertFalse(UnityPlayer.messages.isEmpty());
		} finally {
			f.close();
		}
	}

	private static String lastTid() {
		String query = "BrareNo queryPurchaseProperties ";
		// Searches from the newest message. Returns null if there is no such message or its
		// transaction_id is JSON null.
		for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--)
			if (UnityPlayer.messages.get(i).startsWith(query)) {
				JsonElement tid = JsonParser.parseString(UnityPlayer.messages.get(i).substring(query.length())).getAsJsonObject().get("transaction_id");
				return tid.isJsonNull() ? null : tid.getAsString();
			}
		return null;
	}

	private void call(Object target, String name, List<String> args) throws Exception {
		Class<?> cls = target != null ? target.getClass() : Class.forName("com.kakao.inter.KakaoInterface");
		// The first public method with the right name and argument count is used. getMethods has
		// no fixed order, so which overload runs among equal counts is not determined.
		for (Method method : cls.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(name) || types.length != args.size())
				continue;
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++)
				values[i] = convert(types[i], args.get(i));
			Object r = method.invoke(target, values);
			if (r != null)
				System.out.println("= " + r);
			return;
		}
		throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
	}

	/**
	 * Array values are split on commas and an empty string gives an empty array. int parts are
	 * trimmed and String parts are not. An Activity parameter always receives the fixture's game,
	 * whatever the token.
	 */
	private Object convert(Class<?> type, String s) {
		if (s == null)
			return null;
		if (type == int.class)
			return Integer.parseInt(s);
		if (type == long.class)
			return Long.parseLong(s);
		if (type == boolean.class)
			return Boolean.parseBoolean(s);
		if (type == String[].class)
			return s.isEmpty() ? new String[0] : s.split(",");
		if (type == int[].class) {
			String[] parts = s.isEmpty() ? new String[0] : s.split(",");
			int[] ints = new int[parts.length];
			for (int i = 0; i < parts.length; i++)
				ints[i] = Integer.parseInt(parts[i].trim());
			return ints;
		}
		if (type == Activity.class)
			return f.game;
		return s;
	}

	/**
	 * Runs the main looper, handing started services to the SDK's own, until no Unity message, request or due task came
	 * for about 300 ms (at most 5 s).
	 */
	private void settle() throws InterruptedException {
		ThreadPoolExecutor requests = (ThreadPoolExecutor) RequestProcessor.EXECUTOR;
		long end = System.currentTimeMillis() + 5000, quiet = System.currentTimeMillis();
		int seen = UnityPlayer.messages.size();
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			f.handStartedServices();
			Thread.sleep(20);
			Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
			// A zero Duration means nothing is scheduled. A task due within 1 s still counts as
			// pending work.
			boolean due = !next.isZero() && next.toMillis() - SystemClock.uptimeMillis() < 1000;
			// A new message, a running request or a task that is due soon each restart the 300 ms
			// quiet window.
			if (UnityPlayer.messages.size() != seen || requests.getActiveCount() > 0 || due) {
				seen = UnityPlayer.messages.size();
				quiet = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quiet > 300)
				break;
		}
	}

	private void showStarted() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
			settle();
			System.out.println("[activity] " + cls.getSimpleName() + ": " + FacadeFixture.texts(screen));
		}
	}
}
