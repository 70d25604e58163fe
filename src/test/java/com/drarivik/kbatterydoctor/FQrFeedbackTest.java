/*
 * Drives the share, scan and feedback screens through Robolectric and checks what reaches disk,
 * preferences, toasts and a local server. Sharing writes the mode stored in custom slot 2 into a
 * PNG card, and ZXing reads the card's QR text back. Scanning feeds a camera frame built from such
 * a code into the scan screen and checks the custom mode it imports. Feedback posts to a local
 * StandInServer, and the test decodes what arrived. Each test starts from reset singletons and
 * mounted storage, and any scan screen it opens is torn down afterwards so its camera is released.
 */
package com.drarivik.kbatterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.barcode.camera.CameraManager;
import com.drarivik.kbatterydoctor.standin.StandInServer;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor.util.StorageUtil;
import com.drarivik.kbatterydoctor_jp.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLDecoder;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Part F: sharing a mode as a QR card, importing it by scan, and the feedback form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FQrFeedbackTest {
	private Context app;
	/**
	 * Both seeded and read back by the tests; fetched only after the singleton reset, so each test
	 * gets a fresh instance.
	 */
	private PreferenceStore prefs;

	@Before
	public void setUp() {
		// A new process per test: the app's singletons start empty (Robolectric keeps class statics).
		ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
		// Cleared as well, so a scan test gets a new CameraManager rather than one holding the
		// previous test's camera.
		ReflectionHelpers.setStaticField(CameraManager.class, "cameraManager", null);
		TestSupport.startTrial();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceStore.getInstance(app);
		// Mounted by default; the storage test switches it to removed and back.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The host's media layer knows the scan beep: a short sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	// ---- share: GenerateQRcodeActivity ----

	/** Stores a custom mode in slot 2 (the one the share screen reads) as the edit screens do. */
	private void storeSharedMode() {
		// Makes slot 2 the selected custom index; each setter below writes one field of that slot,
		// in the order the shared text lists them.
		prefs.setCustomUserModeSelectedIndex(2);
		prefs.setScreenBrightnessMode(2, 0);
		prefs.setScreenBrightness(2, 40);
		prefs.setScreenOffTimeout(2, 15000);
		prefs.setMobileData(2, false);
		prefs.setWifiSetting(2, 2);
		prefs.setBluetoothSetting(2, true);
		prefs.setMasterSyncAutoMatically(2, false);
		prefs.setVibrateMode(2, 1);
		prefs.setFeedBack(2, false);
	}

	/**
	 * The text the card's code must hold for storeSharedMode's values: a prefix and then nine
	 * fields in setter order, e.g. brightness mode 0, brightness 40, timeout 15000 ms, Wi-Fi 2,
	 * and vibrate mode 1 written as true.
	 */
	private static final String SHARED = "drarivik,0,40,15000,false,2,true,false,true,false";

	/** The main screen, as the user opens it. */
	private BatteryTabActivity main() {
		// setup() runs create, start and resume; the idle lets the tabs' posted work run before
		// the test clicks anything.
		BatteryTabActivity main = Robolectric.buildActivity(BatteryTabActivity.class).setup().get();
		TestSupport.idle(300);
		return main;
	}

	/** The main menu's item opens the screen. */
	private Intent fromMainMenu(int item, Class<?> screen) {
		// Only the started intent is kept, so a test can seed preferences first and build the
		// screen later.
		TestSupport.clickMenu(main(), item);
		return TestSupport.started(screen);
	}

	/** Opens the share screen and waits until it has saved the card and closed. */
	private GenerateQRcodeActivity share(Intent intent) {
		// Returns only after the screen has closed itself, so tests can then read the card and the
		// latest toast.
		GenerateQRcodeActivity activity = Robolectric.buildActivity(GenerateQRcodeActivity.class, intent).setup().get();
		waitUntilFinishing(activity);
		return activity;
	}

	private static void waitUntilFinishing(android.app.Activity activity) {
		// Polls the wall clock for up to 15 s, idling 50 ms at a time, because saving and closing
		// do not finish inside setup().
		long end = System.currentTimeMillis() + 15000;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			TestSupport.idle(50);
		}
		// Fails the test if the screen was still open when time ran out.
		assertTrue("screen closed", activity.isFinishing());
	}

	private static File card() {
		// Every share writes to this one fixed name, so tests delete it first when they must know
		// whether a new card was made.
		return new File(StorageUtil.getAppDir(), "shared.png");
	}

	/** Reads the QR code on the card (drawn at 30,340, 140 px). */
	private static String readCardCode(BufferedImage image) throws Exception {
		// Takes a 160 px square from 20,330, 10 px wider than the code on every side, so the
		// reader gets a light border around it. The scansize of 160 packs the rows tightly. decode
		// throws if no code is found.
		int[] pixels = image.getRGB(20, 330, 160, 160, null, 0, 160);
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(160, 160, pixels)))).getText();
	}

	/** On a 480 px wide screen the battery picture is scaled to 141 px high beside the time texts. */
	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void shareSavesCardWithModeCode() throws Exception {
		// Only the menu's intent is captured here; the screen is built later by share, after the
		// mode is stored.
		Intent opened = fromMainMenu(R.id.menu_qrcode, GenerateQRcodeActivity.class);
		storeSharedMode();
		card().delete();
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new android.content.pm.ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "Send";
		// Gives ACTION_SEND for image/png one handler, so the chooser is started instead of the
		// no-app toast seen in the next test.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), mail);
		// With 135.7 stored, the tip below is formatted with 135, not 136.
		prefs.setBatteryAvailableTime(135.7f);
		GenerateQRcodeActivity activity = share(opened);
		assertEquals(activity.getString(R.string.shared_setting),
				((TextView) activity.findViewById(R.id.shared_title_txt)).getText().toString());
		assertEquals(app.getString(R.string.time_left_tip, 135), activity.timeTipText);
		// the saved card goes to the chooser of sharing apps
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The saved card is handed to a chooser that wraps the send intent.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		// The stream must point at the same file that card() names.
		assertEquals(Uri.fromFile(card()), send.getParcelableExtra(Intent.EXTRA_STREAM));
		BufferedImage image = ImageIO.read(card());
		// The card is a 420 × 500 image.
		assertEquals(420, image.getWidth());
		assertEquals(500, image.getHeight());
		assertEquals(SHARED, readCardCode(image));
		// The battery picture sits left of the time texts, on the panel behind it.
		int battery = 0;
		// Rows 169 to 309 are 141 rows, the picture's scaled height; columns 40 to 199 lie left of
		// the time texts.
		for (int y = 169; y < 310; y++) {
			for (int x = 40; x < 200; x++) {
				// Colours are compared without alpha against the panel colour sampled at 25,200,
				// left of the picture; any other colour counts as drawn.
				if ((image.getRGB(x, y) & 0xFFFFFF) != (image.getRGB(25, 200) & 0xFFFFFF)) {
					battery++;
				}
			}
		}
		// More than 500 differing pixels rules out an empty panel without fixing the picture's
		// exact shape.
		assertTrue("battery drawn", battery > 500);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The latest dialog may be null if none was shown; either way no progress dialog may
		// remain open.
		assertFalse("progress closed", progress != null && progress.isShowing());
	}

	@Test
	public void shareErrorsEndInToastOrDialog() {
		// Saved, but no app takes the card: told so.
		share(null);
		// No handler is registered for the image here, so the screen reports that no app was
		// found.
		assertEquals(app.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());

		// No storage: toast and close, nothing saved.
		card().delete();
		// The card was deleted just before, so the assertion below proves this run wrote nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// The finished activity is kept so its handler can be driven directly below.
		GenerateQRcodeActivity activity = share(null);
		assertEquals(app.getString(R.string.sdcard_not_ready), ShadowToast.getTextOfLatestToast());
		assertFalse(card().exists());
		// Restored so the later steps start with storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// The encoder hands over no image: info error, nothing saved.
		activity.handler.obtainMessage(32, null).sendToTarget();
		// After message 32 with no object is sent straight to the screen's handler, this waits up
		// to 10 s for that exact toast, since the previous toast stays the latest until then.
		long end = System.currentTimeMillis() + 10000;
		while (!app.getString(R.string.info_error).equals(ShadowToast.getTextOfLatestToast())
				&& System.currentTimeMillis() < end) {
			TestSupport.idle(50);
		}
		assertEquals(app.getString(R.string.info_error), ShadowToast.getTextOfLatestToast());
		assertFalse(card().exists());

		// Encoding failed: the failure dialog; its OK closes it with the screen.
		activity.handler.obtainMessage(33).sendToTarget();
		// Message 33 shows the failure dialog once the main looper runs.
		TestSupport.idle(0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.generate_info_failure), shadowOf(dialog).getTitle().toString());
		assertTrue(dialog.isShowing());
		// The failure path has also cleared the task reference.
		assertNull(activity.qrCodeTask);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle(0);
		assertFalse(dialog.isShowing());
	}

	// ---- scan: CaptureActivity ----

	private ActivityController<CaptureActivity> scanner;

	/** The host pauses a scan screen when it closes: decoding stops and the camera is released. */
	@After
	public void closeScanner() {
		if (scanner != null) {
			// Pause comes first, because that is where decoding stops and the camera is released.
			scanner.pause().stop().destroy();
			scanner = null;
		}
	}

	/** Opens the scan screen and lets the host create its preview surface. */
	private CaptureActivity openScanner(Intent intent) {
		// Any earlier scan screen is closed first, so two screens never hold the camera singleton
		// at once.
		closeScanner();
		scanner = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
		CaptureActivity activity = scanner.get();
		// The host never creates the preview surface itself, so each callback the screen
		// registered is told by hand that the surface exists.
		SurfaceView surface = (SurfaceView) activity.findViewById(R.id.preview_view);
		SurfaceHolder holder = surface.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Lets the work posted on surface creation run before any frame arrives.
		TestSupport.idle(0);
		return activity;
	}

	/** The camera shows a frame holding the code; waits for the result dialog. */
	private AlertDialog showToCamera(CaptureActivity activity, int[] argb, int size) {
		// Reads the private camera field of the CameraManager singleton (reset in setUp) to reach
		// the camera the screen opened.
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		// The frame is built at the preview size the camera reports, because the decoder reads it
		// as a frame of those dimensions.
		Camera.Size preview = camera.getParameters().getPreviewSize();
		// Delivers exactly one frame, as if the camera had captured it.
		shadowOf(camera).invokePreviewCallback(nv21(argb, size, preview.width, preview.height));
		long end = System.currentTimeMillis() + 10000;
		Dialog dialog = null;
		// Waits for a dialog that is showing: a dismissed dialog from an earlier scan stays the
		// latest until a new one appears.
		while ((dialog == null || !dialog.isShowing()) && System.currentTimeMillis() < end) {
			TestSupport.idle(50);
			dialog = ShadowDialog.getLatestDialog();
		}
		// Only null fails here; on timeout a dialog that is not showing is still returned.
		assertNotNull("result dialog", dialog);
		return (AlertDialog) dialog;
	}

	/** A grey preview frame with the square image in its centre (luminance plane, neutral chroma). */
	private static byte[] nv21(int[] argb, int size, int width, int height) {
		// NV21 is a full-size luminance plane followed by interleaved chroma at quarter
		// resolution, so width × height × 3 / 2 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// 128 is mid-grey luminance and neutral chroma, the background around the code.
		java.util.Arrays.fill(frame, (byte) 128);
		// Centres the image, e.g. a 140 px code on a 640 × 480 preview starts at 250,170; the
		// image must fit inside the frame or the writes below go out of range.
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				int c = argb[y * size + x];
				// 0.299 R + 0.587 G + 0.114 B in integer thousandths: black gives 0, and white
				// gives 255, which the byte cast stores as -1 and a reader taking it unsigned sees
				// as 255.
				int lum = (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000;
				// Only the luminance plane is written; the chroma after it keeps its neutral
				// value.
				frame[(top + y) * width + left + x] = (byte) lum;
			}
		}
		return frame;
	}

	private static int[] qr(String text) throws Exception {
		// ZXing scales the code to fill a 140 × 140 matrix, the size of the code drawn on the
		// card.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 140, 140);
		int[] argb = new int[140 * 140];
		for (int y = 0; y < 140; y++) {
			for (int x = 0; x < 140; x++) {
				// Set modules become opaque black and the others opaque white, row-major as nv21
				// indexes them.
				argb[y * 140 + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		return argb;
	}

	@Test
	public void scanOfSharedCardImportsSameNineSettings() throws Exception {
		// The main screen comes first because the scanner is reached through its saving tab.
		BatteryTabActivity main = main();
		// storeSharedMode followed by share makes the app draw its own card, so the scan reads
		// exactly that image.
		storeSharedMode();
		share(null);
		BufferedImage image = ImageIO.read(card());
		// Cuts out the 140 px code exactly where the card draws it.
		int[] code = image.getRGB(30, 340, 140, 140, null, 0, 140);
		// An empty custom list makes the import the first custom mode, numbered 1.
		prefs.setCustomUserModeList("");

		// the saving tab's title button opens the scanner
		main.findViewById(R.id.tab3).performClick();
		// The tab's screen lives in the local activity manager under tab_saving_mode, not as a
		// separately started activity.
		TestSupport.idle(300);
		android.app.Activity modes = main.getLocalActivityManager().getActivity("tab_saving_mode");
		assertTrue(modes.findViewById(R.id.goto_battery_info).isShown());
		modes.findViewById(R.id.goto_battery_info).performClick();
		CaptureActivity activity = openScanner(TestSupport.started(CaptureActivity.class));
		// The card's own pixels go to the camera, and the success dialog must follow.
		AlertDialog dialog = showToCamera(activity, code, 140);
		assertEquals(activity.getString(R.string.parse_succeed_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle(0);

		// A new custom mode "Scan1" in slot 3, current, with the sender's nine settings.
		assertEquals("Scan1", prefs.getCustomUserModeList());
		// The first listed custom name takes slot 3; the import test below shows the third name
		// taking slot 5.
		assertEquals(3, prefs.getCustomUserModeSelectedIndex(-1));
		assertEquals("Scan1", prefs.getCurrentSavingMode(""));
		// Each pair compares slot 2, written by storeSharedMode, with the imported slot 3.
		assertEquals(prefs.getScreenBrightnessMode(2, -1), prefs.getScreenBrightnessMode(3, -1));
		assertEquals(prefs.getScreenBrightness(2, -1), prefs.getScreenBrightness(3, -1));
		assertEquals(prefs.getScreenOffTimeout(2, -1), prefs.getScreenOffTimeout(3, -1));
		assertEquals(prefs.getMobileData(2, true), prefs.getMobileData(3, true));
		assertEquals(prefs.getWifiSetting(2, -1), prefs.getWifiSetting(3, -1));
		assertEquals(prefs.getBluetoothSetting(2), prefs.getBluetoothSetting(3));
		assertEquals(prefs.getMasterSyncAutoMatically(2), prefs.getMasterSyncAutoMatically(3));
		assertEquals(prefs.isVibrateMode(2), prefs.isVibrateMode(3));
		assertEquals(prefs.isFeedback(2), prefs.isFeedback(3));
		// Applied to the phone, and the time gained is told.
		assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(40, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		// The minutes gained are not fixed, so the message is formatted with 12345 as a marker and
		// split there to get the text before and after the number.
		String[] told = app.getString(R.string.mode_optimization_result, "Scan1", 12345).split("12345");
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith(told[0]) && toast.endsWith(told[1]));
		// Accepting the import also closes the scan screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void scanCancelStoresNothing() throws Exception {
		// A null intent opens the scanner on its own, without the main screen.
		CaptureActivity activity = openScanner(null);
		AlertDialog dialog = showToCamera(activity, qr(SHARED), 140);
		// The negative button cancels: the screen closes and nothing is written.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle(0);
		assertTrue(activity.isFinishing());
		assertEquals("", prefs.getCustomUserModeList());
		// -1 is the default, returned only because nothing was ever stored in slot 3.
		assertEquals(-1, prefs.getScreenOffTimeout(3, -1));
	}

	@Test
	public void foreignCodeShowsParseFailedAndOkScansAgain() throws Exception {
		CaptureActivity activity = openScanner(null);
		// A readable QR code whose text is not a shared mode.
		AlertDialog failed = showToCamera(activity, qr("http://example.com/"), 140);
		assertEquals(activity.getString(R.string.parse_failed_title), shadowOf(failed).getTitle().toString());
		// OK on the failure dialog restarts scanning rather than closing the screen.
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle(0);
		assertFalse(activity.isFinishing());
		// The restarted scan reads the next frame.
		AlertDialog next = showToCamera(activity, qr(SHARED), 140);
		// showToCamera skips the dismissed failure dialog, so this is the new scan's result.
		assertEquals(activity.getString(R.string.parse_succeed_title), shadowOf(next).getTitle().toString());
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		// Pausing the controller alone must release the camera; closeScanner then finishes the
		// teardown.
		scanner.pause();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void importNumbersAfterOwnNamesAndRejectsMalformedCode() throws Exception {
		// "Scanner" starts like the prefix but has no number; "Scan2" was imported before.
		prefs.setCustomUserModeList("Scan2|Scanner");
		CaptureActivity activity = openScanner(null);
		showToCamera(activity, qr(SHARED), 140).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle(0);
		// The new name is appended at the end of the list.
		assertEquals("Scan2|Scanner|Scan3", prefs.getCustomUserModeList());
		// The slot is 3 plus the name's position: Scan3 is third, at position 2, giving slot 5,
		// just as Scan1 in an empty list got slot 3.
		assertEquals(5, prefs.getCustomUserModeSelectedIndex(-1));
		// The settings land in slot 5, not in slot 3.
		assertEquals(15000, prefs.getScreenOffTimeout(5, -1));

		// Too few fields: nothing is named or added.
		CaptureActivity second = openScanner(null);
		// Only three comma fields, short of the prefix plus nine settings; openScanner has already
		// closed the first screen.
		showToCamera(second, qr("drarivik,0,40"), 140).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle(0);
		// A malformed code gives a failure toast and leaves the list as it was.
		assertEquals(app.getString(R.string.import_failure), ShadowToast.getTextOfLatestToast());
		assertEquals("Scan2|Scanner|Scan3", prefs.getCustomUserModeList());
	}

	// ---- feedback: SuggestionFeedback ----

	@Test
	public void feedbackGoesToCollectorAsEncoded() throws Exception {
		// Records the requests the app sends; it is stopped in finally even when an assertion
		// fails.
		StandInServer server = new StandInServer();
		server.start();
		try {
			SuggestionFeedback activity = Robolectric.buildActivity(SuggestionFeedback.class,
					fromMainMenu(R.id.menu_feedback, SuggestionFeedback.class)).setup().get();
			((TextView) activity.findViewById(R.id.feedback_suggestion_edittext)).setText("Longer standby please");
			((TextView) activity.findViewById(R.id.feedback_suggestion_connection_edittext)).setText("me@example.com");
			activity.findViewById(R.id.feedback_submit_button).performClick();
			// The toast and the closing happen on the click itself, before the request is seen by
			// the server.
			assertEquals(app.getString(R.string.feedback_suggestion_submit_success), ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());

			// Waits up to 10 s for a request to that host and path; null means none arrived.
			StandInServer.Request request = server.awaitRequest("feedback.example", "/collect/", 10000);
			assertNotNull(request);
			String param = request.param("param");
			// The param value is pipe-separated key=value fields, starting with the s, idx and
			// verx fields and then check.
			assertTrue(param, param.startsWith("s=YOUR_STAT_SOURCE_ID|idx=1|verx=1|check="));
			String ctent = null;
			// The ctent value is URL-encoded, so it is decoded before the Base64 step.
			for (String field : param.split("\\|")) {
				if (field.startsWith("ctent=")) {
					ctent = URLDecoder.decode(field.substring(6), "UTF-8");
				}
			}
			// URL-safe Base64 with no padding and no line breaks, holding UTF-8 text.
			String text = new String(Base64.decode(ctent, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8");
			// The contact line and the version line come first; the suggestion ends the text.
			assertTrue(text, text.contains("Contact: me@example.com\n"));
			// The version line is there (the app's own package is looked up).
			assertTrue(text, text.contains(app.getString(R.string.mguard_version, 1)));
			assertTrue(text, text.endsWith("Longer standby please"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void feedbackChecksTextAndNetworkAndReturnCloses() {
		// Built without an intent, and submit is pressed while both fields are empty.
		SuggestionFeedback activity = Robolectric.buildActivity(SuggestionFeedback.class).setup().get();
		activity.findViewById(R.id.feedback_submit_button).performClick();
		assertEquals(app.getString(R.string.feedback_suggestion_submit_empty_fail), ShadowToast.getTextOfLatestToast());

		((TextView) activity.findViewById(R.id.feedback_suggestion_edittext)).setText("Hi");
		// With text present, the network check comes next; no active network fails it.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.feedback_submit_button).performClick();
		assertEquals(app.getString(R.string.feedback_suggestion_submit_null_network_fail),
				ShadowToast.getTextOfLatestToast());
		// A failed check leaves the screen open so the user can try again.
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.feedback_return_button).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void forumLinkOpensBrowserOrTellsThereIsNone() {
		SuggestionFeedback activity = Robolectric.buildActivity(SuggestionFeedback.class).setup().get();
		// The website text carries a clickable span; the first one is the forum link.
		TextView link = (TextView) activity.findViewById(R.id.feedback_suggestion_website_txt);
		Spanned text = (Spanned) link.getText();
		ClickableSpan span = text.getSpans(0, text.length(), ClickableSpan.class)[0];

		// No app resolves the link yet, so the click only shows the no-browser toast.
		span.onClick(link);
		assertEquals(app.getString(R.string.no_have_browser_software), ShadowToast.getTextOfLatestToast());

		// The link's intent, registered below so the package manager finds one browser for it.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://forum.example/forum-6495-1.html"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
		span.onClick(link);
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The started browser gets the same address that was registered.
		assertEquals(view.getData(), started.getData());
	}

	@Test
	public void shareToACardThatCannotBeWrittenToldAndClosed() {
		// a folder holds the card's name, so the file cannot be opened
		card().delete();
		// With the file deleted, mkdirs puts a directory at the card's path, so opening it for
		// writing fails.
		card().mkdirs();
		try {
			share(null);
			// A failed write gives the same toast as missing storage.
			assertEquals(app.getString(R.string.sdcard_not_ready), ShadowToast.getTextOfLatestToast());
		} finally {
			// delete removes the directory because it is empty, so later tests can write the card
			// again.
			card().delete();
		}
	}
}
