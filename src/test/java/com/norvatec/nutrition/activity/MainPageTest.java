/*
 * Robolectric tests of HomeActivity's home tab, which holds a recipe picture carousel, a list of
 * tips that open a web page, and four tiles that start feature screens. Each test seeds data with
 * Family.start(), builds the activity, and then polls with TestSupport.waitFor until the
 * asynchronous loads have filled the views. Only then does it click and check the intent the
 * activity started. shown() finds the carousel child that has settled in view, so a click reaches
 * the displayed picture and not a neighbour.
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;
import com.norvatec.nutrition.api.API;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home page tab, reached by HomeActivity's tab strip. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {


	/**
	 * Seeds the family before building the activity, passing 0 to TestSupport.home.
	 */
	static HomeActivity home() {
		Family.start();
		return TestSupport.home(0);
	}

	@Test
	public void J8recommendedRecipesTurnInTheCarouselAndOpenTheirDetails() {
		Family.start();
		FragmentActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final ViewPager pager = home.findViewById(R.id.fragMP_adsViewPager);
		// The carousel is filled asynchronously, so the test waits for both an adapter and a
		// settled page; clicking a null view would throw.
		TestSupport.waitFor(() -> pager.getAdapter() != null && shown(pager) != null);
		assertEquals(5, pager.getAdapter().getCount());
		shown(pager).performClick();
		// getNextStartedActivity consumes this intent, so the later check reads the intent from
		// the second click.
		assertEquals("6", shadowOf(home).getNextStartedActivity().getStringExtra("recipeID"));
		// a finger drag turns the picture, not the home tab
		TestSupport.swipe(home, pager, 0.8f, 0.2f);
		// The drag runs from 80% to 20% of the width, which moves the carousel forward from item 0
		// to 1.
		assertEquals(1, pager.getCurrentItem());
		// The outer pager, mainPage_mPager, staying on item 0 shows that the carousel took the
		// touch.
		assertEquals(0, ((ViewPager) home.findViewById(R.id.mainPage_mPager)).getCurrentItem());
		// With smoothScroll false the jump has no animation, but the test still polls until the
		// child layout matches the new scroll offset.
		pager.setCurrentItem(2, false);
		TestSupport.waitFor(() -> shown(pager) != null);
		shown(pager).performClick();
		Intent it = shadowOf(home).getNextStartedActivity();
		assertEquals(RecipeFragmentsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("12", it.getStringExtra("recipeID"));
	}

	/** The page in view. */
	static View shown(ViewPager pager) {
		// A child counts as shown when its left edge equals the pager's scrollX and scrollX equals
		// currentItem times the width. For example, with a width of 480 and current item 2, both
		// must be 960. Mid-scroll or before layout these differ.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX() && pager.getScrollX() == pager.getCurrentItem() * pager.getWidth())
				return pager.getChildAt(i);
		// A null result tells callers inside waitFor to keep polling.
		return null;
	}

	/** A phone's height: under the title and above the tab strip, the list has room for two tips. */
	@Test
	@Config(qualifiers = "h640dp")
	public void J9todaysTipsAreListedAndOpenInTheWebPage() {
		FragmentActivity home = home();
		final ListView tips = home.findViewById(R.id.today_knownlage_lv);
		// The adapter must hold three tips and at least two rows must be laid out; the h640dp
		// qualifier gives that room. Child 1 is the second row.
		TestSupport.waitFor(() -> tips.getAdapter().getCount() == 3 && tips.getChildCount() > 1);
		String title = ((TextView) tips.getChildAt(1).findViewById(R.id.knowlage_title)).getText().toString();
		// The row's text dump must begin with its non-empty title followed by a newline, so the
		// title is the row's first text.
		assertTrue(title.length() > 0 && TestSupport.texts(tips.getChildAt(1)).startsWith(title + "\n"));
		tips.getChildAt(1).findViewById(R.id.know_innerLL).performClick();
		Intent it = shadowOf(home).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), it.getComponent().getClassName());

		// Building WebActivity from the captured intent passes the intent's extras to it.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, it).setup().get();
		assertEquals(title, ((TextView) web.findViewById(R.id.titlebarTitleTv)).getText().toString());
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		// The url is passed as the failure message, so a mismatch prints what was loaded.
		assertTrue(url, url.startsWith(API.CMSROOT + "/cms/html/k") && url.endsWith(".html"));
		web.findViewById(R.id.titlebarBackbtnIv).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void J10theFourTilesOpenTheMainFeatures() {
		HomeActivity home = home();
		// tiles and opened are parallel arrays: the tile at index i must start the activity at
		// index i.
		int[] tiles = { R.id.fragMP_opsLL1, R.id.fragMP_opsLL2, R.id.fragMP_opsLL3, R.id.fragMP_opsLL4 };
		Class<?>[] opened = { IntelligentPairActivity.class, EvaluateActivity.class, PackageTypeActivity.class, RecipeTypeActivity.class };
		// The (?s) flag lets .* cross newlines, so everything after the tips header is cut off and
		// the tips' own text does not enter the comparison.
		assertEquals("智能配餐\n智能配菜\n营养套餐\n菜谱分类\n今日营养小知识\n",
				TestSupport.texts(TestSupport.page(home)).replaceAll("(?s)知识\n.*", "知识\n"));
		for (int i = 0; i < 4; i++) {
			home.findViewById(tiles[i]).performClick();
			assertEquals(opened[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
