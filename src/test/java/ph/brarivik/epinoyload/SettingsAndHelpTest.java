/*
 * Drives the screens reached from the login under Robolectric and checks their content. Settings
 * must show the stored mobile number and the app version, and must keep the chosen dashboard.
 * Every help item must open a documentation page that starts with the version and carries that
 * screen's heading. Each help overlay must show until it is closed once. Contact us, insurance and
 * register are checked last. Each screen is built from the intent the previous one started, taken
 * from the shadow application's queue by next, so screens must be opened in the order the tests
 * need them.
 */
package ph.brarivik.epinoyload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ph.brarivik.epinoyload.TestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import partner.PartnerServer;
import ph.brarivik.epinoyload.activities.*;
import ph.brarivik.epinoyload.fragments.HomeFragment;
import ph.brarivik.epinoyload.fragments.MainFragment;

/** Settings, the help pages and overlays, contact us, register and insurance, reached from the login. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndHelpTest {

	/**
	 * Started before each test and stopped after it, so no test sees a server left over from
	 * another.
	 */
	private PartnerServer server;
	private LoginActivity login;
	/**
	 * Only set by the help tests, which must assign both before calling screen, since screen taps
	 * or clicks menus on them.
	 */
	private MainActivity load, bills;

	@Before
	public void setUp() throws Exception {
		server = startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The next started activity of this class, skipping others. */
	private static Intent next(Class<?> c) {
		// Intents started for other classes are popped and dropped, so the head of the queue is
		// the wanted one; waitFor repeats the scan until it appears.
		ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
		waitFor(() -> {
			Intent i;
			while ((i = started.peekNextStartedActivity()) != null
					&& !i.getComponent().getClassName().equals(c.getName())) {
				started.getNextStartedActivity();
			}
			return i != null;
		});
		// Popping the matched intent means the next call looks only at activities started after
		// it.
		Intent i = started.getNextStartedActivity();
		assertTrue("not started: " + c.getSimpleName(), i != null);
		return i;
	}

	private static <T extends Activity> T start(Class<T> c) {
		// The activity is built from the started intent so its extras reach it, and setup takes it
		// to the resumed state.
		return Robolectric.buildActivity(c, next(c)).setup().get();
	}

	private static <T extends Activity> T menu(Activity from, int item, Class<T> to) {
		shadowOf(from).clickMenuItem(item);
		return start(to);
	}

	private static <T extends Activity> T tap(Activity from, int view, Class<T> to) {
		from.findViewById(view).performClick();
		return start(to);
	}

	private MainActivity login() {
		// Kept in a field because screen's default case and the contact test tap the register link
		// on this same login screen.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.usernameEditText)).setText("retailer");
		((EditText) login.findViewById(R.id.passwordEditText)).setText("secret123");
		// Each call builds a fresh login screen and returns the dashboard its login button starts.
		return tap(login, R.id.loginButton, MainActivity.class);
	}

	private MainActivity login(String dashboard) {
		// The dashboard choice is stored before logging in so the started MainActivity shows that
		// dashboard.
		Epinoyload.setDashboard(app(), dashboard);
		return login();
	}

	private static Object dashboard(MainActivity main) {
		// The fragment's type tells which dashboard the login showed.
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The screen whose help page has this number. */
	private Activity screen(int page) {
		// The numbers follow the order of the page names in the help test; 6 and any other number
		// open register.
		switch (page) {
		case 1: return menu(load, R.id.action_settings, SettingsActivity.class);
		// Add retailer is reached only through the retailers list menu.
		case 2: return menu(menu(load, R.id.action_retailers, RetailersActivity.class), R.id.action_retailer_add,
				RetailerAddActivity.class);
		case 3: return menu(load, R.id.action_pasa_credits, PasaCreditsActivity.class);
		case 4: return tap(load, R.id.transactButton, BrandsActivity.class);
		// Page 5 uses the bills dashboard, whose transact button opens biller categories, while
		// page 4 uses the load dashboard's.
		case 5: return tap(bills, R.id.transactButton, BillersCategoryActivity.class);
		default: return tap(login, R.id.registerTextView, RegisterActivity.class);
		}
	}

	private static String page(Activity a, int webView) {
		// The HTML last passed to loadData on that WebView.
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadData().data;
	}

	private static int overlay(Activity a) {
		return a.findViewById(R.id.lnrlyoutOverlay).getVisibility();
	}

	private static ActivityController<SettingsActivity> settings(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.action_settings);
		// A controller is returned instead of the activity so the test can pause and stop it,
		// after which the next login uses the chosen dashboard.
		return Robolectric.buildActivity(SettingsActivity.class, next(SettingsActivity.class)).setup();
	}

	@Test
	public void settingsShowTheNumberAndVersionAndKeepTheChosenDashboard() {
		// Stored before login so settings shows it.
		Epinoyload.setMobileNumber(app(), "639171234567");
		ActivityController<SettingsActivity> c = settings(login());
		SettingsActivity settings = c.get();
		assertEquals("639171234567", text((TextView) settings.findViewById(R.id.settingsMobileNumberTextView)));
		assertEquals("v1.0", text((TextView) settings.findViewById(R.id.settingsAppVersionTextView)));
		settings.findViewById(R.id.settingsMobileNumberLinearLayout).performClick();
		// The number row opens the number screen flagged as coming from settings.
		assertTrue(next(MobileNumberActivity.class).getBooleanExtra("fromSettings", false));

		// First visit, nothing stored yet: the choice is kept all the same.
		((Spinner) settings.findViewById(R.id.spinnerinfo)).setSelection(1);
		// No dashboard was stored for this install, yet after pause and stop the next login shows
		// HomeFragment for position 1.
		c.pause().stop();
		MainActivity main = login();
		assertTrue(dashboard(main) instanceof HomeFragment);

		c = settings(main);
		Spinner spinner = (Spinner) c.get().findViewById(R.id.spinnerinfo);
		// Position 1 reads back as the load dashboard; position 0 then gives MainFragment.
		assertEquals("Cellphone Load", spinner.getSelectedItem());
		spinner.setSelection(0);
		c.pause().stop();
		assertTrue(dashboard(login()) instanceof MainFragment);
	}

	@Test
	public void eachHelpItemOpensItsPageWithTheVersion() {
		// Both dashboards are opened first because screen uses them for pages 2 to 5.
		bills = login("Bills Pay");
		load = login("Cellphone Load");
		String[] pages = { "Settings", "Add Retailer", "Pasa Credits", "Cellphone Load", "Bills Pay", "Register" };
		// i runs 1 to 6 to match screen's numbering, so pages[i - 1] is that screen's heading.
		for (int i = 1; i <= 6; i++) {
			String page = page(menu(screen(i), R.id.needhelp, DocumentationActivity.class), R.id.documentat);
			assertTrue(page, page.startsWith("<html>\n<body>\nApp Version: v1.0\n")
					&& page.contains("<h2>" + pages[i - 1] + " Page</h2>"));
		}
	}

	@Test
	public void helpOverlaysShowUntilClosedOnce() {
		load = login("Cellphone Load");
		// i = 0 checks the load dashboard's own overlay; 1 to 5 check the other screens.
		for (int i = 0; i <= 5; i++) {
			Activity a = i == 0 ? load : screen(i);
			assertEquals(View.VISIBLE, overlay(a));
			assertTrue(page(a, R.id.documentat).contains("<h2>"));
			a.findViewById(R.id.btnClose).performClick();
			assertEquals(View.GONE, overlay(a));
			if (i == 0) {
				bills = login("Bills Pay"); // the dashboards share the flag
			}
			// Each screen is opened again fresh; the overlay staying hidden shows the closing is
			// remembered, not only the view hidden.
			assertEquals(View.GONE, overlay(i == 0 ? bills : screen(i)));
		}
	}

	@Test
	public void contactUsRegisterAndInsurance() {
		MainActivity main = login();
		String page = page(menu(main, R.id.action_contact_us, ContactUsActivity.class), R.id.contact_us_view);
		assertTrue(page, page.contains("App Version: v1.0\n") && page.contains("<h3>24/7 Help Desk</h3>")
				&& page.contains("(02) 555-0100"));

		Activity insurance = menu(main, R.id.action_insurance, InsuranceActivity.class);
		// The insurance screen has no child views in its content area.
		assertEquals(0, ((ViewGroup) insurance.findViewById(android.R.id.content)).getChildCount());

		// Submitting the register form only shows a coming-soon alert.
		tap(login, R.id.registerTextView, RegisterActivity.class).findViewById(R.id.btnSubmit).performClick();
		assertEquals("This feature will be coming soon...", message(alert("Account Registration .")));
	}
}
