/*
 * Drives AppActivity's Lua-facing tools and checks what reaches Lua through Cocos2dxLuaJavaBridge:
 * camera and gallery results, clipboard copy, the channel read from the package, QR code files,
 * notch detection and APK install. Each test launches the game with an empty bridge and the photo
 * callback set to PHOTO_FN. Results can arrive asynchronously, so lua waits for the first value
 * recorded for a callback id. Activity results are fed back through Robolectric's recorded
 * intents, using the request codes the activity chose.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lexun.game.cocos2dx.GameServerManager;
import com.lexun.game.cocos2dx.Lua_SDK;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class GameToolsTest {
	/**
	 * Arbitrary Lua callback ids; they only need to differ so each result can be told apart in the
	 * bridge's record.
	 */
	private static final int PHOTO_FN = 11;
	private static final int GALLERY_FN = 12;
	private AppActivity activity;

	@Before
	public void launch() {
		Cocos2dxLuaJavaBridge.clear();
		GameServerManager.mPickPhotoCallBack = PHOTO_FN;
		Lua_SDK.openGallaryCallBack = -1;
		// no storage mounted: the camera hands back a thumbnail
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		activity = TestServer.launchApp().get();
		// Discards the start that the launch itself records, so the next recorded start is the one
		// a test triggers.
		shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Blocks until Lua has received something for fn, then returns the first value.
	 */
	private static String lua(int fn) {
		TestServer.await("lua " + fn, () -> !Cocos2dxLuaJavaBridge.received(fn).isEmpty());
		return Cocos2dxLuaJavaBridge.received(fn).get(0);
	}

	@Test
	public void takenPhotoPathReachesLua() {
		// The camera starts with request code 104; with storage unmounted the result carries a
		// thumbnail bitmap in the data extra, which the activity saves under its files dir and
		// passes to Lua as a path.
		activity.openCamera(0, 100, 100);
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(104, camera.requestCode);
		Bitmap thumbnail = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
		String path = lua(PHOTO_FN);
		assertTrue(path, path.startsWith(activity.getFilesDir().getPath()));
		assertEquals(64, BitmapFactory.decodeFile(path).getWidth());
	}

	@Test
	public void photoCancelCropFailureAndCompressedPick() throws Exception {
		Lua_SDK.openGallaryCallBack = GALLERY_FN;
		// A cancelled result with request code 2 sends an empty string to the gallery callback.
		activity.onActivityResult(2, Activity.RESULT_CANCELED, null);
		assertEquals("", lua(GALLERY_FN));

		// An OK result for request 102 that carries no data only shows the failure toast.
		activity.onActivityResult(102, Activity.RESULT_OK, new Intent());
		assertEquals("\u4fee\u6539\u5934\u50cf\u5931\u8d25\uff01", ShadowToast.getTextOfLatestToast());

		File photo = new File(activity.getFilesDir(), "big.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 1600x1200 source makes the compression visible: the file Lua receives is 800 wide,
			// half the original width.
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		activity.OpenGallaryForSmall(0, 100, 100);
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(105, pick.requestCode);
		Uri picked = Uri.parse("content://gallery.test/photos/7"); // a gallery app's own provider
		// The picked content URI resolves through a cursor whose only column holds the file path,
		// so the activity gets the path by querying, not from the URI itself.
		shadowOf(activity.getContentResolver()).setCursor(picked, new BaseCursor() {
			@Override
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return photo.getPath();
			}

			@Override
			public void close() {
			}
		});
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		String compressed = lua(PHOTO_FN);
		// The compressed copy lands in a .cache/compressimg folder with a cp_img_ prefix and is a
		// JPEG, as its first two bytes show.
		assertTrue(compressed, compressed.contains("/.cache/compressimg/cp_img_"));
		assertEquals(800, BitmapFactory.decodeFile(compressed).getWidth());
		byte[] head = Arrays.copyOf(Files.readAllBytes(Paths.get(compressed)), 2);
		assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xd8}, head); // JPEG
	}

	@Test
	public void copyUrlToClipboardSetsTheClipAndToasts() {
		AppActivity.copyUrlToClipboard("http://game.test/invite");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://game.test/invite", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("\u590d\u5236\u6210\u529f!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bindNumberIsTheChannelThePackageCarries() throws Exception {
		// The channel comes from a META-INF/channel_ entry in the APK at sourceDir, and the text
		// after the prefix is the channel; pointing sourceDir at a built zip with channel_huawei
		// yields huawei, and restoring it yields the string null.
		ApplicationInfo info = activity.getApplicationInfo();
		String installed = info.sourceDir;
		File apk = new File(activity.getCacheDir(), "channel.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("META-INF/channel_huawei"));
		}
		info.sourceDir = apk.getPath();
		// The same channel value goes to Lua callback 5.
		AppActivity.getBindNumber(5);
		assertEquals("huawei", lua(5));
		assertEquals("huawei", AppActivity.getJavaChannelInfo());
		info.sourceDir = installed;
		assertEquals("null", AppActivity.getJavaChannelInfo());
	}

	@Test
	public void qrCodePngDecodesBackToTheUrl() throws Exception {
		File png = new File(activity.getFilesDir(), "qr.png");
		// Sizes are passed as strings; Lua callback 9 gets an empty string once the file is
		// written. The PNG is then decoded with ZXing to prove it encodes the URL.
		AppActivity.createQRCode("http://game.test/share?id=7", "240", "240", png.getPath(), 9);
		assertEquals("", lua(9));
		BufferedImage image = ImageIO.read(png);
		int[] rgb = image.getRGB(0, 0, 240, 240, null, 0, 240);
		BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, rgb)));
		assertEquals("http://game.test/share?id=7", new QRCodeReader().decode(bits).getText());
	}

	@Test
	public void notchIsReportedWhereTheDeviceHasOne() {
		// The result is the string true or false, and declaring the feature flag on the package
		// manager is enough to switch it to true.
		assertEquals("false", AppActivity.hasNotchScreen());
		shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
		assertEquals("true", AppActivity.hasNotchScreen());
	}

	@Test
	public void installApkOpensTheInstallerThroughTheFileProvider() throws Exception {
		File apk = new File(activity.getFilesDir(), "update.apk");
		assertTrue(apk.createNewFile());
		// The APK is offered through the app's FileProvider as a content URI under files/, with
		// read permission granted to the installer.
		AppActivity.installAPk(apk.getPath());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("content://com.leon.fqmlhz.d.fileprovider/files/update.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}
}
