/*
 * Drives the app end to end inside Robolectric. It starts StandInServer, walks the launcher
 * activity's login page and game menu to get the game activity's intent, starts ZombieTossActivity
 * with it, and calls each plugin's entry points in a fixed order. After every step show idles the
 * main looper and prints only what is new, tracked by the counters messages, toasts and logs and
 * by the last dialog seen. The steps depend on one another: the plugin steps use the game
 * activity, and valdelio presses buttons on the dialog remembered by show.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivelor.kiitochina.zombietoss.mm.PromotionActivity;
import com.brivelor.kiitochina.zombietoss.mm.R;
import com.brivelor.kiitochina.zombietoss.mm.ZombieTossActivity;
import com.market.billing.service.StoreApp;
import com.norratro.config.ServiceSettings;
import com.sydevik.ChartboostFWS;
import com.unity3d.player.UnityPlayer;
import com.valdelio.AppActivity;
import com.valdelio.AppNativeActivity;
import com.valdelio.AppTools;
import com.valdelio.AndroidIAP.AndroidIAP;
import com.valdelio.AndroidIAP.BillingService;
import com.valdelio.mobclix.Mobclix;
import com.zenbevio.TapjoyAndroid.TapjoyAndroid;
import com.zenvomex.touydig;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The app's start (not a test): runs the app under Robolectric, its host, with the stand-in server,
 * launches the manifest's launcher (GgeeActivity: login page, game menu, Start), then the game activity
 * it starts, ZombieTossActivity, and does the Unity scripts' part, one method per part. After each step
 * it prints what UnitySendMessage received and what the screen shows (toasts, dialogs, started
 * screens, views) and what the stand-ins of outside services were asked.
 *   bash .ci/hosts && mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	/** Log tags of the stand-ins for outside services, whose lines are shown. */
	static final List<String> SERVICES = Arrays.asList("CnAgent", "IAPListener", "ChartBoost", "TapjoyConnect",
			"MobclixAdView", "KuguoAdsManager", "AdPushManager", "MobclickAgent");

	Application app = RuntimeEnvironment.getApplication();
	ZombieTossActivity game;
	/**
	 * Counts of Unity messages, toasts and log lines already printed; show prints onward from
	 * these positions.
	 */
	int messages, toasts, logs;
	/**
	 * The dialog show last printed; valdelio clicks its buttons, so a show must run after each
	 * dialog opens.
	 */
	Dialog dialog;

	@Test
	public void start() throws Exception {
		StandInServer.start();
		// setup runs create, start and resume; the intent is the one the launcher's Start button
		// produced.
		game = Robolectric.buildActivity(ZombieTossActivity.class, launcher()).setup().get();
		show("1. ZombieTossActivity started (Unity's current activity: " + name(UnityPlayer.currentActivity) + ")");
		game();
		valdelio();
		chartboost();
		tapjoy();
		touydig();
		androidIAP();
	}

	/**
	 * The launcher: the login page (whose JS bridge "vividruntime" is driven the way the page would),
	 * the game menu and its Start. Returns the game activity's intent.
	 */
	Intent launcher() throws Exception {
		// Mounted external storage is set before the launcher starts, so code that checks the
		// storage state finds it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The launcher class is resolved from the manifest rather than named, and it is built with
		// the MAIN intent as the system would use.
		String name = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
		Activity launcher = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
		ViewGroup holder = (ViewGroup) launcher.findViewById(com.norratro.R.id.ggee_ticket_webview);
		show("0. launcher " + name + ": login page " + ServiceSettings.getInstance().getSignInUrl() + views(holder.getRootView()));
		// The page's bridge object is taken from the web view's shadow, because no page script
		// runs here.
		Object page = shadowOf((WebView) holder.getChildAt(0)).getJavascriptInterface("vividruntime");
		call(page, "ticket_updateUserInfo", "2", "LSIK-GB-0001");
		call(page, "ticket_downloadRpk");
		// Polls up to 200 times at 10 ms (about 2 s) until a dialog appears, idling the main
		// looper each round so work posted by background threads runs.
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		show("0. login page calls vividruntime.ticket_updateUserInfo(\"2\", lsik) and ticket_downloadRpk()");
		// idleFor advances Robolectric's clock and runs messages due within 600 ms, then 3 s more
		// for the menu's splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		show("0. game menu");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		WebView menu = (WebView) ((ViewGroup) launcher.findViewById(com.norratro.R.id.ggee_game_menu_web_view)).getChildAt(0);
		show("0. game menu after its splash: " + shadowOf(menu).getLastLoadedUrl() + views(launcher.getWindow().getDecorView()));
		launcher.findViewById(com.norratro.R.id.ggee_menu_main_btn_start).performClick();
		// show returns the last intent started since the previous show, here the game activity's
		// intent from Start.
		return show("0. Start pressed (launcher finishing: " + launcher.isFinishing() + ")");
	}

	/** Calls a JS bridge method as a page's script does. */
	static void call(Object bridge, String method, String... args) throws Exception {
		// Every argument is a String, so the method is found by its name and a String parameter
		// list of the same length.
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		// setAccessible lets the call succeed when the bridge's class itself is not public.
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
	}

	/** The game's pay codes and its promotion screen. */
	void game() throws Exception {
		ZombieTossActivity.pay("30000812345601");
		show("2. pay(\"30000812345601\"): MM billing (it answers unpaid)");
		ZombieTossActivity.pay("");
		show("2. pay(\"\"): only logs");
		ZombieTossActivity.pay("0");
		// The promotion screen's intent is the one pay("0") started; it is reused to open two
		// separate screens.
		Intent promotion = show("2. pay(\"0\")");
		PromotionActivity screen = Robolectric.buildActivity(PromotionActivity.class, promotion).setup().get();
		show("3. PromotionActivity: " + views(screen.getWindow().getDecorView()));
		submit(screen, "player-1", "ZOMBIE500");
		show("3. user player-1, code ZOMBIE500 (finishing: " + screen.isFinishing() + ")");
		// A fresh screen is built because the first one may be finishing after its code; the
		// remaining submits reuse this second screen.
		screen = Robolectric.buildActivity(PromotionActivity.class, promotion).setup().get();
		submit(screen, "player-1", "NOSUCHCODE");
		show("3. user player-1, code NOSUCHCODE");
		submit(screen, "", "ZOMBIE500");
		show("3. no user info");
		submit(screen, "player-1", "");
		show("3. no code");
	}

	/** The com.valdelio plugins. */
	void valdelio() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		show("4. AppActivity started (AppTools' activity: " + name(AppTools.GetActivity()) + ")");
		Robolectric.buildActivity(AppNativeActivity.class).setup();
		show("4. AppNativeActivity started (AppTools' activity: " + name(AppTools.GetActivity()) + ")");
		// Points AppTools at AppActivity explicitly, whatever the two activity starts left there.
		AppTools.SetActivity(activity);
		AppTools.PreformToast("Progress saved");
		show("5. PreformToast");
		AppTools.DisplayToast("Welcome back", activity);
		show("5. DisplayToast");
		AppTools.ShowRateMeDialog("Do you like %s?", null, app.getPackageName(), "Zombie Toss");
		show("5. ShowRateMeDialog");
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		show("5. Rate pressed");
		AppTools.ShowRateMeDialogWithURL("Rate %s, please", "Thanks", "https://rate.example/zombie-toss", "Zombie Toss");
		show("5. ShowRateMeDialogWithURL");
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		show("5. Close pressed");
		Mobclix.OpenBannerView(activity);
		// Mobclix.layout is read directly so the banner views can be listed after each open and
		// close.
		show("6. Mobclix.OpenBannerView: " + views(Mobclix.layout));
		Mobclix.CloseBannerView();
		show("6. Mobclix.CloseBannerView: " + views(Mobclix.layout));
		Mobclix.OpenBannerView(activity);
		show("6. Mobclix.OpenBannerView again: " + views(Mobclix.layout));
	}

	/** ChartboostFWS. */
	void chartboost() {
		ChartboostFWS.StartChartboost("YOUR_APP_ID", "YOUR_APP_SIGNATURE", game);
		ChartboostFWS.SetDelegate("ChartboostListener");
		ChartboostFWS.SetTimeout(10);
		ChartboostFWS.SetShouldRequestInterstitial(true);
		ChartboostFWS.CacheInterstitial("menu");
		// A null location covers the default interstitial as well as the named one.
		ChartboostFWS.CacheInterstitial(null);
		show("7. started, delegate set, interstitials cached (menu: " + ChartboostFWS.HasCachedInterstitial("menu")
				+ ", default: " + ChartboostFWS.HasCachedInterstitial(null) + ")");
		ChartboostFWS.ShowInterstitial("menu");
		ChartboostFWS.SetShouldDisplayInterstitial(false);
		// With display turned off, this call shows whether the cached state changes when nothing
		// is displayed.
		ChartboostFWS.ShowInterstitial(null);
		show("7. ShowInterstitial(menu), then ShowInterstitial() with display off (menu cached: "
				+ ChartboostFWS.HasCachedInterstitial("menu") + ", default: " + ChartboostFWS.HasCachedInterstitial(null) + ")");
		ChartboostFWS.CacheMoreApps();
		ChartboostFWS.ShowMoreApps();
		show("7. CacheMoreApps, ShowMoreApps");
	}

	/** TapjoyAndroid. */
	void tapjoy() {
		TapjoyAndroid.InitTapjoy(game, "YOUR_APP_ID", "YOUR_SECRET_KEY");
		show("8. InitTapjoy (IsActive: " + TapjoyAndroid.IsActive() + ")");
		TapjoyAndroid.showOffers("YOUR_PUBLISHER_ID");
		TapjoyAndroid.showOffersWithCurrencyID("gold", true);
		TapjoyAndroid.getFeaturedAppWithCurrencyID("gold");
		show("8. showOffers, showOffersWithCurrencyID, getFeaturedAppWithCurrencyID");
		TapjoyAndroid.open640X100BannerAdWithCurrency("gold");
		TapjoyAndroid.open320X50BannerAdWithCurrency("gold");
		TapjoyAndroid.open768X90BannerAdWithCurrency("gold");
		show("8. the three banners");
		TapjoyAndroid.getTapPoints();
		// Reads the points state right after the request, before any later step runs.
		show("8. getTapPoints (checking: " + TapjoyAndroid.IsCheckingForTapPoint() + ", earned: "
				+ TapjoyAndroid.DidRecieveTapPoints() + " " + TapjoyAndroid.TapPointAwardAmount() + ", awarded: "
				+ TapjoyAndroid.DidRecieveAwardPoints() + " " + TapjoyAndroid.AwardPointAmount() + ")");
	}

	/** touydig, the ad switch. */
	void touydig() {
		touydig.init(game);
		show("9. touydig.init (no online value for the channel)");
		touydig.destroy(game);
		show("9. touydig.destroy");
	}

	/** com.valdelio.AndroidIAP: in-app billing through the store's billing stand-in (it answers unpaid). */
	void androidIAP() {
		// The billing app is installed first, so it is present when StartIAPWithDelegate runs.
		StoreApp.install();
		AndroidIAP.StartIAPWithDelegate(game, "IAPManager");
		// Robolectric does not run started services; this is the system's part.
		ServiceController<BillingService> service = Robolectric.buildService(BillingService.class).create();
		show("IAP 1. StartIAPWithDelegate (IsIAPEnabled: " + AndroidIAP.IsIAPEnabled() + ")");
		show("IAP 2. IsIAPSupported: " + AndroidIAP.IsIAPSupported());
		AndroidIAP.PurchaseIAPProduct("coins_100");
		show("IAP 3. PurchaseIAPProduct(\"coins_100\")");
		AndroidIAP.StopIAPService();
		// The service built by hand is also destroyed by hand, after StopIAPService.
		service.destroy();
		show("IAP 4. StopIAPService (IsIAPEnabled: " + AndroidIAP.IsIAPEnabled() + ")");
	}

	/** Types into the promotion screen, presses OK and waits (bounded) for the answer. */
	static void submit(PromotionActivity screen, String userInfo, String code) throws Exception {
		((EditText) screen.findViewById(R.id.edit_user_info)).setText(userInfo);
		((EditText) screen.findViewById(R.id.edit_code)).setText(code);
		// The toast count taken before OK lets the wait loop notice a new toast.
		int shown = ShadowToast.shownToastCount();
		screen.findViewById(R.id.btn_ok).performClick();
		// Waits up to 200 rounds of 50 ms (10 s) until the screen finishes or a new toast appears;
		// if neither happens it returns without notice.
		for (int i = 0; i < 200 && !screen.isFinishing() && ShadowToast.shownToastCount() == shown; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Runs the posted work, then prints the step and what it brought: Unity messages, toasts, a new
	 * dialog, started screens, service stand-ins' log lines. Returns the last started screen's intent.
	 */
	Intent show(String step) {
		// The main looper is idled first so everything the step posted has run before anything is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + step);
		// The list is locked while it is read, so appends from other threads cannot interleave
		// with the read.
		synchronized (UnityPlayer.messages) {
			for (; messages < UnityPlayer.messages.size(); messages++) {
				System.out.println("   Unity <- " + UnityPlayer.messages.get(messages));
			}
		}
		// Only the latest toast is printed, so two toasts in one step appear as one line with the
		// later text.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		}
		Dialog latest = ShadowDialog.getLatestDialog();
		// A dialog is printed once: only a showing dialog other than the remembered one counts.
		if (latest != null && latest != dialog && latest.isShowing()) {
			dialog = latest;
			System.out.println("   dialog: " + views(latest.getWindow().getDecorView()));
		}
		Intent started = null;
		// Drains every started intent and keeps the last one to return; explicit intents print
		// their class name, implicit ones their action and data.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; started = next) {
			System.out.println("   started: " + (next.getComponent() != null ? next.getComponent().getShortClassName()
					: next.getAction() + " " + next.getDataString()));
		}
		List<ShadowLog.LogItem> items = ShadowLog.getLogs();
		for (; logs < items.size(); logs++) {
			// Only tags listed in SERVICES are printed, but the counter advances past every line.
			if (SERVICES.contains(items.get(logs).tag)) {
				System.out.println("   " + items.get(logs).tag + ": " + items.get(logs).msg);
			}
		}
		return started;
	}

	static String name(Activity activity) {
		return activity == null ? "none" : activity.getClass().getSimpleName();
	}

	/** The leaf views: class, id, text and hint, or size; hidden ones only by class. */
	static String views(View view) {
		StringBuilder out = new StringBuilder();
		// A hidden group prints nothing at all, and a hidden leaf prints only its class.
		if (view.getVisibility() != View.VISIBLE) {
			return view instanceof ViewGroup ? "" : " [" + view.getClass().getSimpleName() + " hidden]";
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(views(((ViewGroup) view).getChildAt(i)));
			}
			return out.toString();
		}
		// ids below 0x01000000 are made at run time and have no name
		String id = view.getId() >= 0x01000000 ? view.getResources().getResourceEntryName(view.getId()) : "";
		out.append(" [").append(view.getClass().getSimpleName()).append(id.isEmpty() ? "" : " " + id);
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Buttons show only their quoted text; other TextViews label it as text.
			out.append(text instanceof Button ? " \"" : " text \"").append(text.getText()).append('"');
			if (text.getHint() != null) {
				out.append(" hint \"").append(text.getHint()).append('"');
			}
		} else if (view.getLayoutParams() != null) {
			// Other views show layout width x height, where -1 is MATCH_PARENT and -2 is
			// WRAP_CONTENT.
			out.append(' ').append(view.getLayoutParams().width).append('x').append(view.getLayoutParams().height);
		}
		return out.append(']').toString();
	}
}
