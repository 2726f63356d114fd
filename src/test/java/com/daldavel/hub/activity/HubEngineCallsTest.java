package com.daldavel.hub.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daldavel.AppTestBase;
import com.daldavel.hub.api.CSHubType.HubCommandType;
import com.daldavel.hub.api.resource.GameData;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;
import com.daldavel.stub.engine.Engine;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine's hub calls through HubConstant, against the hub server's stand-in. */
public class HubEngineCallsTest extends AppTestBase {
	private static int accounts;

	/** Joins a new account and logs it in as the engine does; returns its uid. */
	private long login() throws Exception {
		// The remainder and counter are concatenated, as in "engine" + 48213 + 0 giving
		// "engine482130".
		String name = "engine" + System.nanoTime() % 100000000 + (accounts++);
		assertEquals("100", new RosemaryWSAuth().setJoin(name, name + "@example.com", Util.getMD5Hash("secret1".getBytes()), "20").get("result"));
		assertEquals(0, HubConstant.HubLogin(HubCommandType.HubCommandType_Login.ordinal(), name, "secret1"));
		assertEquals("0", answer(HubCommandType.HubCommandType_Login));
		return HubConstant.HubGetUniqueUserId();
	}

	/** Waits for the engine's next callback of this type, takes it from the record and returns its error code. */
	private String answer(HubCommandType type) throws Exception {
		// The trailing space keeps GameDataBackup from matching a GameDataBackupComplete record.
		String prefix = "HubCallback " + type.name() + " ";
		// A one-element array, since the lambda can capture only effectively final locals.
		String[] found = new String[1];
		waitUntil(() -> {
			// Iteration and removal hold the list's lock; the loop returns right after remove(),
			// so the iterator is never used again.
			synchronized (Engine.calls) {
				for (String call : Engine.calls) {
					if (call.startsWith(prefix)) {
						found[0] = call;
						Engine.calls.remove(call);
						return true;
					}
				}
			}
			return false;
		});
		// The code is the first word after the prefix: "HubCallback HubCommandType_Login 0 null"
		// gives "0".
		return found[0].substring(prefix.length()).split(" ")[0];
	}

	private static int ordinal(HubCommandType type) {
		return HubConstant.HubCallbackGetOrdinalByString(type.name());
	}

	@Test
	public void gameDataIsUploadedListedAndDownloadedByteForByte() throws Exception {
		long uid = login();
		byte[] save = new byte[5000];
		// A fixed seed gives the same 5000 bytes on every run.
		new Random(9).nextBytes(save);

		HubConstant.HubUploadGameData(ordinal(HubCommandType.HubCommandType_GameDataBackup), uid, false, "slot1", save, save.length);
		assertEquals("0", answer(HubCommandType.HubCommandType_GameDataBackup));
		HubConstant.HubUploadCompleteGameData(ordinal(HubCommandType.HubCommandType_GameDataBackupComplete), uid, "slot1");
		assertEquals("0", answer(HubCommandType.HubCommandType_GameDataBackupComplete));

		HubConstant.HubCheckGameDataExist(ordinal(HubCommandType.HubCommandType_GameDataCheckExist), uid);
		assertEquals("0", answer(HubCommandType.HubCommandType_GameDataCheckExist));
		assertEquals(1, HubConstant.HubGetGameDataSize());
		GameData listed = (GameData) HubConstant.HubGetGameDataUploadInfo(0);
		assertEquals("slot1", listed.id);
		assertTrue(listed.date, listed.date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Each formatted copy is made from the date the server sent, which the list keeps.
		GameData shown = (GameData) HubConstant.HubGetGameDataUploadInfoEx(0, "en_US", "UTC", "dd.MM.yy HH:mm");
		assertTrue(shown.date, shown.date.matches("\\d\\d\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d"));
		shown = (GameData) HubConstant.HubGetGameDataUploadInfoEx(0, "en_US", "UTC", "yyyy/MM/dd HH:mm:ss");
		assertTrue(shown.date, shown.date.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Formatting makes copies; the listed date stays as the server sent it.
		assertEquals(listed.date, ((GameData) HubConstant.HubGetGameDataUploadInfo(0)).date);

		HubConstant.HubDownloadGameData(ordinal(HubCommandType.HubCommandType_GameDataRestore), uid, "slot1");
		assertEquals("0", answer(HubCommandType.HubCommandType_GameDataRestore));
		byte[] restored = (byte[]) HubConstant.HubGetGameData();
		assertArrayEquals(save, restored);
		assertEquals(Util.getMD5Hash(save), Util.getMD5Hash(restored));
		HubConstant.HubDownloadCompleteGameData(ordinal(HubCommandType.HubCommandType_GameDataRestoreComplete), uid, "slot1");
		assertEquals("0", answer(HubCommandType.HubCommandType_GameDataRestoreComplete));
	}

	@Test
	public void gameDataRefusalsReachTheEngineAsErrors() throws Exception {
		long uid = login();
		byte[] first = "first save".getBytes(StandardCharsets.UTF_8);
		HubConstant.HubUploadGameData(ordinal(HubCommandType.HubCommandType_GameDataBackup), uid, false, "slot", first, first.length);
		assertEquals("0", answer(HubCommandType.HubCommandType_GameDataBackup));
		HubConstant.HubUploadCompleteGameData(ordinal(HubCommandType.HubCommandType_GameDataBackupComplete), uid, "slot");
		assertEquals("0", answer(HubCommandType.HubCommandType_GameDataBackupComplete));

		// An existing save is kept unless overwriting is asked for.
		byte[] second = "second save".getBytes(StandardCharsets.UTF_8);
		HubConstant.HubUploadGameData(ordinal(HubCommandType.HubCommandType_GameDataBackup), uid, false, "slot", second, second.length);
		// The save already in "slot" is kept and the upload refused with -1; passing true
		// overwrites it.
		assertEquals("-1", answer(HubCommandType.HubCommandType_GameDataBackup));
		HubConstant.HubUploadGameData(ordinal(HubCommandType.HubCommandType_GameDataBackup), uid, true, "slot", second, second.length);
		assertEquals("0", answer(HubCommandType.HubCommandType_GameDataBackup));
		HubConstant.HubUploadCompleteGameData(ordinal(HubCommandType.HubCommandType_GameDataBackupComplete), uid, "slot");
		assertEquals("0", answer(HubCommandType.HubCommandType_GameDataBackupComplete));

		// An unconfirmed upload is not kept, and a save that was never kept cannot be restored.
		HubConstant.HubUploadCompleteGameData(ordinal(HubCommandType.HubCommandType_GameDataBackupComplete), uid, "slot");
		assertEquals("-1", answer(HubCommandType.HubCommandType_GameDataBackupComplete));
		HubConstant.HubDownloadGameData(ordinal(HubCommandType.HubCommandType_GameDataRestore), uid, "nothing");
		assertEquals("-1", answer(HubCommandType.HubCommandType_GameDataRestore));

		HubConstant.HubCheckGameDataExist(ordinal(HubCommandType.HubCommandType_GameDataCheckExist), uid);
		assertEquals("0", answer(HubCommandType.HubCommandType_GameDataCheckExist));
		HubConstant.HubDownloadGameData(ordinal(HubCommandType.HubCommandType_GameDataRestore), uid, "slot");
		assertEquals("0", answer(HubCommandType.HubCommandType_GameDataRestore));
		assertArrayEquals(second, (byte[]) HubConstant.HubGetGameData());

		// The stand-in keeps a few saves per user; one more is refused.
		for (int i = 2; i <= 6; i++) {
			HubConstant.HubUploadGameData(ordinal(HubCommandType.HubCommandType_GameDataBackup), uid, false, "slot" + i, first, first.length);
			String code = answer(HubCommandType.HubCommandType_GameDataBackup);
			if (i == 6) {
				assertEquals("-1", code);
				break;
			}
			assertEquals("0", code);
			HubConstant.HubUploadCompleteGameData(ordinal(HubCommandType.HubCommandType_GameDataBackupComplete), uid, "slot" + i);
			assertEquals("0", answer(HubCommandType.HubCommandType_GameDataBackupComplete));
		}
	}

	@Test
	public void pauseAndResumeSendTheStatusChange() throws Exception {
		long uid = login();
		assertEquals(0, HubConstant.hubPause());
		assertEquals("off", server.getStatus(uid));
		assertEquals(0, HubConstant.hubResume());
		assertEquals("on", server.getStatus(uid));
	}

	@Test
	public void callsNeedingAUserOrInitialisationAnswerWithoutThem() {
		// -24 with no user logged in; orientation and test-server calls need no user.
		assertEquals(-24, HubConstant.hubPause());
		assertEquals(-24, HubConstant.hubResume());
		assertEquals(0, HubConstant.HubChangeOrientation(0));
		assertEquals(0, HubConstant.HubUseTestServer());

		HubConstant.HubUninitialize();
		// After uninitialising every call here answers -16 until HubInitialize succeeds.
		assertEquals(-16, HubConstant.hubPause());
		assertEquals(-16, HubConstant.hubResume());
		assertEquals(-16, HubConstant.HubChangeOrientation(4));
		assertEquals(-16, HubConstant.HubUseTestServer());
		assertEquals(0, HubConstant.HubInitialize(Engine.GAME_CODE, Engine.DISPLAY_ORIENTATION));
		assertEquals(0, HubConstant.HubChangeOrientation(4));
	}

	@Test
	public void anAvatarIsDownloadedAndHandedToTheEngine() throws Exception {
		long uid = login();
		String url = System.getProperty("hub.server") + "/img/100x100/avatar-Basic-2.png";
		assertEquals(0, HubConstant.HubDownloadUserAvatar(String.valueOf(uid), url, "HubUserAvatarType_Private", "HubUserAvatarSize_100px"));
		// Matched as a prefix because the fields after the size vary.
		String event = "HubEventCallback HubEventType_LoginAvatarDownload [HubParamAvatar, 0, " + uid + ", 0, HubUserAvatarSize_100px,";
		waitUntil(() -> Engine.calls.stream().anyMatch(c -> c.startsWith(event)));
		// Engine keeps avatars keyed by "<uid> <avatar type>".
		byte[] kept = Engine.avatars.get(uid + " HubUserAvatarType_Private");
		assertNotNull(Engine.calls.toString(), kept);
		Bitmap avatar = BitmapFactory.decodeByteArray(kept, 0, kept.length);
		assertEquals(100, avatar.getWidth());

		// The avatar is converted to PNG at the 100 px size.
		byte[] png = HubConstant.HubGetUserAvatarData(kept, "HubImageType_Png", "HubUserAvatarSize_100px");
		assertEquals(100, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
		byte[] flag = HubConstant.HubGetCountryFlag("HubImageType_Png");
		assertNotNull(BitmapFactory.decodeByteArray(flag, 0, flag.length));
		assertNotNull(HubConstant.HubGetCountryFlagByCode("HubImageType_Jpeg", "KR"));
		assertEquals(0, HubConstant.HubReleaseAllCachedAvatarImage());
		assertEquals(0, HubConstant.HubReleaseTabResources());
		assertEquals(0, HubConstant.HubSetReleaseGameTabWhenMainClosed());
	}

	@Test
	public void zipsAreExtractedIntoTheirFolderAndEntriesOutsideItRefused() throws Exception {
		File folder = new File(game.getFilesDir(), "unzip");
		folder.mkdirs();
		// Entries go in name/text pairs; "maps/" with null is a folder entry with no data.
		zip(new File(folder, "level.zip"), "level1.dat", "castle", "maps/", null, "maps/west.dat", "river");
		assertEquals(0, HubConstant.HubUnCompressData("zip", "level.zip", folder.getPath()));
		assertEquals("castle", new String(Files.readAllBytes(new File(folder, "level1.dat").toPath()), StandardCharsets.UTF_8));
		assertEquals("river", new String(Files.readAllBytes(new File(folder, "maps/west.dat").toPath()), StandardCharsets.UTF_8));

		// "../evil.dat" would land in the files folder, one level above the target.
		zip(new File(folder, "evil.zip"), "../evil.dat", "outside");
		assertEquals(-1, HubConstant.HubUnCompressData("zip", "evil.zip", folder.getPath()));
		assertFalse(new File(game.getFilesDir(), "evil.dat").exists());
	}

	@Test
	public void showMainOpensTheDashboardAndCallbackNamesMatchOrdinals() {
		assertEquals(0, HubConstant.HubShowMain(0));
		idle();
		Intent open = shadowOf(game).getNextStartedActivity();
		assertEquals(TabController.class.getName(), open.getComponent().getClassName());

		int ordinal = HubConstant.HubCallbackGetOrdinalByString("HubCommandType_GameDataRestore");
		assertEquals("HubCommandType_GameDataRestore", HubConstant.HubCallbackGetStringByOrdinal(ordinal));
		assertEquals("HubEventType_MainClose", HubConstant.HubEventCallbackGetStringByOrdinal(HubConstant.HubEventCallbackGetOrdinalByString("HubEventType_MainClose")));
		// An unknown name gives -1 and an unknown ordinal gives null.
		assertEquals(-1, HubConstant.HubCallbackGetOrdinalByString("NoSuchCommand"));
		assertEquals(null, HubConstant.HubEventCallbackGetStringByOrdinal(-1));
	}

	/** Writes a zip of entry names and their texts; a folder's entry has no text. */
	private static void zip(File file, String... entries) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// Pairs: an odd number of arguments throws on entries[i + 1].
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				// A null text leaves the entry empty, as a folder's should be.
				if (entries[i + 1] != null)
					out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
	}
}
