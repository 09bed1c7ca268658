/*
 * Drives the app under Robolectric by alternating actions on views with rounds of host work. One
 * backend server is kept per JVM across sandboxes, and each AppDriver clears the app's static
 * state. waitUntil advances the paused main looper by the wall-clock time that passed and calls
 * idle to run started services, while next and waitFor turn start requests into activities kept in
 * started. The navigation and view helpers are built on those loops.
 */
package com.zalmevik.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.android.activities.ClaimPhotosActivity;
import com.zalmevik.android.activities.MyGalleryActivity;
import com.zalmevik.android.activities.MyPhotosActivity;
import com.zalmevik.android.activities.PhotoOptionsActivity;
import com.zalmevik.android.bean.AlbumBeanContainer;
import com.zalmevik.android.bean.BitmapBeanContainer;
import com.zalmevik.android.bean.ImageBeanContainer;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.activities.SignActivity;
import com.zalmevik.android.activities.StoryPlayActivity;
import com.zalmevik.android.sectiongridmaster.SectionedGridViewAdapter.ButtonViewHolder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import backend.BackendServer;

/**
 * Plays the host's part for tests and the start command: runs the backend replacement, idles the
 * main looper, runs the services the app starts and follows the activities it starts.
 */
public final class AppDriver {

	/**
	 * Static, so all drivers in one sandbox share a server.
	 */
	private static BackendServer server;
	/**
	 * Activities this driver built, oldest first; next reads them newest first.
	 */
	private final List<Activity> started = new ArrayList<>();
	/**
	 * Grows for the driver's life: every other kind of started service is added and none is
	 * removed.
	 */
	private final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();

	public static synchronized BackendServer server() {
		// Each Robolectric sandbox (one per graphics mode) loads its own copy of this class; the one
		// whose server holds the port is kept in the JVM's properties and stopped when another starts.
		if (server == null || System.getProperties().get(BackendServer.class.getName()) != server) {
			// The stop action is kept as a Runnable because each sandbox's BackendServer is a
			// different class, while Runnable is shared by all; the old server is stopped before
			// the new one starts.
			Object other = System.getProperties().get(BackendServer.class.getName() + ".stop");
			if (other instanceof Runnable) {
				((Runnable) other).run();
			}
			try {
				server = BackendServer.start(new File("stubs/server/data"));
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			// A local copy keeps the stop action bound to this server even after the field
			// changes.
			BackendServer started = server;
			System.getProperties().put(BackendServer.class.getName(), started);
			System.getProperties().put(BackendServer.class.getName() + ".stop", (Runnable) started::stop);
		}
		return server;
	}

	/** Each driver is a new start of the app's process: the state it keeps in statics starts over. */
	public AppDriver() {
		// These statics would otherwise carry over from an earlier test in the same sandbox.
		Const.ISCOLLAGE = false;
		Const.ISMYALBUM = false;
		Const.POSITION = 0;
		for (Class<?> container : new Class<?>[] { AlbumBeanContainer.class, ImageBeanContainer.class,
				BitmapBeanContainer.class }) {
			try {
				java.lang.reflect.Field instance = container.getDeclaredField("minstance");
				instance.setAccessible(true);
				// Sets each container's static minstance to null, so no instance from an earlier
				// test remains; a renamed field fails at once as IllegalStateException.
				instance.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Launches the manifest's launcher activity. */
	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first launcher match is used; get(0) throws if there is none.
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0).activityInfo.name;
		try {
			return start(Class.forName(name).asSubclass(Activity.class), new Intent());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public <T extends Activity> T start(Class<T> type, Intent intent) {
		intent.setClassName(RuntimeEnvironment.getApplication(), type.getName());
		// setup takes the activity through create, start, post-create, resume and visible before
		// it is returned.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		started.add(activity);
		return activity;
	}

	/** Takes the device off its network; returns the network it had, for online. */
	public static NetworkInfo offline() {
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo active = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		return active;
	}

	/** Puts the device back on the network that offline returned. */
	public static void online(NetworkInfo network) {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
	}

	/** Idles the main looper and runs started services until the condition holds or time runs out. */
	public boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		long last = System.currentTimeMillis();
		while (true) {
			// The main looper's clock moves by the time waited, as on a device, so delayed posts run.
			long now = System.currentTimeMillis();
			// Example: if a round took 20 ms of real time, the looper runs what was due in those
			// 20 ms, so a post delayed by 500 ms runs after about 25 rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			idle();
			// Checked after the round, so a condition already true returns true even with a
			// timeout of 0.
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The sleep lets the app's background threads make progress between rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt for the caller and ends the wait as a timeout would.
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	public void settle(long ms) {
		// A condition that never holds runs rounds for the whole time.
		waitUntil(() -> false, ms);
	}

	/** One round of the host's work: the main looper and the services started since the last round. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent service;
		// Looping until none is left also runs services started by a service in this round.
		while ((service = app.getNextStartedService()) != null) {
			try {
				Class<?> type = Class.forName(service.getComponent().getClassName());
				if (IntentService.class.isAssignableFrom(type)) {
					// An IntentService runs to completion on the test thread: create, its one
					// intent, destroy.
					Robolectric.buildIntentService((Class) type, service).create().handleIntent().destroy();
				} else {
					// The system lists a started service among the running ones (Ion asks before loading).
					ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
					info.service = service.getComponent();
					running.add(info);
					// The whole list is set each time, so earlier services stay listed.
					shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
							.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
					// Delivered with start id 1 and never destroyed here.
					Robolectric.buildService((Class<? extends Service>) type, service).create().startCommand(0, 1);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			// What a service posted to the main thread runs before the next service starts.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The activity started next by any activity or the application, built and shown, or null. */
	public Activity next() {
		idle();
		// The application's start comes first; each call builds at most one activity.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		for (int i = started.size() - 1; intent == null && i >= 0; i--) {
			intent = shadowOf(started.get(i)).getNextStartedActivity();
		}
		if (intent == null) {
			return null;
		}
		try {
			return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits for the app to start an activity of the given class, following the ones before it. */
	public <T extends Activity> T waitFor(Class<T> type, long timeoutMs) {
		Activity[] found = new Activity[1];
		waitUntil(() -> {
			Activity a;
			// Drains every pending start per round; activities of other classes are still built
			// and kept, so their own starts are followed too.
			while ((a = next()) != null) {
				if (type.isInstance(a)) {
					found[0] = a;
					return true;
				}
			}
			return false;
		}, timeoutMs);
		// found[0] is still null after a timeout, and type.cast(null) returns null.
		return type.cast(found[0]);
	}

	/** Signs in through SignActivity as a person would and returns the screen it leads to. */
	public ClaimPhotosActivity signIn(String email, String password) {
		// Makes sure the backend runs before the sign-in screen sends requests.
		server();
		SignActivity sign = start(SignActivity.class, new Intent());
		((EditText) sign.findViewById(R.id.activity_sign_et_username)).setText(email);
		((EditText) sign.findViewById(R.id.activity_sign_et_password)).setText(password);
		sign.findViewById(R.id.activity_sign_btn_singin).performClick();
		// Null if the claim screen did not start within 10 seconds.
		return waitFor(ClaimPhotosActivity.class, 10000);
	}

	/** Signs in with the seed account of stubs/server/data/accounts.json. */
	public ClaimPhotosActivity signIn() {
		return signIn("tester@example.com", "Secret123!");
	}

	/** The texts a person sees on the activity's window. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A hidden view hides its whole subtree, so its children are not visited.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Signs in with the seed account and opens the gallery from the claim screen. */
	public MyGalleryActivity openGallery() {
		signIn().findViewById(R.id.activity_claim_photos_btn_go_to_gallery).performClick();
		return waitFor(MyGalleryActivity.class, 5000);
	}

	/** Taps the gallery row showing the album's name and waits for its grid to fill. */
	public MyPhotosActivity openAlbum(MyGalleryActivity gallery, String name) {
		ListView list = gallery.findViewById(R.id.activity_my_gallery_lv_photos);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.listphotoadapter_tv_place_name)).getText())) {
				// Every matching row is clicked, not only the first; only rows the list has laid
				// out can match, and the position doubles as the id.
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		MyPhotosActivity photos = waitFor(MyPhotosActivity.class, 5000);
		// The activity can appear before its grid has cells, so that is waited for separately.
		waitUntil(() -> !gridCells(photos.findViewById(R.id.listview)).isEmpty(), 10000);
		return photos;
	}

	/** Signed in with the seed account, taps a cell of its album Beach Day and returns the photo screen. */
	public PhotoOptionsActivity openPhoto(int cell) {
		gridCells(openAlbum(openGallery(), "Beach Day").findViewById(R.id.listview)).get(cell).performClick();
		PhotoOptionsActivity options = waitFor(PhotoOptionsActivity.class, 5000);
		// Lets the photo screen's short delayed posts run before it is returned.
		settle(100);
		return options;
	}

	/** Waits for the story player to show its first slide. */
	public StoryPlayActivity playing(StoryPlayActivity play) {
		assertTrue(waitUntil(() -> ((ViewGroup) play.findViewById(R.id.view_pager_frame)).getChildCount() > 0, 10000));
		// One more round so work started by the first slide has run.
		idle();
		return play;
	}

	/** The shown cells of a sectioned photo grid, in order (each cell carries a ButtonViewHolder). */
	public static List<View> gridCells(View grid) {
		List<View> out = new ArrayList<>();
		// A cell is not searched further, and a hidden cell is left out.
		if (grid.getTag() instanceof ButtonViewHolder) {
			if (grid.getVisibility() == View.VISIBLE) {
				out.add(grid);
			}
		} else if (grid instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) grid).getChildCount(); i++) {
				out.addAll(gridCells(((ViewGroup) grid).getChildAt(i)));
			}
		}
		return out;
	}

	/** The views of the type under root, in order. */
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> out = new ArrayList<>();
		// The root counts too, and a match is searched further, so nested matches appear, outer
		// ones first.
		if (type.isInstance(root)) {
			out.add(type.cast(root));
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			out.addAll(views(((ViewGroup) root).getChildAt(i), type));
		}
		return out;
	}

	/** Opens the side menu of a signed-in screen with its top-right button and returns the row with the title. */
	public View menuRow(Activity screen, int title) {
		screen.findViewById(R.id.iv_top_right).performClick();
		ListView menu = screen.findViewById(R.id.drawer_menu_lv_menu);
		// Has the list create its row views so they can be searched as children.
		shadowOf(menu).populateItems();
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView shown = menu.getChildAt(i).findViewById(R.id.drawer_adapter_tv_menu_title);
			if (screen.getString(title).contentEquals(shown.getText())) {
				return menu.getChildAt(i);
			}
		}
		throw new AssertionError("no menu row " + screen.getString(title));
	}

	/** Waits for an alert (not a request's progress), presses its button; returns its message, or its title without one. */
	public String answer(int button) {
		if (!waitUntil(() -> {
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog, so it is excluded here to skip a request's
			// spinner.
			return alert != null && alert.isShowing() && !(alert instanceof ProgressDialog);
		}, 10000)) {
			throw new AssertionError("no alert shown");
		}
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence message = shadowOf(alert).getMessage();
		String text = String.valueOf(message != null && message.length() > 0 ? message : shadowOf(alert).getTitle());
		alert.getButton(button).performClick();
		// Runs what the button's listener posted before returning.
		idle();
		return text;
	}

	/** A finger's tap at the point of the view, once it is laid out. */
	public void touch(View view, float x, float y) {
		if (!waitUntil(() -> view.isShown() && view.getWidth() > 0, 3000)) {
			throw new AssertionError("view not shown");
		}
		long t = SystemClock.uptimeMillis();
		// Dispatched straight to the view, so x and y are in its own coordinates; down and up 20
		// ms apart at one point make a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
	}
}
