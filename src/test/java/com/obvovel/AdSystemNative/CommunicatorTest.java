/*
 * Tests the communicator with its points, DLC and offer-wall modules under Robolectric, against a
 * local ad server that serves files from a temporary mirror folder. The configuration names a
 * TapJoy wall, DLC version 7, two mirrors given as base64 of the server address plus a folder, and
 * a gold reward. The DLC list for version 7 gives pack.bin's MD5, folder and size. Tests check the
 * native calls, the requests the server saw and the downloaded bytes for rewards, bad and canceled
 * downloads, unknown file names and a refused list.
 */
package com.obvovel.AdSystemNative;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.PlayServicesApp;
import com.obvovel.AdSystem.Communicator;
import com.obvovel.host.AdServer;
import com.obvovel.host.NativeCore;
import com.obvovel.host.Start;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunicatorTest
{
	@Rule public TemporaryFolder mirror = new TemporaryFolder();
	private final AdServer server;
	private NativeAdCore core;
	private final byte[] pack = "level data".getBytes(StandardCharsets.UTF_8);

	public CommunicatorTest() throws Exception
	{
		server = new AdServer();
	}

	@Before
	public void launch() throws Exception
	{
		NativeCore.reset();
		PlayServicesApp.reset();
		Start.launch(null);
		// The temporary folder exists only once the rule has run, which is after the constructor
		// and before @Before methods, so the mirror is set here.
		server.mirror = mirror.getRoot();
		server.dlcList = dlcList("7");
		server.configuration = "{\"Offerwall\":\"TAPJOY\",\"DLCV\":\"7\",\"DLC1\":\"" + mirrorAddress("a/") + "\",\"DLC2\":\"" + mirrorAddress("b/")
				+ "\",\"rewards\":[{\"name\":\"gold\",\"count\":5,\"type\":1}]}";
		core = new NativeAdCore(server.url(), "ad-unit", "tapjoy-app", "3");
		Start.await(() -> NativeCore.received.contains("nativeOnCommunicatorResponceReceived"));
	}

	@After
	public void stop()
	{
		server.close();
	}

	private String dlcList(String version) throws Exception
	{
		// The list carries the MD5 hex and length of the real pack bytes, so the corrupt copy
		// written to mirror a does not match it.
		String md5 = Communicator.AsHex(MessageDigest.getInstance("MD5").digest(pack));
		return "{\"dataResponce\":1,\"DLCV\":\"" + version + "\",\"Files\":{\"pack.bin\":{\"h\":\"" + md5 + "\",\"p\":\"levels\",\"s\":" + pack.length + "}}}";
	}

	private String mirrorAddress(String folder)
	{
		return Base64.getEncoder().encodeToString((server.url() + folder).getBytes(StandardCharsets.UTF_8));
	}

	private File mirrorFile(String folder, byte[] content) throws Exception
	{
		// Files sit under the list's path inside a mirror folder, so pack.bin with path levels on
		// mirror a is a/levels/pack.bin.
		File file = new File(mirror.getRoot(), folder + "/levels/pack.bin");
		file.getParentFile().mkdirs();
		return Files.write(file.toPath(), content).toFile();
	}

	@Test
	public void configurationReachesEveryModule()
	{
		assertTrue(core.offerWalls.Show());
		// One configuration answer reached every module: the wall shows, the gold reward of 5
		// arrived and the DLC list was updated.
		assertTrue(NativeCore.received.containsAll(asList("nativeOnPointsReceived gold,5,1", "nativeOnDlcListUpdated")));
	}

	@Test
	public void unreachableServerFails() throws Exception
	{
		server.close();
		new NativeAdCore(server.url(), "ad-unit", "tapjoy-app", "3");
		Start.await(() -> NativeCore.received.contains("nativeOnCommunicatorResponceReceiveFailed"));
	}

	@Test
	public void acceptedRewardsSendOneAnalyticsRequest() throws Exception
	{
		// Only the configuration request has been made by now.
		assertEquals(1, server.requests.size());
		core.points.Refresh(new JSONObject("{\"rewards\":[{\"name\":\"FB\",\"count\":1,\"type\":0},{\"name\":\"fbi\",\"count\":1,\"type\":0}]}"));
		// Two accepted FB rewards lead to one request with spend 0, spendfb 1 and market 0.
		assertEquals(Map.of("market", "0", "spend", "0", "spendfb", "1"), server.requests.get(1));

		// With the core refusing points, no request follows, so the count stays at 2.
		NativeCore.acceptPoints = false;
		core.points.Refresh(new JSONObject("{\"rewards\":[{\"name\":\"gold\",\"count\":5,\"type\":1}]}"));
		assertEquals(2, server.requests.size());
	}

	@Test
	public void downloadGoesToTheNextMirrorAfterABadFile() throws Exception
	{
		mirrorFile("a", "corrupt".getBytes(StandardCharsets.UTF_8));
		mirrorFile("b", pack);
		assertTrue(core.dlc.DlcFileExists("pack.bin"));
		assertEquals(pack.length, core.dlc.DlcFileSize("pack.bin"));
		int id = core.dlc.UpdateDlcFile("pack.bin", false);
		String path = com.obvovel.AdSystem.DLC.GetPathToDlcFolder() + "pack.bin";
		// Mirror a's corrupt file is passed over and mirror b's copy is saved in the DLC folder,
		// whose path completion reports.
		Start.await(() -> NativeCore.received.contains("nativeOnDlcFileUpdateComplete " + id + "," + path));
		assertArrayEquals(pack, Files.readAllBytes(new File(path).toPath()));
		assertTrue(NativeCore.received.containsAll(asList("nativeOnDlcFileUpdateStart " + id + ",7",
				"nativeOnDlcFileUpdateProgress " + id + ",10," + pack.length)));

		// With the good file on disk, a new update reports it up to date and the query reports
		// true, both under the first call's id.
		core.dlc.UpdateDlcFile("pack.bin", false);
		core.dlc.DlcFileUpToDate("pack.bin");
		Start.await(() -> NativeCore.received.containsAll(asList("nativeOnDlcFileUpdateUpToDate " + id, "nativeOnDlcIsFileUpToDate " + id + ",true")));
	}

	@Test
	public void downloadFailsWhenEveryMirrorIsBadOrCanceled() throws Exception
	{
		mirrorFile("a", "corrupt".getBytes(StandardCharsets.UTF_8));
		// With only a corrupt copy on mirror a and nothing on b, the update fails.
		int id = core.dlc.UpdateDlcFile("pack.bin", true);
		Start.await(() -> NativeCore.received.contains("nativeOnDlcFileUpdateFailed " + id));

		mirrorFile("b", pack);
		// Holding gate keeps the pushed task, and so the communicator's single worker thread, busy
		// until the update and its cancel have both been issued; the canceled update then fails
		// even though mirror b now holds the good file.
		Object gate = new Object();
		synchronized (gate)
		{
			core.communicator.PushTask(() -> { synchronized (gate) { } }, 0);
			core.dlc.UpdateDlcFile("pack.bin", true);
			core.dlc.CancelDlcUpdate(id);
		}
		// A second failure under the same id, and no completion at all.
		Start.await(() -> NativeCore.received.stream().filter(("nativeOnDlcFileUpdateFailed " + id)::equals).count() == 2);
		assertFalse(NativeCore.received.stream().anyMatch(call -> call.startsWith("nativeOnDlcFileUpdateComplete")));
	}

	@Test
	public void unknownNamesAndUnsignedListsAreRefused() throws Exception
	{
		// -1 answers each query for a name missing from the DLC list.
		assertEquals(-1, core.dlc.UpdateDlcFile("missing.bin", false));
		assertEquals(-1, core.dlc.DlcFileUpToDate("missing.bin"));
		assertEquals(-1, core.dlc.DlcFileSize("missing.bin"));

		// Version 8's list names other.bin but has extra text after it, so when a configuration
		// announces version 8 the list is refused: other.bin stays unknown and the list update
		// count stays at 1.
		server.dlcList = dlcList("8").replace("pack.bin", "other.bin") + "&forged";
		core.dlc.Refresh(new JSONObject("{\"DLCV\":\"8\"}"));
		assertFalse(core.dlc.DlcFileExists("other.bin"));
		assertEquals(1, NativeCore.received.stream().filter("nativeOnDlcListUpdated"::equals).count());
	}
}
