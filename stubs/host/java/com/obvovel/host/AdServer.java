// Stand-in of the ad server (the real one is not part of this repository): an HTTP server on
// loopback at a free port. It answers only with what it was given: the configuration request
// (cm=config) with configuration, cm=DLC with the DLC list in dlcList followed by "&" and its MD5
// in hex (the server's signature), and any GET with the file at that path under the folder
// mirror (the DLC mirrors). Every other request's parameters are recorded in requests.
package com.obvovel.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServer implements AutoCloseable
{
	public volatile String configuration = "{}";
	public volatile String dlcList = "";
	public volatile File mirror;
	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final HttpServer server;

	public AdServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address to give the Communicator; mirrors are folders under it. */
	public String url()
	{
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}

	@Override
	public void close()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		byte[] answer;
		if (exchange.getRequestMethod().equals("GET"))
		{
			File file = new File(mirror, exchange.getRequestURI().getPath());
			if (!file.isFile())
			{
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			answer = Files.readAllBytes(file.toPath());
		}
		else
		{
			Map<String, String> parameters = new HashMap<String, String>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
			{
				String[] parts = pair.split("=", 2);
				if (parts.length == 2) parameters.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
			}
			String command = String.valueOf(parameters.get("cm"));
			if (command.equals("config")) answer = configuration.getBytes(StandardCharsets.UTF_8);
			else if (command.equals("DLC")) answer = (dlcList + "&" + md5(dlcList)).getBytes(StandardCharsets.UTF_8);
			else
			{
				requests.add(parameters);
				answer = new byte[0];
			}
		}
		exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
		try (OutputStream body = exchange.getResponseBody())
		{
			body.write(answer);
		}
	}

	private static String md5(String text)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
