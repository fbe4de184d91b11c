/*
 * Full-screen capture screen that returns one scaled photo to its caller. The surface callbacks
 * own the camera: surfaceCreated opens it and asks for automatic flash, surfaceChanged restarts
 * the preview, and surfaceDestroyed releases it. A tap on the preview, the on-screen button or the
 * D-pad centre key calls takePhoto, which starts an autofocus. The focus callback takes the
 * picture whatever the focus result. The JPEG callback decodes the image, shrinks it to fit 480 by
 * 480, stops the preview and finishes with the bitmap in the "data" extra. mAutoFocusing is shared
 * by these steps so that a second capture cannot start while one is in progress.
 */
package com.dortafen.childay.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;

import com.dortafen.childay.R;
import com.dortafen.childay.activities.common.BaseActivity;
import com.dortafen.childay.common.ImageUtil;

/**
 * @Description: 照相功能
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
	public static final int IMG_WIDTH = 480;
	public static final int IMG_HEIGHT = 480;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Tracks whether the preview is started, so stopPreview is called only when it is.
	 */
	private boolean mPreviewRunning;
	private AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
	private Camera mCamera;// 相机对象
	/**
	 * Set by takePhoto and cleared only when autoFocus throws or the picture data is null; on
	 * success the activity finishes, so later taps are ignored.
	 */
	private boolean mAutoFocusing;
	private ImageButton cameraImageBtn;

	public final class AutoFocusCallback implements Camera.AutoFocusCallback {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// The success flag is ignored, and no raw-image callback is passed, so only the
			// shutter and JPEG callbacks fire.
			mCamera.takePicture(mShutterCallback, null, mPictureCallback);
		}
	}

	Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The JPEG callback may give null data; then nothing is returned, the activity stays
			// open and the next tap takes another picture.
			if (data != null) {
				Bitmap bmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// A full-resolution photo is too large for a result intent, so it is scaled down
				// to fit IMG_WIDTH by IMG_HEIGHT, keeping its proportions.
				if (bmap != null && (bmap.getWidth() > IMG_WIDTH || bmap.getHeight() > IMG_HEIGHT)) {
					// Example: a 1600x1200 photo gives min(480/1600, 480/1200) = min(0.3, 0.4) =
					// 0.3, so 480x360; a photo already within bounds is passed on unscaled.
					float scale = Math.min((float) IMG_WIDTH / bmap.getWidth(),
							(float) IMG_HEIGHT / bmap.getHeight());
					bmap = Bitmap.createScaledBitmap(bmap, Math.round(bmap.getWidth() * scale),
							Math.round(bmap.getHeight() * scale), true);
				}
				// The preview is stopped before finishing.
				if (mPreviewRunning) {
					mCamera.stopPreview();
					mPreviewRunning = false;
				}
				Intent intent = new Intent();
				// If decoding failed, bmap is null and the caller receives a null extra.
				intent.putExtra("data", bmap);
				intent.setFlags(-1);
				CameraActivity.this.setResult(RESULT_OK, intent);
				CameraActivity.this.finish();
			} else {
				mAutoFocusing = false;
			}
		}
	};

	Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {

		}

	};

	/**
	 * <p>
	 * 拍照
	 * </p>
	 */
	@SuppressWarnings("unused")
	private void takePhoto() {
		// Only one autofocus/capture cycle runs at a time; repeated taps while focusing do
		// nothing.
		if (!mAutoFocusing) {
			mAutoFocusing = true;
			try {
				mCamera.autoFocus(mAutoFocusCallback);
			} catch (Exception e) {
				// Resetting the flag lets a later tap try again after a failed autofocus.
				mAutoFocusing = false;
				logError("autoFocus failed, need to do something.", e);
			}
		}
	}

	/**
	 * Safe to call after a failed open, since a null camera is skipped. mCamera is cleared, so a
	 * second call does nothing.
	 */
	public void destoryCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onClick(View v) {
		try {
			takePhoto();
		} catch (Exception e) {
			logError("autoFocus error", e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		getWindow().setFormat(PixelFormat.TRANSLUCENT);// TRANSLUCENT：半透明
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		setContentView(R.layout.camera);
		mSurfaceView = (SurfaceView) findViewById(R.id.camera);
		mSurfaceView.setOnClickListener(this);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// Push-buffer surfaces are what camera preview needs on older Android versions.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		cameraImageBtn = (ImageButton) findViewById(R.id.cameraImageBtn);
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) cameraImageBtn.getLayoutParams();
		// Integer math places the button at two fifths of the height and four fifths of the width:
		// on a 480x800 screen, y = 800*2/5 = 320 and x = 480*4/5 = 384.
		params.y = (getWindowInfo().heightPixels * 2 / 5);
		params.x = (getWindowInfo().widthPixels * 4 / 5);
		cameraImageBtn.setLayoutParams(params);
		Bitmap bitmap = ImageUtil.rotation(BitmapFactory.decodeResource(getResources(), R.drawable.camera_btn),
				(90 + 180));
		cameraImageBtn.setBackgroundDrawable(new BitmapDrawable(bitmap));
		cameraImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				takePhoto();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			takePhoto();
			break;
		default:
			break;
		}
		// The centre key is still passed to super after triggering a capture, and its result is
		// returned.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Runs on each size or format change; a running preview is stopped before the new display
		// is attached.
		if (mPreviewRunning) {
			mCamera.stopPreview();
		}

		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			logError("camera perview eroor", e);
			// A preview failure releases the camera and closes the screen.
			destoryCamera();
			finish();
		}
		mPreviewRunning = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();// 创建一个camera的实例
		} catch (Exception e) {
			logError("create a camera instance error", e);
			// If the camera cannot be opened, the user is told and the activity closes without
			// touching parameters.
			toastShort("相机不支持");
			finish();
			return;
		}

		Camera.Parameters parameters = mCamera.getParameters();// 得到摄像头里面一些属性

		try {
			// The raw "flash-mode" key is used; if setParameters rejects it, the failure is only
			// logged and the default settings stay.
			parameters.set("flash-mode", "auto");
			mCamera.setParameters(parameters);
		} catch (Exception e) {
			logError("not support flash", e);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is released whenever the surface goes away, so it is reopened in
		// surfaceCreated if the surface returns.
		destoryCamera();
		mPreviewRunning = false;
	}

}
