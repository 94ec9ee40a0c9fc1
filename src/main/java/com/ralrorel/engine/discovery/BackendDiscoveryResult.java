package com.ralrorel.engine.discovery;

/**
 * The backend found on the local network, handed to native code through NativeTaskHandler.
 */
public class BackendDiscoveryResult
{
	public BackendDiscoveryResult(String host, int port)
	{
		Host = host;
		Port = port;
	}

	public String getHost() {return Host;}
	public int getPort() {return Port;}

	private String Host;
	private int Port;
}
