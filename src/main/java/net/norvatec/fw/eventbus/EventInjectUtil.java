package net.norvatec.fw.eventbus;

import java.lang.reflect.Method;

import net.norvatec.fw.eventbus.ann.OnEvent;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.IocContainer;

/**
 * Registers the @OnEvent methods of an object on the shared EventBus. Only this registers them:
 * BaseActivity and InjectUtil.inject do not.
 */
public class EventInjectUtil {

	public static void inject(Object target) {
		EventBus bus = IocContainer.getShare().get(EventBus.class);
		for (Class<?> c = target.getClass(); c != null && !InjectUtil.isPlatform(c); c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				OnEvent on = m.getAnnotation(OnEvent.class);
				if (on != null) {
					m.setAccessible(true);
					bus.register(on.name(), target, m, on.ui());
				}
			}
		}
	}
}
