/*
 * Keeps one process-wide Otto bus bridged to the EventBus default bus. An Otto post is also sent
 * to EventBus, and any EventBus event is re-posted to Otto on the main thread. An identity set
 * marks events while this bus forwards them, so the bridge subscriber does not echo them back.
 */
package com.minonix.iportal.events;

import com.minonix.iportal.service.async.AsyncUtil;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The Otto bus of the screens that subscribe through Otto. It is bridged to the EventBus default bus
 * in both directions, so an event reaches its subscribers whichever of the two buses posted it.
 * Otto handlers always run on the main thread.
 */
public final class BusProvider {

	private static final BridgedBus BUS = new BridgedBus();

	private BusProvider() {
	}

	public static Bus getInstance() {
		return BUS;
	}

	public static class BridgedBus extends Bus {
		/** Events this bus is handing to EventBus right now; the bridge must not send them back. */
		private final Set<Object> forwarding = Collections.synchronizedSet(
				Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));

		BridgedBus() {
			// ANY turns off Otto's own thread check; main-thread delivery comes from postToOtto
			// instead.
			super(ThreadEnforcer.ANY);
			EventBus.getDefault().register(this);
		}

		@Override
		public void post(final Object event) {
			postToOtto(event);
			// onEventBusEvent is a default POSTING subscriber, so EventBus calls it inside this
			// post. The mark is only needed until post returns, and finally clears it even if post
			// throws.
			forwarding.add(event);
			try {
				EventBus.getDefault().post(event);
			} finally {
				forwarding.remove(event);
			}
		}

		private void postToOtto(final Object event) {
			AsyncUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					BridgedBus.super.post(event);
				}
			});
		}

		/** Every event posted on EventBus (EventBus delivers to supertypes, so Object takes all). */
		@Subscribe
		public void onEventBusEvent(Object event) {
			if (!forwarding.contains(event)) {
				postToOtto(event);
			}
		}
	}
}
