/*
 * Lets a page pick a photo from the gallery or camera, crop it square, compress it, upload it and
 * receive the resource id with image URLs. pickPhoto shows a choice dialog; onClick starts the
 * gallery or camera; onActivityResult copies or locates the file, sends it to the crop screen,
 * then compresses it and starts UploadPhotoTask. The steps share mImageSavePath, mImageFilePath,
 * mDialogSelectUpload and mCallbackContext, so one pick runs at a time.
 */
package plugins.photoupload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.common.files.ResourceFileManager;
import com.rendazo.fullmarketing.common.imgcrop.CropImage;
import com.rendazo.fullmarketing.common.network.UploadUtil;
import com.rendazo.fullmarketing.common.network.UrlConstants;
import com.rendazo.fullmarketing.common.utils.ImageUtil;
import com.rendazo.fullmarketing.common.utils.Tools;
import com.rendazo.fullmarketing.user.CurrentUserManager;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotoPlugin extends CordovaPlugin implements View.OnClickListener
{
	/**
	 * These three request codes let onActivityResult tell the gallery, camera and crop results
	 * apart.
	 */
	private static final int PHOTO_GALLERY_ACTIVITY_REQUEST = 1;

	private static final int CAMERA_CAPTURE_ACTIVITY_REQUEST = 2;

	private static final int PHOTO_PICKED_WITH_DATA = 3;

	/**
	 * Cached on the first execute and used by all later steps.
	 */
	private Activity mActivity;
	/**
	 * The current user's image folder, set on each pickPhoto; every copied, captured and
	 * compressed file is written here.
	 */
	private String mImageSavePath;
	/**
	 * Path of the image in progress: the camera target or gallery copy, then the compressed file,
	 * cleared once the upload holds it.
	 */
	private String mImageFilePath;
	private Dialog mDialogSelectUpload;
	
	/**
	 * Callback of the latest execute; every outcome of the flow, cancel, copy error or upload
	 * result, is reported here.
	 */
	private CallbackContext mCallbackContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
	{
		mCallbackContext = callbackContext;
		
		if(mActivity == null)
		{
			mActivity = this.cordova.getActivity();
		}
		
		if ("pickPhoto".equals(action))
		{
			// Needs a logged-in user, since the folder is taken from the current user's uid.
			mImageSavePath = ResourceFileManager.getUserImageDir(CurrentUserManager.getCurrentUser().getUid());

			mActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					showUploadSelectDialog(mActivity);
				}
			});

			// Returns without answering; onActivityResult or the upload task answers later.
			return true;
		}
		else
			return false;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.item_photo:
			// The dialog closes before the next screen opens.
			mDialogSelectUpload.dismiss();
			startPhotoGallery();
			break;
		case R.id.item_camera:
			mDialogSelectUpload.dismiss();
			startCameraCapture();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The gallery, camera or crop screen was left without a picture: the page's call ends.
		if (resultCode != Activity.RESULT_OK)
		{
			mCallbackContext.error("已取消");
			return;
		}
		switch (requestCode)
		{
		case PHOTO_GALLERY_ACTIVITY_REQUEST:
			if (resultCode == Activity.RESULT_OK)
			{
				// The gallery returns a content URI, which is copied into the user folder as
				// "<millis>.JPG", because the crop screen takes a file path.
				Uri uri = data.getData();
				ContentResolver cr = mActivity.getContentResolver();
				String cacheFileName = String.valueOf(System.currentTimeMillis()) + ".JPG";
				File destFile = new File(mImageSavePath + File.separator + cacheFileName);
				try
				{
					FileUtils.copyInputStreamToFile(cr.openInputStream(uri), destFile);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// A failed copy ends the call with the stack trace and skips cropping.
					mCallbackContext.error(ExceptionUtils.getFullStackTrace(e));
					break;
				}
				mImageFilePath = destFile.getAbsolutePath();
				doCropPhoto(Uri.fromFile(destFile));
				mDialogSelectUpload.dismiss();
			}
			break;
		case CAMERA_CAPTURE_ACTIVITY_REQUEST:
			if (resultCode == Activity.RESULT_OK)
			{
				// The camera wrote to the path chosen in startCameraCapture, carried here in
				// mImageFilePath, since the result Intent does not hold it.
				File file = new File(mImageFilePath);
				doCropPhoto(Uri.fromFile(file));
			}
			break;
		case PHOTO_PICKED_WITH_DATA:
			if (resultCode == Activity.RESULT_OK)
			{
				// The crop screen returns the cropped file's path in "image-path"; the upload
				// starts only when a path comes back.
				String path = data.getStringExtra("image-path");
				if (path != null)
				{
					File destFile = new File(mImageSavePath + File.separator + System.currentTimeMillis() + ".jpg");
					// Writes a quality-80 copy to a new "<millis>.jpg" in the same folder and
					// uploads that file.
					mImageFilePath = ImageUtil.compressImage(path, destFile.getAbsolutePath(), 80);
					
					new UploadPhotoTask(mActivity, mImageFilePath, "/WTCManager/file/resources/file.do?method=upload&fileType=image").execute();
					mImageFilePath = null;
					mDialogSelectUpload.dismiss();
				}
			}
			break;
		}
	}

	private Dialog showUploadSelectDialog(Context context)
	{
		// The dialog is built once and reused; both items route their clicks to onClick in this
		// plugin.
		if (mDialogSelectUpload == null)
		{
			mDialogSelectUpload = new Dialog(mActivity, R.style.CommonDialog);
			View viewDialog = LayoutInflater.from(context).inflate(R.layout.pub_dialog_upload_photo, null);
			viewDialog.findViewById(R.id.item_photo).setOnClickListener(this);
			viewDialog.findViewById(R.id.item_camera).setOnClickListener(this);
			mDialogSelectUpload.setContentView(viewDialog);
			mDialogSelectUpload.setCanceledOnTouchOutside(true);
		}
		mDialogSelectUpload.show();
		return mDialogSelectUpload;
	}

	private void startPhotoGallery()
	{
		Intent photoGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		cordova.startActivityForResult(UploadPhotoPlugin.this, photoGallery, PHOTO_GALLERY_ACTIVITY_REQUEST);
	}

	private void startCameraCapture()
	{
		Intent cameraCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String fileName = String.valueOf(System.currentTimeMillis()) + ".JPG";
		// With EXTRA_OUTPUT the camera writes the full image to this file, whose path is kept for
		// the result step.
		File captureFile = new File(mImageSavePath, fileName);
		mImageFilePath = captureFile.getAbsolutePath();
		Uri uri = Uri.fromFile(captureFile);
		cameraCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		cameraCapture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		cordova.startActivityForResult(UploadPhotoPlugin.this, cameraCapture, CAMERA_CAPTURE_ACTIVITY_REQUEST);
	}

	private void doCropPhoto(Uri data)
	{
		// Asks for a 1:1 crop with scaling, passing the source as a file path.
		Intent intent = new Intent(mActivity, CropImage.class);
		intent.putExtra("image-path", data.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		cordova.startActivityForResult(UploadPhotoPlugin.this, intent, PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * Uploads on a background thread behind a progress dialog that a touch outside cannot close,
	 * then answers mCallbackContext on the UI thread.
	 */
	class UploadPhotoTask extends AsyncTask<Void, Integer, Integer>
	{
		private ProgressDialog pDialog;
		private Context context;
		private String filePath;
		private String requestURL;
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it.
		 */
		private boolean success;
		private String mResourceId;

		private UploadUtil mUpload;

		public UploadPhotoTask(Context context, String filePath, String requestURL)
		{
			this.context = context;
			this.filePath = filePath;
			this.requestURL = requestURL;
		}

		@Override
		@SuppressLint("InlinedApi")
		protected void onPreExecute()
		{
			pDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
			pDialog.setMessage("正在上传，请稍后...");
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			try
			{
				mUpload = UploadUtil.getInstance();
				String json = mUpload.uploadFile(filePath, requestURL);

				// Success needs the "success" field to read "true"; the "data" field is then
				// parsed again as JSON to read "resourceId".
				success = Tools.getJsonString(new JSONObject(json), "success").equals("true");
				if (success)
					mResourceId = Tools.getJsonString(new JSONObject(Tools.getJsonString(new JSONObject(json), "data")), "resourceId");
			}
			catch (Exception e)
			{
				// Any failure, including unreadable JSON, counts as a failed upload.
				e.printStackTrace();
				success = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer integer)
		{
			pDialog.cancel();
			if (success)
			{
				Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
				
				JSONObject result = new JSONObject();
				try
				{
					result.put("resourceId", mResourceId);
					// Both URLs are built by UrlConstants from the resource id.
					result.put("imageUrl", UrlConstants.getResourceUrl(mResourceId));
					result.put("thumbUrl", UrlConstants.getImageThumbUrl(mResourceId));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				mCallbackContext.success(result);
			}
			else
			{
				// On failure the user sees a toast and the page gets an error with a fixed
				// message.
				Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
				mCallbackContext.error("上传失败");
			}
		}
	}
}
