/*
 * Covers the profile screen reached from settings: editing the nickname through EditInfoDialog and
 * its emoji panel, signing out, and picking a new avatar from the album or the camera through
 * OperateChooseActivity. Before each test the editor account is signed in and Chinese is stored as
 * the language. Screens are chained the way the app chains them. Each test reads, from the
 * activity's shadow, the intent it started. It then builds the next activity from that intent, so
 * class names, extras and request codes are checked on the way.
 */
package com.lorsanex.xana.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.common.EmotionView;
import com.lorsanex.xana.module.login.LoginActivity;
import com.lorsanex.xana.module.login.LoginManager;
import com.lorsanex.xana.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Before
    public void setUp() {
        TestUtil.server();
        // Reset for each test, since the camera test compares the exact content URI that the
        // FileProvider hands out.
        TestUtil.clearFileProviderCache();
        LoginManager.getInstance().login("editor", "editor2018");
        TestUtil.waitFor(() -> !SharedPreferencesUtil.readString("token", "").isEmpty());
        // Chinese is stored explicitly so the rows and texts do not depend on the default locale.
        SharedPreferencesUtil.saveInt("language", SettingActivity.LANGUAGE_CHINESE);
    }

    /** Signed in, the settings screen's avatar opens the profile. */
    private static ProfileActivity openFromSettings(SettingActivity settings) {
        settings.findViewById(R.id.profile_picture).performClick();
        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // only once.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the very intent settings started, so whatever extras it carries reach the
        // profile.
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    @Test
    public void aShortNicknameIsRefusedAndAGoodOneWithAnEmojiIsStored() {
        final ProfileActivity activity = openFromSettings(Robolectric.buildActivity(SettingActivity.class).setup().get());
        // Opening the nickname row shows EditInfoDialog with the stored nickname already filled
        // in; ShadowDialog returns the last dialog shown.
        activity.findViewById(R.id.layout_nickName).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = (EditText) dialog.findViewById(R.id.et_content);
        assertEquals("雄安编辑", text.getText().toString());

        // A single character fails the length or format check: the toast appears and the dialog
        // stays open so the text can be corrected.
        text.setText("新");
        dialog.findViewById(R.id.btn_control).performClick();
        assertEquals("字数或格式未满足要求.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // the emoji panel adds "[赞]" at the cursor; the brackets are taken out before sending
        text.setText("新昵称");
        // Cursor at 3, the end of the three-character text, so the emoji is inserted at the end.
        text.setSelection(3);
        dialog.findViewById(R.id.bt_face_keyboard).performClick();
        EmotionView emotion = (EmotionView) dialog.findViewById(R.id.emotion);
        assertTrue(emotion.isShown());
        GridView faces = (GridView) emotion.getChildAt(0);
        // Position 10 in the panel's first grid is the emoji whose bracketed token is checked
        // next.
        faces.performItemClick(null, 10, 10);
        assertEquals("新昵称[赞]", text.getText().toString());
        dialog.findViewById(R.id.btn_control).performClick();
        assertFalse(dialog.isShowing());

        // The profile screen finishes once the nickname change has gone through.
        TestUtil.waitFor(() -> activity.isFinishing());
        // The stored nickname keeps the emoji's inner character but not its brackets.
        assertEquals("新昵称赞", SharedPreferencesUtil.readString("nickName", ""));
        assertEquals("http://img.example/u/editor.jpg", SharedPreferencesUtil.readString("avatar", ""));
    }

    @Test
    public void anEmojiPastTheAddressNameLimitIsCutAndTheCursorStaysAtTheEnd() {
        // Built directly on a profile screen to test the dialog alone. The address-name type
        // limits the text to 20 characters, and the prefilled text has 19. Only the first
        // character of the three-character emoji token fits, so the result ends in "[" and the
        // cursor sits at 20, the end of the cut text.
        EditInfoDialog dialog = new EditInfoDialog(Robolectric.buildActivity(ProfileActivity.class).setup().get());
        dialog.show(EditInfoDialog.TYPE_ADDRESS_NAME, false, "雄安新区容城县奥威路十九号院三号楼一单", "地址名称", null, null);
        EditText text = (EditText) dialog.findViewById(R.id.et_content);
        // Cursor at 19, the end of the 19-character text.
        text.setSelection(19);
        dialog.findViewById(R.id.bt_face_keyboard).performClick();
        ((GridView) ((EmotionView) dialog.findViewById(R.id.emotion)).getChildAt(0)).performItemClick(null, 10, 10);
        assertEquals("雄安新区容城县奥威路十九号院三号楼一单[", text.getText().toString());
        assertEquals(20, text.getSelectionStart());
    }

    @Test
    public void signingOutClosesTheProfileAndSettingsShowsItOnReturn() {
        // The controller is kept so settings can be paused and stopped while the profile is in
        // front, then restarted and resumed as on returning to it.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        ProfileActivity profile = openFromSettings(settings);
        controller.pause().stop();
        // Signing out clears the token, shows the sign-out toast and closes the profile.
        profile.findViewById(R.id.btn_logout).performClick();
        assertEquals("", SharedPreferencesUtil.readString("token", ""));
        assertEquals(profile.getString(R.string.login_success4), ShadowToast.getTextOfLatestToast());
        assertTrue(profile.isFinishing());

        // On return, settings must refresh from the cleared token: the nickname falls back to the
        // signed-out text, and the avatar now opens the login screen instead of the profile.
        controller.restart().resume();
        assertEquals(settings.getString(R.string.setting_nickname_unlogin),
                ((TextView) settings.findViewById(R.id.txt_nickname)).getText().toString());
        settings.findViewById(R.id.profile_picture).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPictureFromTheAlbumReachesTheCropScreen() throws Exception {
        // Built without an intent from settings; only the avatar row is used here.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.layout_avatar).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(OperateChooseActivity.class.getName(), chooser.intent.getComponent().getClassName());
        // Started for a result under REQUEST_CODE_OPERATE, the code under which the chooser's
        // answer comes back to the profile.
        assertEquals(ProfileActivity.REQUEST_CODE_OPERATE, chooser.requestCode);

        OperateChooseActivity choose = Robolectric.buildActivity(OperateChooseActivity.class, chooser.intent).setup().get();
        choose.findViewById(R.id.btn_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registered on the shadow content resolver, the URI reads back as those three bytes; the
        // three-byte file below shows the chooser copied the picked content into a file it passes
        // on.
        shadowOf(choose.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Delivers the pick result to the chooser as if the gallery had returned that URI.
        shadowOf(choose).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        Intent corp = shadowOf(choose).getNextStartedActivity();
        assertEquals(ImageCorpActivity.class.getName(), corp.getComponent().getClassName());
        // Crop type 1 is the type the avatar crop test opens ImageCorpActivity with.
        assertEquals(1, corp.getIntExtra("corp_type", 0));
        File copy = new File(corp.getStringExtra("image_path_loc"));
        assertEquals(3, Files.readAllBytes(copy.toPath()).length);
        assertTrue(choose.isFinishing());
        // Once it has passed the picture on, the chooser finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
    }

    @Test
    public void theCameraWritesItsPictureThroughTheFileProvider() {
        Intent intent = new Intent().putExtra("corp_type", 1);
        intent.setClass(RuntimeEnvironment.getApplication(), OperateChooseActivity.class);
        OperateChooseActivity choose = Robolectric.buildActivity(OperateChooseActivity.class, intent).setup().get();
        // Camera permission is granted on the application shadow, so the click goes straight to
        // the capture intent.
        shadowOf(choose.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        choose.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's FileProvider under its camera path, so the camera
        // writes to a file the app can read back.
        assertEquals("content://com.lorsanex.xana.fileprovider/camera/camera.jpeg", output.toString());

        // The result comes back with no data intent, so the crop screen must be handed the file
        // behind the output URI, which lies under a Pictures directory.
        shadowOf(choose).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent corp = shadowOf(choose).getNextStartedActivity();
        assertTrue(corp.getStringExtra("image_path_loc").endsWith("/Pictures/camera.jpeg"));
    }
}
