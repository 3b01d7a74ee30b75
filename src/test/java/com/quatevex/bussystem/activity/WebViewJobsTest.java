/*
 * Checks the about page reached from Settings and the WebViewActivity that shows it. Robolectric's
 * WebView renders nothing. So fetch reads the served page over HTTP, and the tests call the
 * shadow's chrome and view clients directly with the values a real WebView would report. The tests
 * then check the progress bar, the dial intent, back navigation through the history pushed by
 * hand, the finish button and the error layout. aboutUrl gives the exact address that the screen's
 * loaded URL is compared with.
 */
package com.quatevex.bussystem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatevex.bussystem.AppTestSupport;
import com.quatevex.bussystem.R;
import com.quatevex.stub.BackendServer;
import com.quatevex.util.PrefsHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The about page from Settings, and the web screen that shows it. Robolectric's WebView loads
 * nothing: the tests fetch the page the server serves and drive the screen's clients as the
 * WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {

	/**
	 * Asserts a 200 response before reading, so a wrong path fails here and not in a later
	 * contains check. The body is decoded as UTF-8 for the Chinese text checks.
	 */
	private static String fetch(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The about page of school s01 as Settings builds its address. */
	private static String aboutUrl(BackendServer server) {
		return server.baseUrl() + "/about?typeId=3&id=s01&appVersion=V1.0.0";
	}

	/**
	 * Starts the screen from a bare Activity through WebViewActivity.start, then launches the
	 * intent that the call queued on the caller's shadow.
	 */
	private static WebViewActivity startWebView(String url) throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		WebViewActivity.start(caller, url, "关于我们", false, false);
		return AppTestSupport.launch(shadowOf(caller).getNextStartedActivity());
	}

	@Test
	public void aboutPageOpensFromSettings() throws Exception {
		BackendServer server = AppTestSupport.server();
		// During this test, StatFs on the external storage directory reports 900000 free and
		// available blocks out of 1000000.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 900000, 900000);
		HomeActivity home = AppTestSupport.launch(AppTestSupport.startAndLogin(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD));
		home.findViewById(R.id.home_setting).performClick();
		SettingActivity settings = AppTestSupport.launch(AppTestSupport.waitForNextStarted(home, 5000));
		// Settings asks for the about page's address (6016) as it opens, and shows no message for it
		assertTrue(AppTestSupport.waitFor(() -> !new PrefsHelper(settings).getString("school_about_us").isEmpty(), 5000));
		// The condition is never true, so this is a plain 500 ms pause that lets any late toast
		// from the address request be counted.
		AppTestSupport.waitFor(() -> false, 500);
		assertEquals(0, ShadowToast.shownToastCount());

		settings.findViewById(R.id.about_layout).performClick();
		WebViewActivity web = AppTestSupport.launch(AppTestSupport.waitForNextStarted(settings, 5000));
		assertEquals("关于我们", ((TextView) web.findViewById(R.id.text_title)).getText().toString());
		// getLastLoadedUrl is what the screen passed to loadUrl; it must match typeId, id and
		// appVersion exactly.
		String url = shadowOf(web.webView).getLastLoadedUrl();
		assertEquals(aboutUrl(server), url);
		String page = fetch(url);
		assertTrue(page, page.contains("关于我们") && page.contains("V1.0.0") && page.contains("href=\"tel:"));
	}

	@Test
	public void webViewLoadsDialsGoesBackAndCloses() throws Exception {
		BackendServer server = AppTestSupport.server();
		String page = fetch(aboutUrl(server));
		WebViewActivity web = startWebView(aboutUrl(server));
		ShadowWebView webView = shadowOf(web.webView);
		assertEquals(aboutUrl(server), webView.getLastLoadedUrl());
		// The shadow keeps no history of its own; this entry plus the help page pushed later give
		// two entries, so back should go back and not finish.
		webView.pushEntryToHistory(aboutUrl(server));
		ProgressBar progress = web.findViewById(R.id.progress_horizontal);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// A partial value updates the bar and keeps it visible; only 100 hides it.
		webView.getWebChromeClient().onProgressChanged(web.webView, 60);
		assertEquals(60, progress.getProgress());
		assertEquals(View.VISIBLE, progress.getVisibility());
		webView.getWebChromeClient().onProgressChanged(web.webView, 100);
		assertEquals(View.GONE, progress.getVisibility());

		// the page's links: the school's phone number dials, the help page loads in the view
		WebViewClient client = webView.getWebViewClient();
		Matcher tel = Pattern.compile("href=\"(tel:[^\"]+)\"").matcher(page);
		assertTrue(tel.find());
		// Returning true means the screen handles the tel: link itself with an ACTION_DIAL intent
		// whose number is stripped to digits, so "tel:010-1234" would dial "tel:0101234".
		assertTrue(client.shouldOverrideUrlLoading(web.webView, tel.group(1)));
		Intent dial = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:" + tel.group(1).replaceAll("\\D", "")), dial.getData());
		Matcher help = Pattern.compile("id=\"help\" href=\"([^\"]+)\"").matcher(page);
		assertTrue(help.find());
		// The relative href is resolved against the about URL; false from shouldOverrideUrlLoading
		// leaves the WebView to load it.
		String helpUrl = new URL(new URL(aboutUrl(server)), help.group(1)).toString();
		assertFalse(client.shouldOverrideUrlLoading(web.webView, helpUrl));
		assertTrue(fetch(helpUrl).contains("使用帮助"));
		webView.pushEntryToHistory(helpUrl);

		web.onBackPressed();
		assertEquals(1, webView.getGoBackInvocations());
		assertFalse(web.isFinishing());
		// The finish button closes the screen even though history remains.
		web.findViewById(R.id.button_finish).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void loadErrorHidesThePage() throws Exception {
		BackendServer server = AppTestSupport.server();
		WebViewActivity web = startWebView(server.baseUrl() + "/missing");
		// A load error, fed in directly, hides the WebView and shows loading_layout with the
		// webview_load_error text.
		shadowOf(web.webView).getWebViewClient().onReceivedError(web.webView, WebViewClient.ERROR_FILE_NOT_FOUND,
				"net::ERR_FILE_NOT_FOUND", server.baseUrl() + "/missing");
		assertEquals(View.GONE, web.webView.getVisibility());
		assertEquals(View.VISIBLE, web.findViewById(R.id.loading_layout).getVisibility());
		assertEquals(web.getString(R.string.webview_load_error),
				((TextView) web.findViewById(R.id.loading_failure_text)).getText().toString());
	}
}
