/*
 * Makes a Robolectric run behave as a device does for the app's tests, and drives the app as a
 * user would. host() resets the PreferenceStore singleton and registers telephony for the default
 * data subscription. It also gives ActivityThread a system context and a package manager that
 * reports an SDK sandbox package, and hands each child activity its framework parent through its
 * shadow. startTrial() calls host() before it builds the licence screen. The other helpers run the
 * main looper against wall-clock time, drive an activity's options menu, and drain the queues of
 * started activities that the shadows keep.
 */
package com.drarivik.kbatterydoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.Menu;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

/** The host's part for tests: enter as a new user does, and run the app's timed handlers. */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Fills the host's gaps so that an ActivityGroup's child activities start as on a device: Robolectric's
	 * ActivityThread has no system context and no sandbox package name, and its shadow answers getParent()
	 * from a field of its own, so each child is given the parent the framework attached it to.
	 */
	public static void host() {
		try {
			hostTabs();
		} catch (Exception e) {
			// Checked reflection failures become unchecked, so tests can call host() without a
			// throws clause.
			throw new RuntimeException(e);
		}
	}

	private static void hostTabs() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// a new process on a device: no store left from an earlier test's application
		ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
		// the device's one SIM is the default data subscription
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Registers the manager itself under the default data subscription id, so a lookup by that
		// id gets the same shadowed manager.
		shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
		Class<?> threadClass = Class.forName("android.app.ActivityThread");
		Object thread = ReflectionHelpers.callStaticMethod(threadClass, "currentActivityThread");
		// The application's base context serves as the system context that ActivityThread
		// otherwise lacks here.
		ReflectionHelpers.setField(thread, "mSystemContext", app.getBaseContext());
		final Object packageManager = ReflectionHelpers.callStaticMethod(threadClass, "getPackageManager");
		Class<?> pmInterface = Class.forName("android.content.pm.IPackageManager");
		// Every IPackageManager call except getSdkSandboxPackageName goes on to the original
		// manager; that one call gets a fixed package name.
		Object withSandboxName = Proxy.newProxyInstance(pmInterface.getClassLoader(), new Class<?>[] { pmInterface },
				(proxy, method, args) -> {
					if (method.getName().equals("getSdkSandboxPackageName")) {
						return "com.android.sdksandbox";
					}
					try {
						return method.invoke(packageManager, args);
					} catch (InvocationTargetException e) {
						// Unwraps the reflective wrapper, so callers see the manager's own
						// exception type, as they would without the proxy.
						throw e.getCause();
					}
				});
		ReflectionHelpers.setStaticField(threadClass, "sPackageManager", withSandboxName);
		// The application's PackageManager keeps its own IPackageManager in mPM; without this it
		// would bypass the proxy and miss the sandbox name.
		ReflectionHelpers.setField(app.getPackageManager(), "mPM", withSandboxName);
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			// Runs before onCreate, so the child's shadow knows its parent while the child creates
			// itself; Activity.attach is what sets mParent.
			public void onActivityPreCreated(Activity activity, Bundle state) {
				Activity parent = ReflectionHelpers.getField(activity, "mParent");
				// Top-level activities have no parent and keep the shadow's default.
				if (parent != null) {
					shadowOf(activity).setParent(parent);
				}
			}
			public void onActivityCreated(Activity activity, Bundle state) {
			}
			public void onActivityStarted(Activity activity) {
			}
			public void onActivityResumed(Activity activity) {
			}
			public void onActivityPaused(Activity activity) {
			}
			public void onActivityStopped(Activity activity) {
			}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/** Opens the licence screen and presses its trial button, as a new user does. */
	public static LicStatusActivity startTrial() {
		host();
		ActivityController<LicStatusActivity> controller = Robolectric.buildActivity(LicStatusActivity.class).setup();
		controller.get().findViewById(R.id.btn_try).performClick();
		// Even with 0 the looper runs twice, around one 20 ms sleep, so work posted by the click
		// is done before the screen is returned.
		idle(0);
		return controller.get();
	}

	/** Runs the main looper, letting background timers post, for about the given milliseconds. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Each round runs everything due on the main looper, then sleeps 20 ms so other threads
		// can post; the final run after the deadline picks up what they posted last.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag stays set for the caller; later sleeps then fail at once, so
				// the loop spins until the deadline without sleeping.
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the item from the activity's own options menu, as the user does. */
	public static void clickMenu(Activity activity, int item) {
		// A fresh RoboMenu that the activity fills itself, so the item is found by the id the
		// activity gave it; an id the menu lacks passes null to onOptionsItemSelected.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(item));
	}

	/** The app's next start of the given activity, passing over earlier starts of others; fails if none. */
	public static Intent started(Class<?> cls) {
		Intent next;
		// getNextStartedActivity removes each intent it returns, so starts passed over here are
		// gone for later calls; intents with no component never match.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		throw new AssertionError(cls.getName() + " not started");
	}

	/** Waits up to the given milliseconds for the activity to start another; null if none. */
	public static Intent nextStarted(Activity activity, long millis) {
		long end = System.currentTimeMillis() + millis;
		Intent next;
		// Polls only this activity's shadow and idles 50 ms between polls; with millis 0 it checks
		// once.
		while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			idle(50);
		}
		return next;
	}
}
