/*
 * Keeps a server-provided catalogue of downloadable files, each with an expected MD5 hash, server
 * subfolder and size, and runs download and freshness checks on the communicator's task queue.
 * Refresh collects mirror base URLs from the config and fetches the catalogue again when its
 * version changes. A download tries each mirror in turn, writes to a ".tmp" file, checks its hash,
 * then replaces the target and reports progress and outcome through IDLC under the file's numeric
 * id. Cancelling sets a flag on the shared catalogue entry, which the download task checks between
 * mirrors and between chunks.
 */
package com.obvovel.AdSystem;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DLC implements Communicator.ICommunicatorModule
{
	public static class Params
	{
		public String dlcVersion = null;
		
		public Params() {}
		
		public Params(String dlcVersion)
		{
			this.dlcVersion = dlcVersion;
		}
	}
	
	public static interface IDLC
	{
		void OnDlcListUpdated();
		void OnDlcIsFileUpToDate(int fileId, boolean isUpToDate);
		void OnDlcFileUpdateStart(int fileId, long supposedSize);
		void OnDlcFileUpdateUpToDate(int fileId);
		void OnDlcFileUpdateProgress(int fileId, long progressed, long max);
		void OnDlcFileUpdateComplete(int fileId, String path);
		void OnDlcFileUpdateFailed(int i);
	}

	protected static class DlcObject
	{
		/**
		 * Ids come from one static counter, so each entry gets a new id and entries made by a
		 * later catalogue fetch never reuse an earlier id.
		 */
		private static int nextId = 1;
		public boolean cancel;
		public int id;
		public String crc;
		public String subFolder;
		public int size;
		
		public DlcObject()
		{
			cancel = false;
			id = nextId++;
		}
		
		public DlcObject(JSONObject json)
		{
			id = nextId++;
			crc = json.optString("h");
			// The slash lets the download URL be built as server + subFolder + fileName, e.g.
			// "maps" gives "maps/".
			subFolder = json.optString("p")+"/";
			size = json.optInt("s");
			cancel = false;
		}
	}

	private String[] servers = null;
	private String vCode = null;
	private HashMap<String, DlcObject> dlcs = new HashMap<String, DlcObject>();

	private final Communicator communicator;
	private final IDLC idlc;
	private Params config;

	public DLC(Communicator communicator, IDLC idlc, Params config)
	{
		this.communicator = communicator;
		this.idlc = idlc;
		this.config = config;

		communicator.SetDLC(this);
	}

	public int UpdateDlcFile(String fileName, boolean forceUpdate)
	{
		return UpdateDlcFile(fileName, fileName, forceUpdate);
	}
	
	/**
	 * Returns the entry id at once, or -1 for an unknown name; the download itself runs later as a
	 * queued task. Clearing cancel here undoes any earlier cancel request for the same entry.
	 */
	public int UpdateDlcFile(final String fileName, final String customName, final boolean forceUpdate)
	{
		if (!dlcs.containsKey(fileName))
		{
			Log.w("AdSystem: DLC", "No dlc with name " + fileName);
			return -1;
		}

		final DlcObject dlc = dlcs.get(fileName);
		dlc.cancel = false;

		communicator.PushTask(new Runnable()
		{
			public void run()
			{
				String path = GetPathToDlcFolder()+customName;
				
				// A download is skipped only when the file exists and its hash matches the
				// catalogue, unless forceUpdate is set.
				if (forceUpdate || !FileExists(path) || GetFileHash(path).compareTo(dlc.crc) != 0)
				{
					String[] servers = new String[DLC.this.servers.length];
					for (int i = 0; i < DLC.this.servers.length; i++) servers[i] = DLC.this.servers[i] + dlc.subFolder + fileName;
	
					boolean notified = false;
					boolean complete = false;
	
					for (String server : servers)
					{
						if (dlc.cancel) break;
						
						InputStream input = null;
						OutputStream output = null;
						try
						{
							URL url = new URL(server);
							URLConnection connection = url.openConnection();
							connection.connect();
							int length = connection.getContentLength();
	
							// Guarantees a single start notification even when several mirrors are
							// tried; the length is whatever the first connection reports.
							if (!notified)
							{
								idlc.OnDlcFileUpdateStart(dlc.id, length);
								notified = true;
							}
	
							input = new BufferedInputStream(connection.getInputStream());
							output = new FileOutputStream(path + ".tmp");
	
							byte data[] = new byte[1024];
							long progressed = 0;
	
							int count;
							while ((count = input.read(data)) != -1)
							{
								if (dlc.cancel) break;
								progressed += count;
								idlc.OnDlcFileUpdateProgress(dlc.id, progressed, length);
								output.write(data, 0, count);
							}
	
							if (!dlc.cancel)
							{
								output.flush();
								output.close();
								input.close();
								
								File file = new File(path + ".tmp");
								if (GetFileHash(path + ".tmp").compareTo(dlc.crc) != 0)
								{
									file.delete();
									Log.e("AdSystem: DLC", "Download("+fileName+") hash mismatch from source: "+server);
									// A corrupt copy is dropped and the next mirror is tried.
									continue;
								}
								
								// The old file is deleted first so that the rename onto its path
								// can proceed.
								new File(path).delete();
								file.renameTo(new File(path));
								
								idlc.OnDlcFileUpdateComplete(dlc.id, path);
								complete = true;
								break;
							}
						}
						catch (Exception e)
						{
							Log.e("AdSystem: DLC", "Download("+fileName+") failed form source: "+server);
						}
						finally
						{
							try
							{
								if (output != null) output.close();
								if (input != null) input.close();
							}
							catch (IOException e) { }
						}
					}
	
					// Also reached when every mirror failed or the download was cancelled.
					if (!complete) idlc.OnDlcFileUpdateFailed(dlc.id);
				}
				else idlc.OnDlcFileUpdateUpToDate(dlc.id);
			}
		}, 0);

		return dlcs.get(fileName).id;
	}
	
	public void CancelDlcUpdate(int id)
	{
		// A running download notices the flag at its next chunk or mirror; the partial ".tmp" file
		// is not renamed.
		for (DlcObject dlc : dlcs.values()) if (dlc.id == id) dlc.cancel = true;
	}

	public boolean DlcFileExists(String name)
	{
		return dlcs.containsKey(name);
	}
	
	public int DlcFileUpToDate(final String fileName)
	{
		return DlcFileUpToDate(fileName, fileName);
	}

	public int DlcFileUpToDate(final String fileName, final String customName)
	{
		if (!dlcs.containsKey(fileName))
		{
			Log.w("AdSystem: DLC", "No dlc with name " + fileName);
			return -1;
		}

		final DlcObject dlc = dlcs.get(fileName);

		communicator.PushTask(new Runnable()
		{
			public void run()
			{
				String path = GetPathToDlcFolder()+customName;
				// The answer arrives through OnDlcIsFileUpToDate, not the return value.
				idlc.OnDlcIsFileUpToDate(dlc.id, FileExists(path) && GetFileHash(path).compareTo(dlc.crc) == 0);
			}
		}, 0);

		return dlc.id;
	}

	public int DlcFileSize(String name)
	{
		DlcObject dlc = dlcs.get(name);
		return dlc != null ? dlc.size : -1;
	}
	
	public static String GetPathToDlcFolder()
	{
		return AdSystem.GetInstance().GetActivity().getExternalFilesDir("dlc").getAbsolutePath() + "/";
	}
	
	@Override
	public void Release()
	{
		communicator.SetDLC(null);
	}

	@Override
	public void Refresh(JSONObject json)
	{
		// Reads keys DLC1, DLC2, … in order and stops at the first one that is missing or fails to
		// decode. For example, with DLC1 and DLC2 present and DLC3 absent, two mirrors are kept.
		long index = 1;
		String value;
		List<String> dlcList = new LinkedList<String>();

		while ((value = GetDlcFromJson(json, index++)) != null) dlcList.add(value);

		servers = dlcList.toArray(new String[dlcList.size()]);
		
		// The catalogue is always fetched the first time (vCode null), and after that only when
		// the advertised version differs.
		if (vCode == null || json.optString("DLCV", "0").compareTo(vCode) != 0) UpdateDLC();
	}
	
	@Override
	public HashMap<String, HashMap<String, String>> GetParameters()
	{
		return null;
	}
	
	private void UpdateDLC()
	{
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("cm", "DLC");
		data.put("vcode", config.dlcVersion);
		data.put("format", "2");

		// The response is expected as "json&hash"; it is accepted only if the second part equals
		// the communicator's hash of the first.
		String[] message = new String(communicator.SendRequest(data, true)).split("&");
		String hash = communicator.GetHash(message[0]);

		if (message.length >= 2 && message[1] != null && hash.compareTo(message[1]) == 0)
		{
			try
			{
				JSONObject configJSON = new JSONObject(message[0]);
				
				if (configJSON.optInt("dataResponce") != 1) return;
				
				vCode = configJSON.optString("DLCV", vCode);
				JSONObject newdlcs = configJSON.optJSONObject("Files");
	
				Iterator<String> iter = newdlcs.keys();
	
				while (iter.hasNext())
				{
					String id = iter.next();
					JSONObject item = newdlcs.optJSONObject(id);
					DlcObject dlc = new DlcObject(item);
					
					// Entries are added or overwritten by name; names missing from a newer
					// catalogue keep their old entry.
					dlcs.put(id, dlc);
				}
			}
			catch (JSONException e)
			{
	
			}
			// Sent after any hash-verified response except one whose dataResponce is not 1, even
			// if parsing stopped part way.
			idlc.OnDlcListUpdated();
		}
	}

	private String GetDlcFromJson(JSONObject json, long dlc)
	{
		String result = null;
		try
		{
			result = new String(Base64.decode(json.getString("DLC" + dlc)));
		}
		catch (Base64DecoderException e)
		{
		}
		catch (JSONException e)
		{
		}

		return result;
	}
	
	private static boolean FileExists(String path)
	{
		boolean result;
		try
		{
			File textFile = new File(path);
			result = textFile.exists();
		}
		catch (Exception error)
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Streams the file through an MD5 digest and returns it as hex via Communicator.AsHex, or an
	 * empty string if the file can't be read.
	 */
	private static String GetFileHash(String path)
	{
		try
		{
			MessageDigest digester = MessageDigest.getInstance("MD5");
			InputStream rawInputStream = new FileInputStream(path);
			InputStream hashInputStream = new DigestInputStream(rawInputStream, digester);
			byte[] buffer = new byte[2048];

			try
			{
				while (hashInputStream.read(buffer) != -1);
			}
			finally
			{
				hashInputStream.close();
			}

			byte[] hash = digester.digest();
			return Communicator.AsHex(hash);
		}
		catch (Exception e)
		{
			Log.w("AdSystem: DLC", e.getMessage());
		}

		return "";
	}
}
