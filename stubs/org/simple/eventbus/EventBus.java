/*
 * Stand-in for the org.simple.eventbus library, which no registry serves: the members this app
 * calls, doing the work. Subscribers' public @Subscriber methods receive each posted event that
 * their one parameter accepts; ThreadMode.MAIN delivers it on the main thread.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
	private static final EventBus DEFAULT = new EventBus();
	private final List<Object> subscribers = new CopyOnWriteArrayList<Object>();

	public static EventBus getDefault() {
		return DEFAULT;
	}

	public void register(Object subscriber) {
		if (!subscribers.contains(subscriber))
			subscribers.add(subscriber);
	}

	public void unregister(Object subscriber) {
		subscribers.remove(subscriber);
	}

	public void post(final Object event) {
		for (final Object subscriber : subscribers) {
			for (final Method method : subscriber.getClass().getMethods()) {
				Class<?>[] types = method.getParameterTypes();
				if (!method.isAnnotationPresent(Subscriber.class) || types.length != 1 || !types[0].isInstance(event))
					continue;
				Runnable call = new Runnable() {
					public void run() {
						try {
							method.invoke(subscriber, event);
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						} catch (InvocationTargetException e) {
							throw new RuntimeException(e.getCause());
						}
					}
				};
				// MAIN is the only mode.
				if (Looper.myLooper() == Looper.getMainLooper())
					call.run();
				else
					new Handler(Looper.getMainLooper()).post(call);
			}
		}
	}
}
