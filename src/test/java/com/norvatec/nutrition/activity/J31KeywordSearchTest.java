/*
 * Tests the keyword box on the category screen. An empty keyword only raises a toast and starts
 * nothing. A typed keyword starts SearchAmongActivity with the keyword as tags and the type
 * "search".
 */
package com.norvatec.nutrition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J31KeywordSearchTest {

	@Test
	public void J31emptyKeywordWarnsTypedKeywordOpensTheSearch() {
		TestSupport.server();
		RecipeTypeActivity a = Robolectric.buildActivity(RecipeTypeActivity.class).setup().get();
		a.findViewById(R.id.search_btn).performClick();
		assertEquals("请输入要搜索的关键字", TestSupport.toast());
		// Null shows that no activity was started for the empty keyword.
		assertNull(shadowOf(a).getNextStartedActivity());

		((EditText) a.findViewById(R.id.search_inputbox_et)).setText("牛肉");
		a.findViewById(R.id.search_btn).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchAmongActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("牛肉", it.getStringExtra("tags"));
		assertEquals("search", it.getStringExtra("type"));
	}
}
