/*
 * Runs the start flow as one JUnit test that saves screenshots instead of asserting. From the
 * launcher activity it follows each screen's next started intent until none comes or twelve images
 * exist, and it creates and starts services as the app requests them. At the end it clicks the
 * main screen's tabs. The count field both numbers the files and caps the walk, so guide pages use
 * up part of the twelve.
 */
package com.drarivik.kbatterydoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.drarivik.kbatterydoctor.service.PowerUsageRankService;
import com.drarivik.kbatterydoctor.standin.StandInServer;
import com.drarivik.kbatterydoctor_jp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part of a start, run as `mvn -q test -Dtest=StartDriver`: opens the manifest's launcher
 * activity, lets the app's timed handlers run, follows each activity and service the app starts, presses
 * what a new user presses (the trial button, the guide's start button, each tab) and saves a PNG of every
 * screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartDriver {
	/**
	 * Relative to the working directory, where Maven's target folder lives.
	 */
	private final File dir = new File("target/screens");
	/**
	 * Incremented by every save, so it counts images, not screens.
	 */
	private int count;
	/** The services running, each created once as the system does. */
	private final Map<Class<?>, ServiceController<Service>> services = new HashMap<>();

	@Test
	public void start() throws Exception {
		dir.mkdirs();
		// the servers the app calls: the stand-in answers on this machine
		StandInServer server = new StandInServer();
		server.start();
		try {
			run();
		} finally {
			// Stopped in finally, so the server's port is freed even when the walk throws.
			server.stop();
		}
	}

	private void run() throws Exception {
		TestSupport.host();
		Application app = RuntimeEnvironment.getApplication();
		// the rank service runs in a process of its own; the system hands its binder to whoever binds it
		PowerUsageRankService rank = Robolectric.buildService(PowerUsageRankService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PowerUsageRankService.class),
				rank.onBind(new Intent()));
		// The manifest's launcher activity starts the walk.
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		// Stops when a screen starts nothing within 5 s, or once twelve images exist, which also
		// ends screens that keep starting one another.
		while (next != null && count < 12) {
			activity = open(next);
			next = TestSupport.nextStarted(activity, 5000);
		}
		// The main screen: each tab as a user taps it.
		int[] tabs = { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5 };
		// Only the main screen has the tab row; any other last screen ends the run.
		if (activity instanceof BatteryTabActivity) {
			for (int tab : tabs) {
				activity.findViewById(tab).performClick();
				TestSupport.idle(300);
				// Maps each tab id back to its position 1 to 5 for the file name, e.g. R.id.tab3
				// gives a name ending in -tab3.png.
				save(activity, "tab" + (tab == R.id.tab1 ? 1 : tab == R.id.tab2 ? 2 : tab == R.id.tab3 ? 3
						: tab == R.id.tab4 ? 4 : 5));
			}
		}
	}

	private Activity open(Intent intent) throws Exception {
		// Loads the class named in the intent, so Robolectric builds the very activity the app
		// asked for.
		Class<?> cls = Class.forName(intent.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
		TestSupport.idle(300);
		// Services started during create and resume are running before the screenshot is taken.
		startServices();
		save(activity, "");
		// The licence screen is left through its trial button.
		if (activity instanceof LicStatusActivity) {
			activity.findViewById(R.id.btn_try).performClick();
		} else if (activity instanceof GuideActivity) {
			ViewPager pager = (ViewPager) activity.findViewById(R.id.guide_viewpager);
			// Pages 1 to 4 are the second to fifth pages, saved as page2 to page5; page 0 was
			// already saved above.
			for (int page = 1; page < 5; page++) {
				pager.setCurrentItem(page, false);
				TestSupport.idle(100);
				save(activity, "page" + (page + 1));
			}
			activity.findViewById(R.id.guide_start_use).performClick();
		}
		// The second drain catches services started by the press.
		TestSupport.idle(100);
		startServices();
		return activity;
	}

	/** Starts each service the app asked for, as the host does: created once, then each start goes to it. */
	@SuppressWarnings("unchecked")
	private void startServices() throws Exception {
		Intent service;
		// Each call takes one intent off Robolectric's queue of started services, so the loop ends
		// once the queue is empty.
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<Service> cls = (Class<Service>) Class.forName(service.getComponent().getClassName());
			ServiceController<Service> running = services.get(cls);
			// The first start of a class creates it; later starts reuse its controller, so
			// onCreate runs once.
			if (running == null) {
				services.put(cls, running = Robolectric.buildService(cls, service).create());
			}
			// Every start goes out with flags 0 and start id 1.
			running.withIntent(service).startCommand(0, 1);
			System.out.println("service  " + cls.getName());
		}
	}

	private void save(Activity activity, String part) throws Exception {
		View root = activity.getWindow().getDecorView();
		// At least 1 × 1, because Bitmap.createBitmap throws for a zero size when the decor view
		// has not been laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// E.g. a guide page saved as the third image is named 03-GuideActivity-page2.png.
		String name = String.format("%02d-%s%s.png", ++count, activity.getClass().getSimpleName(),
				part.isEmpty() ? "" : "-" + part);
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen   " + activity.getClass().getName() + "  -> target/screens/" + name);
	}
}
