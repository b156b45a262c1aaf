/*
 * A frame layout holding a SurfaceView that shows a live preview from the default camera. The
 * camera is opened and configured during construction. The surface callbacks then attach the
 * camera to the surface and start or stop the preview, and clear() releases both the camera and
 * the surface. If no camera can be opened, the view stays empty and the callbacks only log.
 */
package com.xiaomi.photo.image;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.miui.mmslite.R;

import java.io.IOException;

public class CameraPreview extends FrameLayout implements SurfaceHolder.Callback {
    private Camera camera;
    private Context mContext;
    private SurfaceHolder mHolder;
    private SurfaceView mSurfaceView;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("SurfaceView", "surface create");
        try {
            // The camera is null when opening failed, so the preview starts only when a camera is
            // held.
            if (this.camera != null) {
                this.camera.setPreviewDisplay(holder);
                this.camera.startPreview();
            }
        } catch (IOException e) {
            Log.e("SurfaceView", "IOException caused by setPreviewDisplay()", e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("SurfaceView", "surface destroyed ! !");
        if (this.camera != null) {
            this.camera.stopPreview();
        }
    }

    /**
     * Stops and releases the camera, then detaches this callback and releases the surface; a
     * second call skips both steps because both fields are nulled. A caller must call it to free
     * the camera opened in the constructor.
     */
    public void clear() {
        if (this.camera != null) {
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
        if (this.mHolder != null) {
            this.mHolder.removeCallback(this);
            this.mHolder.getSurface().release();
            this.mHolder = null;
        }
        Log.d("SurfaceView", "clear camera preview");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.d("SurfaceView", "surface change ! !");
        // Each change to the surface's size or format requests a new layout and restarts the
        // preview.
        if (this.camera != null) {
            requestLayout();
            this.camera.startPreview();
        }
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraPreview(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        inflate(context, R.layout.surface_view, this);
        this.mSurfaceView = (SurfaceView) findViewById(R.id.surfaceId);
        this.mHolder = this.mSurfaceView.getHolder();
        this.mHolder.addCallback(this);
        // Type 3 is the push-buffer surface type that legacy camera previews need on older
        // platforms.
        this.mHolder.setType(3);
        this.camera = CameraHelper.openCamera();
        if (this.camera != null) {
            requestLayout();
            CameraHelper.applyDisplayOrientation(this.mContext, 0, this.camera);
            Camera.Parameters parameters = this.camera.getParameters();
            CameraHelper.setOrientation(this.mContext, this.camera);
            if (parameters.getSupportedFocusModes().contains("auto")) {
                parameters.setFocusMode("auto");
                this.camera.setParameters(parameters);
            }
        }
    }
}
