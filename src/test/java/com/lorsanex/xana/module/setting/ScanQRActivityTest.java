/*
 * Feeds synthetic camera preview frames to the QR scan screen through the Robolectric camera
 * shadow's preview callback, so no real camera is involved. frame builds the frames, and camera
 * reads the activity's private mCamera field, so the test depends on that field's name. A blank
 * frame starts nothing. A frame with a web address opens CommonWebActivity with that address and
 * finishes the scanner. Any other text is shown in the result view, and the screen stays open.
 */
package com.lorsanex.xana.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorsanex.xana.CommonWebActivity;
import com.lorsanex.xana.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanQRActivityTest {

    /** An NV21 preview frame of the camera's size, white, with the text's QR code in its corner. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full-size Y plane followed by interleaved V and U at a quarter size each, so
        // width*height*3/2 bytes; for 640x480 that is 307200 + 153600 = 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Luma 255 everywhere makes the frame white.
        Arrays.fill(nv21, (byte) 255);
        // Chroma 128 is the neutral value, so the frame has no colour.
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        if (text != null) {
            // A 200 by 200 matrix drawn only into the luma plane, black for each set cell at the
            // frame's top-left; the preview must therefore be at least 200 pixels each way.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < 200; y++)
                for (int x = 0; x < 200; x++)
                    if (code.get(x, y)) nv21[y * size.width + x] = 0;
        }
        return nv21;
    }

    private static Camera camera(ScanQRActivity activity) {
        // Read by reflection; renaming the private field breaks this helper.
        return ReflectionHelpers.getField(activity, "mCamera");
    }

    @Test
    public void aScannedAddressOpensTheWebPageAndOtherTextIsShown() throws Exception {
        ScanQRActivity activity = Robolectric.buildActivity(ScanQRActivity.class).setup().get();
        Camera camera = camera(activity);
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        // A blank frame decodes to nothing, so no activity is started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        shadowOf(camera).invokePreviewCallback(frame(camera, "https://www.xiongan.gov.cn/zhengji/"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.xiongan.gov.cn/zhengji/", web.getStringExtra("channelAddress"));
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(ScanQRActivity.class).setup().get();
        camera = camera(activity);
        shadowOf(camera).invokePreviewCallback(frame(camera, "XA-2018-0417"));
        // Text that is not a web address is shown in the result view, and the scanner neither
        // starts anything nor finishes.
        assertEquals("XA-2018-0417", ((TextView) activity.findViewById(R.id.scan_result)).getText().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
