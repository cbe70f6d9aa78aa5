/*
 * Checks the event bus end to end. A listener object is registered twice through EventInjectUtil.
 * An event fired from a worker thread then reaches its ui listener only once the main looper runs,
 * with the fired arguments in order. clearEvents detaches listeners by event name. The bus is the
 * shared container's instance.
 */
package net.norvatec.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.norvatec.fw.eventbus.EventBus;
import net.norvatec.fw.eventbus.EventInjectUtil;
import net.norvatec.fw.eventbus.ann.OnEvent;
import net.norvatec.fw.ioc.IocContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

	public static class Basket {
		List<Object> args = new ArrayList<Object>();
		Thread thread;
		int refreshed;

		@OnEvent(name = "refreshFoodBasketRecipe", onBefore = true, ui = true)
		public void setUpListview(String date, String meal) {
			args.add(date);
			args.add(meal);
			thread = Thread.currentThread();
		}

		@OnEvent(name = "refreshNotice", onBefore = true, ui = true)
		public void refresh() {
			refreshed++;
		}
	}

	@Test
	public void firedEventReachesListenerOnceWithItsArgumentsOnTheMainThread() throws Exception {
		final EventBus bus = IocContainer.getShare().get(EventBus.class);
		Basket basket = new Basket();
		// registered twice, as fragments do on every onCreateView
		EventInjectUtil.inject(basket);
		EventInjectUtil.inject(basket);

		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				bus.fireEvent("refreshFoodBasketRecipe", "2024-05-01", "午餐");
			}
		});
		worker.start();
		worker.join();
		// A ui listener is not run on the firing thread; delivery waits on the main looper, so
		// nothing has arrived yet.
		assertEquals(0, basket.args.size());
		shadowOf(Looper.getMainLooper()).idle();
		// Two arguments, not four, shows the double inject left a single registration.
		assertEquals(Arrays.<Object>asList("2024-05-01", "午餐"), basket.args);
		assertSame(Looper.getMainLooper().getThread(), basket.thread);

		// a listener without parameters still hears an event fired with one
		bus.fireEvent("refreshNotice", 3);
		// Fired from the main thread, the delivery has happened before this check without idling
		// the looper.
		assertEquals(1, basket.refreshed);
		// Clearing another event name leaves this one alone; only the second clear stops delivery,
		// so the count stays at 1.
		bus.clearEvents("refreshBreakFastFoodBasket");
		bus.clearEvents("refreshNotice");
		bus.fireEvent("refreshNotice", 3);
		assertEquals(1, basket.refreshed);
	}
}
