/*
 * Runs the UploadPhoto plugin's whole flow: the source choice dialog, a gallery pick or camera
 * capture, the crop screen, and the upload. It then checks the callback's answer and the toast.
 * choose() calls pickPhoto and taps a source. The test answers the started pick or capture intent
 * itself, crop() runs CropImage and returns its result to the page, and the upload then answers
 * the page asynchronously. For the camera case, MediaScan is registered under the media store's
 * authority.
 */
package plugins.photoupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.common.imgcrop.CropImage;
import com.rendazo.fullmarketing.ui.web.SimpleWebActivity;
import com.rendazo.fullmarketing.ui.web.WebTestSupport;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

/** A page has a picture picked, cropped, compressed and uploaded to the app server. */
public class UploadPhotoPluginTest extends WebTestSupport {
    /**
     * The base of the download and thumbnail addresses that the answer must hold; the method and
     * the resourceId are appended to it.
     */
    private static final String FILE_URL = "http://127.0.0.1:18080/WTCManager/file/resources/file.do?method=";

    @Test
    public void galleryPictureCroppedAndUploaded() throws Exception {
        signIn(MOBILE);
        SimpleWebActivity page = open(PAGE, false);
        Answer answer = choose(page, R.id.item_photo);
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves these JPEG bytes for the picked uri.
        shadowOf(page.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg(300, 200)));
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        // The picked picture is 300 by 200. The image downloaded after cropping must be 200 by
        // 200.
        crop(page);
        waitUntil(() -> answer.result != null);
        JSONObject result = new JSONObject(answer.text());
        String id = result.getString("resourceId");
        // imageUrl and thumbUrl carry the same resourceId, with the download and thumb methods
        // respectively.
        assertEquals(FILE_URL + "download&resourceId=" + id, result.getString("imageUrl"));
        assertEquals(FILE_URL + "thumb&resourceId=" + id, result.getString("thumbUrl"));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // Fetching imageUrl back from the server shows that the stored file is the cropped
        // picture, not the original.
        try (InputStream in = new URL(result.getString("imageUrl")).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            assertEquals(200, uploaded.getWidth());
            assertEquals(200, uploaded.getHeight());
        }
    }

    @Test
    public void cameraPictureAndFailedUpload() throws Exception {
        signIn(MOBILE);
        // Must be registered before the capture result arrives. Its call() answers with a file uri
        // for the path it is given.
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        SimpleWebActivity page = open(PAGE, false);
        Answer answer = choose(page, R.id.item_camera);
        Intent capture = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The plugin picks the output file. The test writes a 200 by 300 JPEG there and then
        // returns RESULT_OK with no data intent.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileUtils.writeByteArrayToFile(photo, jpeg(200, 300));
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, null);

        // Stopping the server before crop makes the upload that follows the save fail.
        mServer.stop();
        // The crop intent's image-path extra must be the camera file itself, not a copy.
        assertEquals(photo.getPath(), crop(page).getStringExtra("image-path"));
        waitUntil(() -> answer.result != null);
        assertFalse(answer.ok());
        // On failure, the page gets the plain text 上传失败, the same text as the toast.
        assertEquals("上传失败", answer.text());
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
    }

    /** Calls pickPhoto and picks the source in the choice dialog. */
    private static Answer choose(SimpleWebActivity page, int item) throws Exception {
        Answer answer = call(page, "UploadPhoto", "pickPhoto");
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        choice.findViewById(item).performClick();
        // Tapping a source must dismiss the dialog before the source's intent is checked.
        assertFalse(choice.isShowing());
        return answer;
    }

    /** Runs the crop screen the plugin starts, saves, and hands its result back; returns its intent. */
    private static Intent crop(SimpleWebActivity page) {
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), intent.getComponent().getClassName());
        CropImage cropper = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        // Saving finishes CropImage. Its result code and intent are then passed to the page, since
        // Robolectric does not deliver them.
        cropper.findViewById(R.id.save).performClick();
        assertTrue(cropper.isFinishing());
        shadowOf(page).receiveResult(intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        return intent;
    }

    /** The media store's file scan, which Android runs on a camera intent's file uri: keeps the file's uri. */
    public static class MediaScan extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Answers with the path in arg as a file uri under EXTRA_STREAM. The other provider
            // methods return null or 0.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A solid red JPEG of the given size at quality 90, so the tests can check the dimensions
     * after the upload.
     */
    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
