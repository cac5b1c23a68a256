/*
 * Robolectric tests of the start path and the ad banners. They cover Splash routing by the
 * ShowToturial flag, the banner network stored from an ad-config answer served by a local
 * HttpServer, the walkthrough's pages and its two controls, the main screen's buttons, the health
 * page, and which banner each screen adds for each stored network name. Helpers run the main
 * looper until a condition holds and read the next activity that an activity started.
 */
package com.zalvoza.SleepAnalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.revmob.ads.banner.RevMobBanner;
import com.sun.net.httpserver.HttpServer;
import com.zalvoza.SleepAnalyzer.AddNetworks.ConstantCodes;
import com.zalvoza.SleepAnalyzer.AddNetworks.RaveMobNetworkService;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start, ad-network choice, walkthrough, main screen, health tips and banners. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Splash writes the chosen network name here and the banner screens read it back.
	 */
	private final SharedPreferences adPrefs = app.getSharedPreferences(ConstantCodes.APPLICATION_SHAREDPREFRENCE,
			Context.MODE_PRIVATE);

	/** Runs the main thread's work until done holds, for up to five seconds. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Runs up to 100 rounds of a 50 ms sleep followed by a main-looper idle, so work posted
		// from background threads gets run. On timeout it returns quietly and leaves the caller's
		// assertion to fail.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String opened(Activity activity) {
		// getNextStartedActivity takes the intent off the queue, so each call sees the following
		// start; with none left, the chained call fails on null.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void splashOpensTheWalkthroughOnceThenTheMainScreen() throws Exception {
		Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
		await(() -> splash.isFinishing());
		assertEquals(WalkThroughActivity.class.getName(), opened(splash));

		// Once ShowToturial is stored as false, the next Splash skips the walkthrough and opens
		// the main screen.
		app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putBoolean("ShowToturial", false).commit();
		Activity again = Robolectric.buildActivity(Splash.class).setup().get();
		await(() -> again.isFinishing());
		assertEquals(Sleep_Analyzer_MainActivity.class.getName(), opened(again));
	}

	@Test
	public void adConfigAnswerStoresTheBannerNetworkOnlyOnSuccess() throws Exception {
		String[] answer = new String[1];
		AtomicInteger served = new AtomicInteger();
		// The stub listens on port 80 of the loopback interface. served grows only when the app's
		// request reaches it, and any query other than the package name gets a 404.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/adv_net/WS/advnet/", exchange -> {
			byte[] body = answer[0].getBytes("UTF-8");
			exchange.sendResponseHeaders(exchange.getRequestURI().getQuery().equals("p=com.zalvoza.SleepAnalyzer")
					? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			served.incrementAndGet();
		});
		server.start();
		try {
			// The first answer, a success naming revmob, stores revmob. A failure flag, an empty
			// data list and an unparsable body must each leave it in place, since every round
			// asserts revmob.
			String[] answers = { "{\"settings\":{\"success\":\"1\"},\"data\":[{\"aa_name\":\"revmob\"}]}",
					"{\"settings\":{\"success\":\"0\"},\"data\":[{\"aa_name\":\"admob\"}]}",
					"{\"settings\":{\"success\":\"1\"},\"data\":[]}", "not json" };
			for (String each : answers) {
				answer[0] = each;
				int before = served.get();
				Robolectric.buildActivity(Splash.class).setup();
				// Waits until the request is served, then sleeps and idles again so Splash can
				// finish handling the answer before the preference is read.
				await(() -> served.get() > before);
				Thread.sleep(200);
				shadowOf(Looper.getMainLooper()).idle();
				// The answer itself is the assertion message, so a failure names the case that
				// broke.
				assertEquals(each, "revmob", adPrefs.getString(ConstantCodes.APPLICATION_PREFRENCE_ADD_NAME_KEY, null));
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void walkthroughShowsThreePagesRemembersDontShowAndGoesIn() {
		FragmentActivity walk = Robolectric.buildActivity(WalkThroughActivity.class).setup().visible().get();
		ViewPager pager = (ViewPager) walk.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		int[] pictures = { R.drawable.tut_watch, R.drawable.tut_bed, R.drawable.tut_time };
		for (int i = 0; i < 3; i++) {
			pager.setCurrentItem(i);
			shadowOf(Looper.getMainLooper()).idle();
			// The page's fragment is found by the pager tag android:switcher:<pager
			// id>:<position>. setCurrentItem and the idle come first so that the page exists.
			View page = walk.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i)
					.getView();
			// The fragment's view wraps the ImageView that onCreateView returned, so the picture
			// is its first child.
			ImageView picture = (ImageView) ((ViewGroup) page).getChildAt(0);
			// The resource each drawable was loaded from must follow the order tut_watch, tut_bed,
			// tut_time.
			assertEquals(pictures[i], shadowOf(picture.getDrawable()).getCreatedFromResId());
		}

		// Ticking don't-show stores ShowToturial as false at once. goIn then opens the main screen
		// and finishes the walkthrough.
		walk.findViewById(R.id.checkBoxDontShow).performClick();
		assertFalse(app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getBoolean("ShowToturial", true));
		walk.findViewById(R.id.goInButton).performClick();
		assertEquals(Sleep_Analyzer_MainActivity.class.getName(), opened(walk));
		assertTrue(walk.isFinishing());
	}

	@Test
	public void mainScreenOpensEachPart() {
		Activity main = Robolectric.buildActivity(Sleep_Analyzer_MainActivity.class).setup().get();
		// buttons and screens are parallel arrays, and each click is matched with the start it
		// queued.
		int[] buttons = { R.id.bt_alarm, R.id.bt_history, R.id.bt_chart, R.id.bt_health, R.id.bt_settings };
		Class<?>[] screens = { Alarm_Activity.class, Date_List_Details.class, FullChart.class,
				Health_Activity.class, Settings_Activity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), opened(main));
		}
	}

	@Test
	public void healthTipsLoadTheTipsPageUnderABanner() {
		Activity health = Robolectric.buildActivity(Health_Activity.class).setup().get();
		assertEquals("file:///android_asset/indexHelp.html",
				shadowOf((WebView) health.findViewById(R.id.webViewHealth)).getLastLoadedUrl());
		// With no network name stored, the page is expected to carry an AdView as the first child
		// of adLayout.
		assertTrue(((ViewGroup) health.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void storedNetworkNameChoosesEachScreensBanner() {
		// The extras give NoiseAlert a start, an end and a duration, and all five screens are
		// built with this same intent.
		Intent night = new Intent().putExtra("AlarmStartTime", "1").putExtra("AlarmActualEndTime", "2")
				.putExtra("AlarmDuration", "60000");
		Class<?>[] screens = { Alarm_Activity.class, NoiseAlert.class, Date_List_Details.class, FullChart.class,
				Health_Activity.class };
		// A missing name and " AdMob " both expect an AdView, revmob expects a RevMobBanner, and
		// any other name expects no banner at all. The lookup must therefore ignore spaces and
		// case.
		String[] names = { null, " AdMob ", "revmob", "other" };
		Class<?>[] banners = { AdView.class, AdView.class, RevMobBanner.class, null };
		for (int n = 0; n < names.length; n++) {
			adPrefs.edit().putString(ConstantCodes.APPLICATION_PREFRENCE_ADD_NAME_KEY, names[n]).commit();
			for (Class<?> screen : screens) {
				Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), night).setup().get();
				ViewGroup adLayout = (ViewGroup) activity.findViewById(R.id.adLayout);
				// The message names the screen and the network so a failing pair is easy to spot.
				assertEquals(screen + " " + names[n], banners[n] == null ? 0 : 1, adLayout.getChildCount());
				if (banners[n] != null)
					assertEquals(banners[n], adLayout.getChildAt(0).getClass());
			}
		}
	}

	@Test
	public void revMobLinkAddsAButtonWhileFullscreenAndPopupAddNoView() {
		// A plain activity and a detached layout are all the service needs here.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout layout = new LinearLayout(activity);
		RaveMobNetworkService service = new RaveMobNetworkService();
		// Fullscreen and popup requests must add no view. Only the link request adds a "More Add"
		// button, and performClick returning true shows that a click listener is attached.
		service.addRaveMobNetwork(activity, layout, ConstantCodes.FULLSCREEN_TYPE_KEYCODE);
		service.addRaveMobNetwork(activity, layout, ConstantCodes.POPUP_TYPE_KEYCODE);
		assertEquals(0, layout.getChildCount());
		service.addRaveMobNetwork(activity, layout, ConstantCodes.LINK_TYPE_KEYCODE);
		assertEquals("More Add", ((Button) layout.getChildAt(0)).getText().toString());
		assertTrue(layout.getChildAt(0).performClick());
	}
}
