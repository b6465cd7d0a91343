/*
 * Thin adapter that gives readable method names to an analytics measurement client. Each public
 * method passes its arguments unchanged to one delegate method and returns that method's result.
 * It keeps no state beyond the delegate.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.w2_2;

import java.util.List;
import java.util.Map;

import event.EventListener;

/**
 * Forwards all calls to the wrapped measurement client.
 */
public class AnalyticsProxy
{
	/**
	 * Marker type with no members of its own, so registerListener accepts any listener declared
	 * against it and hands it on as it is.
	 */
	public interface AnalyticsEventListener extends EventListener
	{
	}
	private final w2_2 delegate;

	public AnalyticsProxy(w2_2 delegate)
	{
		this.delegate = delegate;
	}

	public void logEvent(String origin, String name, Bundle params)
	{
		delegate.D(origin, name, params);
	}

	public List getConditionalUserProperties(String origin, String name)
	{
		return delegate.x(origin, name);
	}

	public int getMaxUserProperties(String origin)
	{
		return delegate.m(origin);
	}

	public Map getUserProperties(String origin, String name, boolean flag)
	{
		return delegate.y(origin, name, flag);
	}

	public void setUserProperty(String origin, String name, Bundle value)
	{
		delegate.G(origin, name, value);
	}

	public void registerListener(AnalyticsEventListener listener)
	{
		delegate.b(listener);
	}

	public void setConditionalUserProperty(Bundle params)
	{
		delegate.c(params);
	}
}
