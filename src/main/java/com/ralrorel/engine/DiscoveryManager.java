/*
 * Wraps a native discovery service by handle. Observers subscribed here receive DiscoveryResult
 * host and port pairs through onChanged, and Dispose releases the native side.
 */
package com.ralrorel.engine;

public class DiscoveryManager extends NativeObject
{
	public DiscoveryManager(long nativeHandle)
    {
        super(nativeHandle);
    }

    public void Dispose()
    {
        nativeDispose();
    }

    private native void nativeDispose();

    public native void subscribe(DiscoveryObserver observer);
    public native void unsubscribe(DiscoveryObserver observer);

	/**
	 * Host and port pair, fixed at construction.
	 */
	public static class DiscoveryResult
	{
		public DiscoveryResult(String host, int port)
		{
			Host = host;
			Port = port;
		}

		public String getHost() {return Host;}
		public int getPort() {return Port;}

		private String Host;
		private int Port;
	}

	public interface DiscoveryObserver
	{
		void onChanged(DiscoveryResult result);
	}
}
