/*
 * Crops a picture to its centred square for a caller that started this screen for a result.
 * BaseActivity's onCreate runs initData, which reads the extras and presets a cancel result, then
 * initUI, which decodes the whole source into the bitmap field, then initListener. The confirm
 * click hands that same bitmap to saveSquare, whose success alone decides whether RESULT_OK is
 * returned.
 */
package com.pelrerex.hrbrid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.pelrerex.h5framework.BaseActivity;
import com.pelrerex.hrbrid.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a picture with confirm and cancel. Confirm writes its centred square as a JPEG to the
 * "destPath" extra and returns RESULT_OK; cancel, Back or any failure returns RESULT_CANCELED.
 * The source is the "uri" extra (opened through the ContentResolver), else the "orgPath" file.
 */
public class ImageCropActivity extends BaseActivity {
    private ImageView ivImage;
    private View btnConfirm, btnCancel;
    private String orgPath;
    private String destPath;
    private Uri uri;
    private Bitmap bitmap;

    @Override
    protected int getActivityLayout() {
        return R.layout.activity_image_crop;
    }

    @Override
    protected void findView() {
        ivImage = (ImageView) findViewById(R.id.iv_crop);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel = findViewById(R.id.btn_cancel);
    }

    @Override
    protected void initData() {
        orgPath = getIntent().getStringExtra("orgPath");
        destPath = getIntent().getStringExtra("destPath");
        uri = getIntent().getParcelableExtra("uri");
        // Preset before anything can fail, so Back, a failed load or any other finish reports a
        // cancel without a further setResult call.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void initUI() {
        bitmap = loadBitmap();
        // A null bitmap comes from either no openable source or data that BitmapFactory cannot
        // decode. The screen then finishes, though onCreate still goes on to initListener after
        // this return.
        if (bitmap == null) {
            LogUtil.log(TAG + " cannot read the picture uri:" + uri + ",orgPath:" + orgPath);
            finish();
            return;
        }
        ivImage.setImageBitmap(bitmap);
    }

    @Override
    protected void initListener() {
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnConfirm) {
            // saveSquare is false for a missing bitmap or destPath and for any failed write, so
            // RESULT_OK always means the JPEG file was written.
            setResult(saveSquare() ? RESULT_OK : RESULT_CANCELED);
            finish();
        } else if (v == btnCancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private Bitmap loadBitmap() {
        // try-with-resources closes the opened stream after decoding; a null resource is allowed
        // and simply not closed.
        try (InputStream in = openSource()) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LogUtil.log(TAG + " decode failed:" + e);
            return null;
        }
    }

    /**
     * The uri wins when it opens. A null stream or an exception from the ContentResolver falls
     * back to orgPath, and a missing file there throws FileNotFoundException, which loadBitmap
     * catches.
     */
    private InputStream openSource() throws Exception {
        if (uri != null) {
            try {
                InputStream in = getContentResolver().openInputStream(uri);
                if (in != null) {
                    return in;
                }
            } catch (Exception e) {
                LogUtil.log(TAG + " open uri failed:" + e);
            }
        }
        return orgPath == null ? null : new FileInputStream(orgPath);
    }

    /** Writes the centred square of the picture as a JPEG to destPath. */
    private boolean saveSquare() {
        if (bitmap == null || destPath == null) {
            return false;
        }
        // For a 4000x3000 picture, side is 3000, the x offset (4000 - 3000) / 2 = 500 and the y
        // offset 0.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        // getParentFile is null for a bare file name. The mkdirs result is ignored, so a directory
        // that cannot be made shows up as the FileOutputStream exception below.
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(dest)) {
            // JPEG at quality 90; compress returns false if the encoder fails.
            return square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            LogUtil.log(TAG + " save failed:" + e);
            return false;
        }
    }
}
