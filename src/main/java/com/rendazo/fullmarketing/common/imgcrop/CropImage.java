package com.rendazo.fullmarketing.common.imgcrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.common.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Crops a picture to the aspect ratio aspectX:aspectY.
 * <p/>
 * Extras: "image-path" the picture's file, "aspectX" and "aspectY" the ratio, "scale" whether the
 * picture is fitted to the screen. Save keeps the largest centred region of that ratio in a new
 * JPEG file beside the picture and answers RESULT_OK with its path in "image-path"; discard
 * answers RESULT_CANCELED.
 */
public class CropImage extends Activity implements View.OnClickListener {
    private static final String TAG = "CropImage";

    private String mImagePath;
    private int mAspectX;
    private int mAspectY;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropimage);

        Intent intent = getIntent();
        mImagePath = intent.getStringExtra("image-path");
        mAspectX = intent.getIntExtra("aspectX", 1);
        mAspectY = intent.getIntExtra("aspectY", 1);
        boolean scale = intent.getBooleanExtra("scale", true);

        mBitmap = BitmapFactory.decodeFile(mImagePath);
        if (mBitmap == null) {
            Toast.makeText(this, "无法打开图片", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setScaleType(scale ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER);
        imageView.setImageBitmap(mBitmap);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.discard).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                saveCroppedImage();
                break;
            case R.id.discard:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    private void saveCroppedImage() {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        // The largest region of the ratio that fits: full height when the picture is wider than
        // the ratio, else full width.
        int cropWidth;
        int cropHeight;
        if ((long) width * mAspectY > (long) height * mAspectX) {
            cropHeight = height;
            cropWidth = height * mAspectX / mAspectY;
        } else {
            cropWidth = width;
            cropHeight = width * mAspectY / mAspectX;
        }
        Bitmap cropped = Bitmap.createBitmap(mBitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);

        File dest = new File(new File(mImagePath).getParentFile(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(dest)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtil.error(TAG, e);
            Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Intent data = new Intent();
        data.putExtra("image-path", dest.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBitmap != null) {
            mBitmap.recycle();
        }
    }
}
