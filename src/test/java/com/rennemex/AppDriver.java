package com.rennemex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ComponentCaller;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import portal.AgentPortal;

/**
 * Drives the app in Robolectric as a user would, against the agent portal
 * stand-in: launches what the manifest marks MAIN/LAUNCHER, keeps the stack of
 * activities the app starts, hands results back as Android would, and waits
 * for the app's threads after each step. Used by the tests and by AppStart.
 */
public class AppDriver {
	/**
	 * Tests start as AGENT_IMEI; FirstLoginTest starts as NEW_IMEI.
	 */
	public static final String AGENT_IMEI = "356938035643809", NEW_IMEI = "356938035643817";
	public static final String PRINTER = "BP-Printer";

	/** An activity on the stack and who asked for its result. */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		Activity requester;
		String who;
		int requestCode;
	}

	public final AgentPortal portal;
	private final Application app = RuntimeEnvironment.getApplication();
	private final Deque<Screen> stack = new ArrayDeque<Screen>();
	private final StringBuilder printed = new StringBuilder();
	private PipedInputStream printerSink;
	private int toasts;
	/** The threads there were when the app last settled: any other that runs the app's code is its work. */
	private Set<Thread> idle;

	public AppDriver(String imei) throws Exception {
		portal = AgentPortal.start(0);
		// Threads alive before launch never count as the app's work in settle.
		idle = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		// Set before launch so the app's first request already goes to this portal.
		AppData.host = portal.url();
		AppData.hostURL = AppData.host + "/WebService/iTopUp/agentmobile.php";
		SystemClock.setCurrentTimeMillis(new Date().getTime()); // the phone's clock, for its date pickers
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
		// Granted before launch so the app's permission checks pass without a prompt.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(printer).setName(PRINTER);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setEnabled(true);
		// The only bonded device, so tests take it with iterator().next() and the print screen
		// lists just this printer.
		shadowOf(bluetooth).setBondedDevices(Collections.singleton(printer));
		launch();
	}

	/** Opens what the manifest marks MAIN/LAUNCHER, as the phone's launcher does. */
	public void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first matching activity is used; this throws if the manifest has none.
		ActivityInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
		// A request code of -1 means no result is handed back when it finishes.
		push(main.setClassName(launcher.packageName, launcher.name), null, null, -1);
		settle();
	}

	public void close() {
		portal.stop();
	}

	/** The activity on top, or null once the app has closed. */
	public Activity top() {
		// push adds at the head, so peek is the newest screen.
		return stack.isEmpty() ? null : stack.peek().controller.get();
	}

	/** The screen on top, or the current tab's activity when that is a tab host. */
	public Activity screen() {
		Activity top = top();
		return top instanceof TabActivity ? ((TabActivity) top).getLocalActivityManager().getCurrentActivity() : top;
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** What the printer has received over its Bluetooth socket since the print screen opened. */
	public String printed() throws IOException {
		// Takes only what is already buffered, so this never blocks. read may return fewer bytes
		// than available; only those are appended. Text builds up until the next print screen
		// opens.
		if (printerSink != null && printerSink.available() > 0) {
			byte[] received = new byte[printerSink.available()];
			printed.append(new String(received, 0, printerSink.read(received)));
		}
		return printed.toString();
	}

	public void type(String id, String text) {
		((TextView) find(id, 0)).setText(text);
		settle();
	}

	public void date(String id, int year, int month, int day) {
		((DatePicker) find(id, 0)).updateDate(year, month - 1, day);
	}

	public void click(String target) {
		click(target, 0);
	}

	/** Taps the index-th shown view with that id name, or else with that text. */
	public void click(String target, int index) {
		View view = find(target, index);
		// Climbs from the match to the first ancestor that handles a tap: its own listener, or a
		// list row tapped through the list. At the window root with neither, the match itself is
		// tapped.
		for (View v = view;; v = (View) v.getParent()) {
			ViewParent parent = v.getParent();
			if (v.hasOnClickListeners()) {
				v.performClick();
			} else if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(v);
				if (list.getOnItemClickListener() != null) {
					list.performItemClick(v, position, list.getItemIdAtPosition(position));
				} else {
					// A list without an item listener gets the row's first clickable child tapped
					// instead.
					clickable(v).performClick();
				}
			} else if (parent instanceof View) {
				// Moves on to the parent through the loop's update.
				continue;
			} else {
				view.performClick();
			}
			break;
		}
		settle();
	}

	private static View clickable(View v) {
		// Depth first: the first descendant with a listener wins, otherwise v itself is returned.
		if (v.hasOnClickListeners() || !(v instanceof ViewGroup)) {
			return v;
		}
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View child = clickable(((ViewGroup) v).getChildAt(i));
			if (child.hasOnClickListeners()) {
				return child;
			}
		}
		return v;
	}

	/** Taps the indicator of the index-th tab. */
	public void tab(int index) {
		((TabActivity) top()).getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
		settle();
	}

	public void menu(String id) {
		// Menu items are named by resource id names; an unknown name resolves to 0.
		shadowOf(top()).clickMenuItem(id(id));
		settle();
	}

	public void back() {
		key(KeyEvent.KEYCODE_BACK);
	}

	/** A hardware key, to the dialog on top if there is one, else to the activity. */
	public void key(int code) {
		List<View> roots = roots();
		// Dialogs come after the activity's window, so the last root is the topmost.
		View top = roots.get(roots.size() - 1);
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		settle();
	}

	public boolean shows(String target) {
		return !matches(target).isEmpty();
	}

	/** The texts on screen, dialogs last. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (View root : roots()) {
			collectTexts(root, texts);
		}
		return texts;
	}

	private static void collectTexts(View v, List<String> texts) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	public View find(String target, int index) {
		List<View> found = matches(target);
		if (found.size() <= index) {
			throw new AssertionError("No " + target + " on screen: " + texts());
		}
		return found.get(index);
	}

	private List<View> matches(String target) {
		int id = id(target);
		List<View> found = new ArrayList<View>();
		List<View> roots = roots();
		// Searches from the topmost window down and stops at the first with a match, so a dialog's
		// OK wins over one behind it. The index counts within that window only.
		Collections.reverse(roots);
		for (View root : roots) {
			collect(root, id, target, found);
			if (!found.isEmpty()) {
				break;
			}
		}
		return found;
	}

	private static void collect(View v, int id, String text, List<View> found) {
		if (!v.isShown()) {
			return;
		}
		// If the name is an id name, only the id is compared, never text. Otherwise the text's
		// first line must equal it: "Balance\n100" matches "Balance".
		if (id != 0 ? v.getId() == id : v instanceof TextView && ((TextView) v).getText().toString().split("\n")[0].equals(text)) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, text, found);
			}
		}
	}

	private int id(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	/** The top activity's window and the dialogs shown over it, bottom first. */
	private List<View> roots() {
		List<View> views = windows();
		// Windows before the top activity's decor view belong to screens below it and are left
		// out. An unregistered decor view (-1) keeps them all. With no activity the list is empty.
		int from = top() == null ? views.size() : views.indexOf(top().getWindow().getDecorView());
		return new ArrayList<View>(views.subList(Math.max(from, 0), views.size()));
	}

	private static List<View> windows() {
		// Copied so callers can reorder or remove without touching the window manager's own list.
		return new ArrayList<View>(ReflectionHelpers.<List<View>> getField(WindowManagerGlobal.getInstance(), "mViews"));
	}

	/** Writes a PNG of the screen: the top activity with its dialogs drawn centred over it. */
	public void shot(String file) throws IOException {
		List<View> roots = roots();
		View base = roots.get(0);
		Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View root : roots) {
			canvas.save();
			// Centres each window on the first: a 400x300 dialog over 480x800 is moved by (40,
			// 250).
			canvas.translate((base.getWidth() - root.getWidth()) / 2f, (base.getHeight() - root.getHeight()) / 2f);
			root.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private void push(Intent intent, Activity requester, String who, int requestCode) throws Exception {
		// Each print screen gets a fresh socket and capture, so one print's output never mixes
		// with the last.
		if (intent.getComponent().getClassName().endsWith("GetBTPairedDevices")) {
			listenOnPrinter();
		}
		Screen screen = new Screen();
		screen.requester = requester;
		screen.who = who;
		screen.requestCode = requestCode;
		screen.controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		stack.push(screen);
		screen.controller.setup();
	}

	/** Robolectric's printer socket: one per run, so a new one for each print, with room for a whole receipt. */
	private void listenOnPrinter() throws IOException {
		ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator().next()
				.createRfcommSocketToServiceRecord(null);
		// 65536 bytes: a writer that fills the pipe blocks until printed() reads it.
		printerSink = new PipedInputStream(1 << 16);
		shadowOf(socket).setOutputStream(new PipedOutputStream(printerSink));
		printed.setLength(0);
	}

	/** Runs the main looper until the app's own threads are done and no new screen opens or closes. */
	public void settle() {
		// Gives up after 20 seconds without failing; the next step then runs on whatever is shown.
		long deadline = System.currentTimeMillis() + 20000;
		int quiet = 0;
		// Settled after five rounds in a row with no app thread running and no screen opened or
		// closed, each at least 20 ms of looper time plus a 10 ms sleep.
		while (quiet < 5 && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			quiet++;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// A new thread holds this up only while one of its frames is in the app's package.
				if (!idle.contains(t) && runsTheApp(t)) {
					quiet = 0;
				}
			}
			try {
				// Non-short-circuit | so finishes are followed even in a round that also followed
				// starts.
				if (followStarts() | followFinishes()) {
					quiet = 0;
				}
				Thread.sleep(10);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		// Threads still running at the deadline count as idle from now on.
		idle = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		// Only the latest toast's text can be read, so several toasts in one step log just the
		// last.
		while (ShadowToast.shownToastCount() > toasts) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			toasts = ShadowToast.shownToastCount();
		}
	}

	private static boolean runsTheApp(Thread t) {
		for (StackTraceElement frame : t.getStackTrace()) {
			if (frame.getClassName().startsWith("com.rennemex.")) {
				return true;
			}
		}
		return false;
	}

	private boolean followStarts() throws Exception {
		boolean any = false;
		ShadowActivity.IntentForResult started;
		// Drains every start the top asked for. A pushed screen becomes the top, so a start it
		// asks for while being set up is followed next.
		while (top() != null && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			Activity requester = top();
			String who = null;
			if (requester instanceof TabActivity) {
				// Recording the current tab's tag sends the result to that tab's activity, not to
				// the host.
				who = ((TabActivity) requester).getTabHost().getCurrentTabTag();
			}
			push(started.intent, requester, who, started.requestCode);
			any = true;
		}
		return any;
	}

	private boolean followFinishes() {
		// Walks a copy because it removes from the stack. At most one screen finishes per call;
		// true makes settle keep going.
		for (Screen screen : new ArrayList<Screen>(stack)) {
			Activity activity = screen.controller.get();
			if (activity instanceof TabActivity && !activity.isFinishing()) {
				// Robolectric's finish() doesn't hand a tab's finish on to its host as Android does
				Activity child = ((TabActivity) activity).getLocalActivityManager().getCurrentActivity();
				if (child != null && child.isFinishing()) {
					activity.finishFromChild(child);
				}
			}
			if (!activity.isFinishing()) {
				continue;
			}
			stack.remove(screen);
			ShadowActivity shadow = Shadow.extract(activity);
			int resultCode = shadow.getResultCode();
			Intent data = shadow.getResultIntent();
			screen.controller.pause().stop().destroy();
			// its window and any dialog it left open go with it, as Android removes leaked windows
			IBinder token = activity.getWindow().getAttributes().token;
			for (View root : windows()) {
				if (token != null && ((WindowManager.LayoutParams) root.getLayoutParams()).token == token) {
					WindowManagerGlobal.getInstance().removeView(root, true);
				}
			}
			// A result goes back only if one was asked for and the requester is still open.
			if (screen.requestCode >= 0 && onStack(screen.requester)) {
				// A reflective call: these parameter types must match the framework method
				// exactly, or the call throws.
				ReflectionHelpers.callInstanceMethod(Activity.class, screen.requester, "dispatchActivityResult",
						ClassParameter.from(String.class, screen.who), ClassParameter.from(int.class, screen.requestCode),
						ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
						ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "driver"));
			}
			return true;
		}
		return false;
	}

	private boolean onStack(Activity activity) {
		for (Screen screen : stack) {
			if (screen.controller.get() == activity) {
				return true;
			}
		}
		return false;
	}
}
