/*
 * Drives the article list and the discover tab under Robolectric, using the test server kept by
 * AppTestBase. The first test publishes tips and pages the list by scrolling. It then opens one
 * article in a detail screen and walks that screen's more-menu. The second test signs in, opens
 * the discover tab and checks which screen each tile starts.
 */
package com.dorvivex.safehero.fragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorvivex.safehero.AppTestBase;
import com.dorvivex.safehero.activity.BookDetailActivity;
import com.dorvivex.safehero.activity.GrowthAlbumActivity;
import com.dorvivex.safehero.activity.GrowthInteractionSuperActivity;
import com.dorvivex.safehero.activity.RedFlowerActivity;
import com.dorvivex.safehero.activity.SafeheroBookActivity;
import com.dorvivex.safehero.activity2.MainActivity;
import com.seltador.etshx2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The articles and the discover page. */
public class DiscoverAndBookTest extends AppTestBase {

	@Test
	public void articlesPageOnScrollingAndOneOpensInAWebViewAndIsShared() {
		// The minute in each date rises with i, and row 0 later reads lesson 41, so the list is
		// ordered newest first; 41 tips fill two pages of 20.
		for (int i = 1; i <= 41; i++) {
			server.publishTip("开学准备第" + i + "课", String.format("2015-09-01 08:%02d:00", i), "准备好书包和文具。");
		}
		SafeheroBookActivity book = Robolectric.buildActivity(SafeheroBookActivity.class).setup().get();
		ListView articles = book.findViewById(R.id.listView);
		waitFor("the first page", () -> articles.getAdapter().getCount() == 21); // 20 and the footer
		assertEquals("开学准备第41课", rowText(articles, 0, R.id.book_name));
		articles.performItemClick(null, 20, 0); // a tap on the loading-more row
		// Null here means the tap on the footer started no screen.
		assertNull(shadowOf(book).getNextStartedActivity());

		// Scrolling to the last row, the footer at index 20, loads the next page: 20 more rows
		// plus the footer gives the count of 41.
		articles.setSelection(20);
		waitFor("the second page", () -> articles.getAdapter().getCount() == 41);
		articles.setSelection(40);
		waitFor("the third page", () -> articles.getAdapter().getCount() == 45);
		assertEquals("如何教孩子记住家人的电话号码", rowText(articles, 41, R.id.book_name));

		// Row 41 opens in a BookDetailActivity built from the started intent, and that screen's
		// WebView must have loaded the tip's page under the server's base URL.
		articles.performItemClick(null, 41, 0);
		Intent open = shadowOf(book).getNextStartedActivity();
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, open).setup().get();
		String url = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "tip/1.html", url);

		// The more-menu is opened again before each choice. Child 1 starts a view of the article
		// URL, and child 0 leads to the share panel.
		detail.findViewById(R.id.image_more).performClick();
		((ViewGroup) popup().findViewById(R.id.tracks)).getChildAt(1).performClick();
		assertEquals(Uri.parse(url), shadowOf(detail).getNextStartedActivity().getData());
		detail.findViewById(R.id.image_more).performClick();
		((ViewGroup) popup().findViewById(R.id.tracks)).getChildAt(0).performClick();
		popup().findViewById(R.id.btn_qzone).performClick();
		waitFor("the QZone share", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void discoverTilesOpenRedFlowersFeedAlbumAndArticles() {
		MainActivity host = Robolectric.buildActivity(MainActivity.class, signIn(DEMO_PHONE, DEMO_PASSWORD)).setup().get();
		host.findViewById(R.id.linear_found).performClick();
		assertEquals(3, MainActivity.CURR_FRAMENT);
		assertEquals(View.GONE, host.findViewById(R.id.view_top_img_btn).getVisibility());
		// Tiles and screens are paired by index, so both arrays must keep the same order and
		// length.
		int[] tiles = { R.id.txt_hhb, R.id.txt_czhd, R.id.txt_czxc, R.id.txt_aqxbd };
		Class<?>[] screens = { RedFlowerActivity.class, GrowthInteractionSuperActivity.class, GrowthAlbumActivity.class,
				SafeheroBookActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			host.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
