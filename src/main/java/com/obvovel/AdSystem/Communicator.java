package com.obvovel.AdSystem;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the ad server at the address it is given. It asks for the configuration soon after it
 * is created and again every few minutes, sending the registered modules' parameters, and hands
 * the answer to every registered module. Pushed tasks run in order on its own worker thread.
 */
public class Communicator
{
	public static interface ICommunicatorModule
	{
		void Release();
		void Refresh(JSONObject json);
		HashMap<String, HashMap<String, String>> GetParameters();
	}

	public static interface ICommunicator
	{
		void OnCommunicatorResponceReceived();
		void OnCommunicatorResponceReceiveFailed();
		void OnCommunicatorFacebookInviteResponceReceived(int mode);
	}

	// The first request waits a moment, so that the modules made right after the communicator
	// register before it is sent.
	private static final long FIRST_REQUEST_DELAY = 1000;
	private static final long REFRESH_PERIOD = 5 * 60 * 1000;

	private final String server;
	private final ICommunicator iCommunicator;
	private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory()
	{
		public Thread newThread(Runnable task)
		{
			Thread thread = new Thread(task, "AdSystem: Communicator");
			thread.setDaemon(true);
			return thread;
		}
	});
	// Indexed as Banners, Points, DLC, OfferWalls; null when not registered.
	private final ICommunicatorModule[] modules = new ICommunicatorModule[4];

	public Communicator(String server, ICommunicator iCommunicator)
	{
		this.server = server;
		this.iCommunicator = iCommunicator;
		PushTask(refresh, FIRST_REQUEST_DELAY);
	}

	public void SetBanners(ICommunicatorModule banners) { SetModule(0, banners); }
	public void SetPoints(ICommunicatorModule points) { SetModule(1, points); }
	public void SetDLC(ICommunicatorModule dlc) { SetModule(2, dlc); }
	public void SetOfferWalls(ICommunicatorModule offerWalls) { SetModule(3, offerWalls); }

	private synchronized void SetModule(int index, ICommunicatorModule module)
	{
		modules[index] = module;
	}

	private synchronized ICommunicatorModule[] GetModules()
	{
		return modules.clone();
	}

	public void PushTask(Runnable task, long delay)
	{
		worker.schedule(task, delay, TimeUnit.MILLISECONDS);
	}

	/**
	 * Posts the data as a form, with AdSystem's market when withMarket is set, and returns the
	 * body of the answer; an empty array when the server can't be reached.
	 */
	public byte[] SendRequest(HashMap<String, String> data, boolean withMarket)
	{
		try
		{
			StringBuilder form = new StringBuilder();
			if (withMarket) form.append("market=").append(AdSystem.GetInstance().GetMarket());
			for (Map.Entry<String, String> entry : data.entrySet())
			{
				if (entry.getValue() == null) continue;
				if (form.length() > 0) form.append('&');
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}

			HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
			connection.setDoOutput(true);
			OutputStream output = connection.getOutputStream();
			output.write(form.toString().getBytes("UTF-8"));
			output.close();

			InputStream input = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = input.read(buffer)) != -1) body.write(buffer, 0, count);
			input.close();
			return body.toByteArray();
		}
		catch (Exception e)
		{
			Log.w("AdSystem: Communicator", "Request failed: " + e);
			return new byte[0];
		}
	}

	/**
	 * The server signs what it sends with the MD5 of the text, in hex.
	 */
	public String GetHash(String text)
	{
		try
		{
			return AsHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static String AsHex(byte[] bytes)
	{
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	private final Runnable refresh = new Runnable()
	{
		public void run()
		{
			PushTask(this, REFRESH_PERIOD);

			HashMap<String, String> request = new HashMap<String, String>();
			request.put("cm", "config");
			for (ICommunicatorModule module : GetModules())
			{
				HashMap<String, HashMap<String, String>> providers = module != null ? module.GetParameters() : null;
				if (providers != null) for (Map.Entry<String, HashMap<String, String>> provider : providers.entrySet())
					request.put(provider.getKey(), new JSONObject(provider.getValue()).toString());
			}

			JSONObject json;
			try
			{
				json = new JSONObject(new String(SendRequest(request, true)));
			}
			catch (JSONException e)
			{
				iCommunicator.OnCommunicatorResponceReceiveFailed();
				return;
			}

			for (ICommunicatorModule module : GetModules()) if (module != null) module.Refresh(json);
			iCommunicator.OnCommunicatorResponceReceived();
		}
	};
}
