/*
 * Lazily creates one shared Otto event bus that accepts posts from any thread.
 */
package com.welrolio.android.ui.event;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BusSingleton
{
	static Bus bus;
	public static Bus getInstance()
	{
		if (bus == null)
		{
			bus = new Bus(ThreadEnforcer.ANY);
		}
		
		return bus;
	}
}
