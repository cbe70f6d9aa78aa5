/*
 * Drives the HTTP client, its callbacks, its reply cache and the paging grid adapter against an
 * in-process HttpServer bound to a free local port. Each test starts a fresh server whose handler
 * stores the decoded query and answers by path: fixed bean JSON, a non-JSON body, a page of rows,
 * or an echo of the query in data. Callbacks are posted to the main looper, so await idles that
 * looper in a loop until the expected callback has run.
 */
package net.norvatec.fw.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.norvatec.nutrition.entity.Solution;
import com.norvatec.nutrition.widget.MyGridView;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.norvatec.fw.adapter.NetJSONAdapter;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Requests, callbacks, cache and paging against a small HTTP endpoint on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DhNetTest {
	private HttpServer server;
	private String root;
	/**
	 * Written on the server's handler thread and read by the test thread, hence volatile.
	 */
	private volatile String lastQuery = "";

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port; root is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String q = ex.getRequestURI().getRawQuery();
			// Decoded so that assertions compare plain text; an absent query becomes empty.
			lastQuery = q == null ? "" : URLDecoder.decode(q, "UTF-8");
			String path = ex.getRequestURI().getPath();
			String reply = "{\"success\":true,\"msg\":\"好\",\"data\":\"" + lastQuery + "\"}";
			if (path.equals("/beans")) {
				// Numbers come both as strings and as numbers, and the second recipe uses a
				// lower-case recipename key, so the checks below cover type conversion and key
				// case.
				reply = "{\"success\":true,\"data\":[{\"solutionId\":\"7\",\"createTime\":20240101,\"energy\":\"512.5\","
						+ "\"recipeResult\":[{\"recipeName\":\"番茄炒蛋\",\"weight\":150},{\"recipename\":\"米饭\",\"weight\":\"200\"}]}],"
						+ "\"advice\":[\"多吃蔬菜\"]}";
			} else if (path.equals("/text")) {
				reply = "not json";
			} else if (path.equals("/page")) {
				// Takes pageNo and step out of the decoded query with a regex; if either is
				// missing, parseInt throws.
				int pageNo = Integer.parseInt(lastQuery.replaceAll(".*pageNo=(\\d+).*", "$1"));
				int step = Integer.parseInt(lastQuery.replaceAll(".*step=(\\d+).*", "$1"));
				StringBuilder rows = new StringBuilder();
				// 13 rows in all: with step 5, page 1 gives n0 to n4, and page 3 gives only n10 to
				// n12.
				for (int i = (pageNo - 1) * step; i < Math.min(pageNo * step, 13); i++) {
					rows.append(rows.length() == 0 ? "" : ",").append("{\"name\":\"n").append(i).append("\"}");
				}
				reply = "{\"success\":true,\"data\":[" + rows + "]}";
			}
			byte[] b = reply.getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			OutputStream out = ex.getResponseBody();
			out.write(b);
			out.close();
		});
		server.start();
		root = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Runs posted main-looper tasks and waits 5 ms between checks. It fails the test after about
	 * 10 seconds without the expected callback.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				fail("no callback");
			}
			Thread.sleep(5);
		}
	}

	private static boolean onMain() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/** Records what reached each callback, and on which thread. */
	private static class Recorder extends NetTask {
		/**
		 * Records each callback as cache, net or erray, so tests can check what arrived and in
		 * what order.
		 */
		final List<String> calls = new ArrayList<String>();
		final int code;
		Response res;
		Integer transfer;
		/**
		 * Both start true and are and-ed on each call, so a single callback on the wrong thread
		 * leaves them false.
		 */
		boolean backgroundOffMain = true, uiOnMain = true;

		Recorder(int code) {
			super(RuntimeEnvironment.getApplication());
			this.code = code;
		}

		@Override
		public void doInBackground(Response r) {
			backgroundOffMain &= !onMain();
			if (code != 0) {
				// Code 0 means no transfer call, which the test expects to reach doInUI as 0.
				transfer(r, code);
			}
		}

		@Override
		public void doInUI(Response r, Integer t) {
			uiOnMain &= onMain();
			res = r;
			transfer = t;
			calls.add(r.isCache() ? "cache" : "net");
		}

		@Override
		public void onErray(Response r) {
			uiOnMain &= onMain();
			res = r;
			calls.add("erray");
		}
	}

	@Test
	public void replyBecomesBeansWithNestedList() throws Exception {
		Recorder task = new Recorder(0);
		new DhNet(root + "/beans").doGet(task);
		await(() -> task.res != null);
		List<Solution> list = task.res.listFromData(Solution.class);
		Solution s = list.get(0);
		// The string 7, the number 20240101 and the string 512.5 are each converted to the field's
		// type.
		assertEquals(7, s.solutionId);
		assertEquals("20240101", s.createTime);
		assertEquals(512.5, s.energy, 0);
		assertEquals(2, s.recipeResult.size());
		assertEquals("番茄炒蛋", s.recipeResult.get(0).recipeName);
		// Filled from the lower-case recipename key.
		assertEquals("米饭", s.recipeResult.get(1).recipeName);
		assertEquals(200, s.recipeResult.get(1).weight, 0);
		assertEquals("多吃蔬菜", task.res.listFrom(String.class, "advice").get(0));
		// data is an array here, so reading it as one bean gives null.
		assertNull(task.res.modelFromData(Solution.class));
		assertTrue(task.res.listFrom(Solution.class, "missing").isEmpty());
	}

	@Test
	public void doInUIGetsTransferCodeAfterTheCall() throws Exception {
		Recorder coded = new Recorder(100);
		DhNet net = new DhNet(root + "/echo");
		net.addParam("name", "张三");
		// A null value is still sent, as an empty value: the echo reads userId=.
		net.addParam("userId", null);
		net.doGet(coded);
		// doGet returns before any callback runs; results only come through the looper.
		assertTrue(coded.calls.isEmpty());
		await(() -> !coded.calls.isEmpty());
		assertEquals(Integer.valueOf(100), coded.transfer);
		assertTrue(coded.backgroundOffMain && coded.uiOnMain);
		assertEquals("好", coded.res.msg);
		assertEquals("name=张三&userId=", JSONUtil.getString(coded.res.jSON(), "data"));

		// no transfer() call, and a body that is not JSON: doInUI still runs, with code 0
		Recorder plain = new Recorder(0);
		new DhNet(root + "/text").doGet(plain);
		await(() -> !plain.calls.isEmpty());
		assertEquals(Integer.valueOf(0), plain.transfer);
		assertFalse(plain.res.isSuccess());
		// A body that is not JSON yields a null jSON(), and getString on null gives an empty
		// string.
		assertNull(plain.res.jSON());
		assertEquals("", JSONUtil.getString(plain.res.jSON(), "data"));
	}

	@Test
	public void cachedReplyServedWhileNetworkIsDown() throws Exception {
		Recorder first = new Recorder(0);
		DhNet net = new DhNet(root + "/echo");
		net.addParam("groupId", "g1");
		// The first request has no stored reply, so only the network answer arrives.
		net.useCache(CachePolicy.POLICY_CACHE_AndRefresh);
		net.doGet(first);
		await(() -> !first.calls.isEmpty());
		assertEquals("[net]", first.calls.toString());
		// From here every request fails to connect.
		server.stop(0);

		Recorder second = new Recorder(0);
		net.doGet(second);
		await(() -> second.calls.size() == 2);
		// The stored reply is delivered first, then the failed refresh reaches onErray.
		assertEquals("[cache, erray]", second.calls.toString());

		Recorder third = new Recorder(0);
		net.useCache(CachePolicy.POLICY_BEFORE_AND_AFTER_NET);
		net.doGet(third);
		await(() -> !third.calls.isEmpty());
		// Only the cached reply is checked here; it holds the echo of the first request.
		assertEquals("[cache]", third.calls.toString());
		assertEquals("groupId=g1", JSONUtil.getString(third.res.jSON(), "data"));
	}

	@Test
	public void pagedGridLoadsNextPageUntilShortPage() throws Exception {
		final List<Response> loads = new ArrayList<Response>();
		NetJSONAdapter adapter = new NetJSONAdapter(root + "/page", RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1) {
			@Override
			public void bindView(View itemV, int position, JSONObject item) {
				ViewUtil.bindView(itemV, JSONUtil.getString(item, "name"));
			}
		};
		MyGridView grid = new MyGridView(RuntimeEnvironment.getApplication(), null);
		grid.setAdapter(adapter);
		// Each finished page adds one response, which is what the awaits count.
		adapter.setOnLoadSuccess(res -> loads.add(res));
		adapter.setStep(5);
		adapter.addparam("tag", "x");
		adapter.refresh();
		await(() -> loads.size() == 1);
		assertEquals(5, adapter.getCount());
		// A full page of 5 means more may follow.
		assertTrue(adapter.hasMore());
		// A click on the grid's footer asks the adapter for the next page.
		grid.footView.performClick();
		await(() -> loads.size() == 2);
		grid.footView.performClick();
		await(() -> loads.size() == 3);
		// The third request carries pageNo and step ahead of the added param.
		assertEquals("pageNo=3&step=5&tag=x", lastQuery);
		assertEquals(13, adapter.getCount());
		assertEquals(3, adapter.getPageNo());
		// Page 3 returned 3 rows, fewer than the step, so paging stops and no load is in progress.
		assertFalse(adapter.hasMore());
		assertFalse(adapter.isLoading);
		// A GridView makes its children only in layout, so it is measured and laid out before they
		// are read.
		grid.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 4000);
		assertEquals("n12", ((TextView) grid.getChildAt(grid.getChildCount() - 2)).getText().toString());
		// The footer sits after the last item.
		assertSame(grid.footView, grid.getChildAt(grid.getChildCount() - 1));
		grid.footView.performClick();
		// With no more pages, the click shows a toast and starts no request.
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertFalse(adapter.isLoading);

		adapter.refresh();
		await(() -> loads.size() == 4);
		// refresh starts again from page 1 and replaces the 13 items with the first 5.
		assertEquals(5, adapter.getCount());
		assertEquals(1, adapter.getPageNo());
	}
}
