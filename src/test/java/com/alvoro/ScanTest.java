/*
 * Robolectric tests that drive the camera scanners with synthetic frames. They cover the main
 * screen's scan tab with a known goods barcode and an unknown one, and the tracking-number
 * scanner, whose result fills a field. scan acts for both the system and the camera: it fires the
 * preview surface's created callbacks, reads the fragment's camera by reflection and feeds one
 * NV21 preview frame with the code drawn in the centre. The tests then follow the started
 * activities or deliver results by hand, because the test drives the activity stack itself.
 */
package com.alvoro;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.alvoro.ui.activity.MainActivity;
import com.alvoro.ui.activity.mipcamera.TrackNumberMipActivity;
import com.alvoro.ui.activity.mipcamera.TrackingNumberActivity;
import com.alvoro.ui.activity.newgoods.NewgoodsDetailActivity;
import com.alvoro.ui.activity.newgoods.UnKnowGoodsActivity;
import com.alvoro.ui.fragment.MipCameraFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import stub.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	@Before
	public void reset() {
		Host.server().reset();
	}

	/** The system creates the scanner's surface; the camera then delivers a frame showing the code. */
	private static void scan(Fragment scanner, String code, BarcodeFormat format) throws Exception {
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) scanner.getView().findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// Iterates over a copy, so a callback that adds or removes callbacks during surfaceCreated
		// cannot disturb the loop.
		for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(h.getCallbacks())) {
			c.surfaceCreated(h);
		}
		Host.settle(100);
		Field f = MipCameraFragment.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(scanner);
		Camera.Size s = camera.getParameters().getPreviewSize();
		// Asks for a code three quarters of the preview width and a third of its height; the
		// writer may return a larger matrix, so the offsets below use the matrix's own size.
		BitMatrix m = new MultiFormatWriter().encode(code, format, s.width * 3 / 4, s.height / 3);
		// NV21 holds a full-size luminance plane followed by a half-size interleaved chroma plane;
		// for example, 640×480 gives 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[s.width * s.height * 3 / 2];
		// Sets luminance to white and chroma to its middle value, giving a colourless white frame.
		Arrays.fill(nv21, (byte) 0xFF);
		Arrays.fill(nv21, s.width * s.height, nv21.length, (byte) 0x80);
		// Centres the code; for example, a 480×160 matrix in a 640×480 frame starts at x 80, y
		// 160.
		int ox = (s.width - m.getWidth()) / 2, oy = (s.height - m.getHeight()) / 2;
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				if (m.get(x, y)) {
					// Each dark module sets its luminance byte to black; the chroma plane is left
					// untouched.
					nv21[(oy + y) * s.width + ox + x] = 0;
				}
			}
		}
		// Passes the frame to the preview callback the scanner registered, as the camera would.
		shadowOf(camera).invokePreviewCallback(nv21);
	}

	/** Scans the code on the main screen's scan tab; returns the goods detail it opens. */
	private static Activity scanOnTab(MainActivity a, String code) throws Exception {
		a.findViewById(R.id.lin_saomiao).performClick();
		Host.settle(100);
		scan(MainTest.page(a), code, BarcodeFormat.EAN_13);
		Activity d = Host.follow(15000);
		assertTrue(String.valueOf(d), d instanceof NewgoodsDetailActivity);
		assertEquals(code, d.getIntent().getStringExtra("barCode"));
		// The main screen must stay open beneath the detail screen.
		assertFalse(a.isFinishing());
		return d;
	}

	@Test
	public void scanTabOpensGoodsDetail() throws Exception {
		scanOnTab((MainActivity) Host.login("zhangsan", "abc123"), "6920000000012");
	}

	@Test
	public void unknownCodeOnScanTabShowsUnknownGoods() throws Exception {
		scanOnTab((MainActivity) Host.login("zhangsan", "abc123"), "1234567890128");
		// The detail screen for an unknown code goes on to the unknown-goods screen, which must
		// show the scanned number.
		Activity u = Host.follow(15000);
		assertTrue(String.valueOf(u), u instanceof UnKnowGoodsActivity);
		assertTrue(Host.texts(u).contains("1234567890128"));
	}

	@Test
	public void scannedTrackingNumberFillsTheFieldAndTabScansGoodsAfter() throws Exception {
		MainActivity a = (MainActivity) Host.login("zhangsan", "abc123");
		TrackingNumberActivity t = Host.launch(TrackingNumberActivity.class, new Intent());
		t.findViewById(R.id.saomiao).performClick();
		// The scan button's intent is captured rather than run, and the scanner activity is then
		// built from it by hand.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<TrackNumberMipActivity> c = Robolectric.buildActivity(TrackNumberMipActivity.class, i).setup();
		TrackNumberMipActivity m = c.get();
		// Tracking numbers are drawn as CODE_128 rather than EAN-13.
		scan(m.getSupportFragmentManager().findFragmentById(R.id.frame_content1), "SF1001234567", BarcodeFormat.CODE_128);
		assertTrue(Host.waitFor(m::isFinishing, 5000));
		// Takes the tracking scanner fully down before its result is delivered, as happens when
		// the stack returns to the screen beneath it.
		c.pause().stop().destroy();
		shadowOf(t).receiveResult(i, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		assertEquals("SF1001234567", ((EditText) t.findViewById(R.id.tracknumber)).getText().toString());
		t.findViewById(R.id.btn_pos).performClick();
		// Confirming must return result code 1 with the number in the "track_number" extra.
		assertEquals(1, shadowOf(t).getResultCode());
		assertEquals("SF1001234567", shadowOf(t).getResultIntent().getStringExtra("track_number"));
		// The tab's scanner must still read goods after the tracking scanner has closed.
		scanOnTab(a, "6920000000012");
	}
}
