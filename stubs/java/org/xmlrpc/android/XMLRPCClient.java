/*
 * Stand-in for the XML-RPC client that Login and Synthesizer import (org.xmlrpc.android), which no
 * registry serves. It holds only what they call and hands the work on to aXMLRPC
 * (de.timroes.axmlrpc), which speaks XML-RPC over HttpURLConnection.
 */
package org.xmlrpc.android;

import java.net.MalformedURLException;
import java.net.URL;

import de.timroes.axmlrpc.XMLRPCException;

public class XMLRPCClient {

	private final de.timroes.axmlrpc.XMLRPCClient client;

	public XMLRPCClient(String url) throws MalformedURLException {
		client = new de.timroes.axmlrpc.XMLRPCClient(new URL(url));
	}

	public Object call(String method, Object... params) throws XMLRPCException {
		return client.call(method, params);
	}
}
