/*
 * Drives one android.hardware.Camera through a 1x1 SurfaceView, with all state in static fields
 * shared by the static control methods and the single instance that receives surface and preview
 * callbacks. Start stores the JSON settings and posts message 200 to a main-looper handler, which
 * adds the view to the parent layout and registers the instance as holder callback. surfaceCreated
 * then opens the camera and surfaceChanged configures it and starts the preview. Each YV12 frame
 * reaches onPreviewFrame, which passes it to the listener and the detect and render threads before
 * requeuing the buffer. Stop posts message 100 to remove the view, and surfaceDestroyed releases
 * the camera.
 */
package com.garvolor.sdk;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import org.json.JSONObject;

public class WebCam implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * The instance that Init creates and the handler registers as SurfaceHolder callback;
     * surfaceChanged also makes the same object the preview callback.
     */
    public static WebCam CurrentInstance = null;

    public static SurfaceView CurrentSurfaceView = null;
    public static Handler CurrentHandler = null;

    public static Camera CurrentCamera = null;
    /**
     * Backing array of Rhodium.CurrentInputByteBuffer, queued as the first callback buffer, so
     * frames can be written straight into it.
     */
    public static byte[] CurrentBuffer = null;
    public static JSONObject CurrentParam = null;
    public static int CurrentWidth = 0;
    public static int CurrentHeight = 0;

    public static RelativeLayout CurrentFrameLayout=null;

    /**
     * Text form of CurrentParam, passed with every frame to Native.OnBeforeDraw and both feed
     * calls; Init and Stop reset it to empty.
     */
    public static String CurrentParamStr ="";

    /**
     * Frames are forwarded only while this is true; surfaceChanged sets it just before
     * startPreview, and Stop clears it.
     */
    public static boolean ShouldPreviewCallback = false;

    public static int Status = 0;

    public static boolean cameraAPIBusy = false;

    /**
     * Read in onPreviewFrame to decide whether the frame is reversed.
     */
    public static int CurrentCameraID = 0;

    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 555;

    public static final String Nexus6PSerials = "Nexus 6P";
    /**
     * Reused between frames and reallocated only when the frame size changes.
     */
    byte[] reversedFrame;

    /**
     * Must run before Start or Stop, because they post to the handler made here; it needs
     * Rhodium.CurrentApp to be set.
     */
    public static void Init() {
        cameraAPIBusy = false;
        ShouldPreviewCallback = false;
        Status = 0;
        CurrentParamStr = "";
        CurrentSurfaceView = new SurfaceView(Rhodium.CurrentApp);
        CurrentInstance = new WebCam();

        // Bound to the main looper so the view is added and removed on the UI thread: message 100
        // removes the view, 200 builds a new one.
        CurrentHandler = new Handler(Rhodium.CurrentApp.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 100) {
                    CurrentSurfaceView.setVisibility(SurfaceView.GONE);

                    // Removing the view destroys its surface, which triggers surfaceDestroyed and
                    // releases the camera; the field is then nulled because message 200 always
                    // creates a fresh view.
                    if (CurrentFrameLayout != null) CurrentFrameLayout.removeView(CurrentSurfaceView);

                    CurrentSurfaceView = null;
                } else if (msg.what == 200) {
                    CurrentSurfaceView = new SurfaceView(Rhodium.CurrentApp);

                    // Relies on Start having set CurrentFrameLayout before posting this message.
                    CurrentFrameLayout.addView(CurrentSurfaceView);
                    CurrentSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));

                    CurrentSurfaceView.setVisibility(SurfaceView.VISIBLE);

                    SurfaceHolder holder = CurrentSurfaceView.getHolder();
                    // Once the surface exists, surfaceCreated and then surfaceChanged run on this
                    // instance.
                    holder.addCallback(CurrentInstance);
                    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                }
            }
        };
    }

    /**
     * Returns false while a start is still in progress. cameraAPIBusy stays true until
     * surfaceChanged starts the preview, or until the open or the preview setup fails.
     */
    public static boolean Start(RelativeLayout parentView, String param) {
        Iridium.d("BUGANR", "BUGANR 3.0 " + cameraAPIBusy);

        // The flag set here is cleared only by surfaceChanged after startPreview or by the failure
        // paths there and in surfaceCreated.
        if (cameraAPIBusy) return false;
        else cameraAPIBusy = true;

        CurrentFrameLayout=parentView;
        try {
            CurrentParamStr=param;
            // If the text is not valid JSON, CurrentParam keeps its previous object while
            // CurrentParamStr holds the new text, and the start still goes ahead.
            CurrentParam = new JSONObject(param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The open happens later on the main thread, so true means only that the request was
        // posted; the outcome arrives as "CameraOpenOK" or "CameraOpenError" through the
        // listener's onError.
        CurrentHandler.sendEmptyMessage(200);

        return true;
    }

    public static boolean Stop() {
        Iridium.d("BUGANR", "BUGANR 4.0 " + cameraAPIBusy);

        // Refuses while a start is pending; the caller gets false and the view is left in place.
        if (cameraAPIBusy) return false;

        ShouldPreviewCallback = false;
        synchronized (Rhodium.CurrentApp) {
            // StopRender makes repeated Stop calls post message 100 only once, until
            // surfaceCreated sets it false again.
            if (GLESRender.StopRender == false) {
                GLESRender.StopRender = true;
                CurrentHandler.sendEmptyMessage(100);
                CurrentParamStr ="";
            }
        }

        return true;
    }

    /**
     * Replaces all settings without touching the live camera; the new text reaches the native side
     * with the next frame.
     */
    public static void SetAll(String param){
        try {
            CurrentParamStr=param;
            CurrentParam = new JSONObject(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges only the keys present into CurrentParam and leaves the others as they were. The
     * processedPreview keys need CurrentParam to hold that object already; otherwise org.json
     * throws, the exception is caught, and later keys are skipped. Example: {"flash":true} while
     * the camera is open switches it to torch at once.
     */
    public static void Set(String param) {
        try {
            JSONObject json = new JSONObject(param);

            if (json.has("flash")) {
                if (json.getBoolean("flash"))
                    CurrentParam.put("flash", true);
                else
                    CurrentParam.put("flash", false);
            }

            if(json.has("rotation")){
                    CurrentParam.put("rotation", json.getInt("rotation"));
            }

            if(json.has("mirror")){
                    CurrentParam.put("mirror", json.getInt("mirror"));
            }

            if(json.has("processedPreview") && json.getJSONObject("processedPreview").has("enabled")){
                CurrentParam.getJSONObject("processedPreview").put("enabled", json.getJSONObject("processedPreview").getBoolean("enabled"));
            }

            if(json.has("processedPreview") && json.getJSONObject("processedPreview").has("width")){
                CurrentParam.getJSONObject("processedPreview").put("width", json.getJSONObject("processedPreview").getInt("width"));
            }

            if(json.has("processedPreview") && json.getJSONObject("processedPreview").has("height")){
                CurrentParam.getJSONObject("processedPreview").put("height", json.getJSONObject("processedPreview").getInt("height"));
            }

            // Refreshed so following frames carry the merged settings.
            CurrentParamStr=CurrentParam.toString();
            if (CurrentCamera != null) {
                Camera.Parameters params = CurrentCamera.getParameters();

                // Only flash is pushed to the live camera; the other keys act through
                // CurrentParamStr.
                if (CurrentParam.has("flash")) {
                    if (CurrentParam.getBoolean("flash"))
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    else
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }

                CurrentCamera.setParameters(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Does nothing unless surfaceCreated opened the camera.
        if (CurrentCamera != null) {
            try {

                Iridium.d("Webcam", "WebCam Surface Changed");

                Camera.Parameters parameters = CurrentCamera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                parameters.setPictureFormat(ImageFormat.JPEG);
                parameters.setRecordingHint(true);
                parameters.setPreviewFormat(ImageFormat.YV12); // the camera preview in YUV, not RGB
                parameters.setPictureSize(640, 480);
                {
                    // Only "640x480" and "1280x720" are recognised; any other value, for example
                    // "1920x1080", or no value gives 640x480.
                    if (CurrentParam.has("previewSize")) {
                        if (CurrentParam.getString("previewSize").equals("640x480"))
                            parameters.setPreviewSize(640, 480);
                        else if (CurrentParam.getString("previewSize").equals("1280x720"))
                            parameters.setPreviewSize(1280, 720);
                        else
                            parameters.setPreviewSize(640, 480);
                    } else
                        parameters.setPreviewSize(640, 480);

                }
                parameters.setRecordingHint(true);

                if (CurrentParam.has("flash")) {
                    if (CurrentParam.getBoolean("flash")) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    } else {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }

                parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                // Continuous video focus is used only where supported; otherwise the camera keeps
                // its default mode.
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                CurrentCamera.setDisplayOrientation(0);
                CurrentCamera.setParameters(parameters);
                // Read back from the camera after setParameters, so the reversal in onPreviewFrame
                // uses the size actually in effect.
                CurrentWidth = CurrentCamera.getParameters().getPreviewSize().width;
                CurrentHeight = CurrentCamera.getParameters().getPreviewSize().height;

                Iridium.d("Webcam", "WebCam Surface Changed2");

                CurrentCamera.setPreviewCallbackWithBuffer(this);
                CurrentBuffer = Rhodium.CurrentInputByteBuffer.array();
                CurrentCamera.addCallbackBuffer(CurrentBuffer);
                // Two buffers let the camera fill one while the other is being handled. The second
                // holds 1920*1080*3/2 = 3110400 bytes, more than the 1382400 a 1280x720 YV12 frame
                // needs.
                CurrentCamera.addCallbackBuffer(new byte[1920 * 1080 * 3 / 2]);

                // Set before startPreview so that the first frames are already forwarded.
                ShouldPreviewCallback = true;

                CurrentCamera.startPreview();

                cameraAPIBusy=false;

                Iridium.d("Webcam", "WebCam Surface Changed3");


                // Reports flasher 1 when the text of the supported flash mode list contains "on",
                // for example "[off, auto, on, torch]".
                if(CurrentCamera.getParameters().getSupportedFlashModes()!=null && CurrentCamera.getParameters().getSupportedFlashModes().toString().indexOf("on")!=-1) {
                    Rhodium.CurrentListener.onError("CameraParams:{\"flasher\":1}");
                }else{
                    Rhodium.CurrentListener.onError("CameraParams:{\"flasher\":0}");
                }
            } catch (Exception e) {
                // Any setup failure releases the busy flag and reports CameraOpenError.
                e.printStackTrace();
                cameraAPIBusy=false;
                Rhodium.CurrentListener.onError("CameraOpenError");
            }
        }
    }


    public void surfaceCreated(SurfaceHolder holder) {
        try {
            Iridium.d("WebCam", "Camera Open " + CurrentParam.optInt("cameraID"));
            // Without a cameraID, camera 0 is opened.
            CurrentCameraID= (CurrentParam.has("cameraID")? CurrentParam.getInt("cameraID"):0);
            CurrentCamera = Camera.open(CurrentCameraID);

            CurrentCamera.setPreviewDisplay(holder);

            // Re-arms Stop for this session.
            GLESRender.StopRender=false;


            Rhodium.CurrentListener.onError("CameraOpenOK");

        } catch (Exception e) {
            // With CurrentCamera null, the following surfaceChanged does nothing.
            if (CurrentCamera != null) {
                CurrentCamera.release();
                CurrentCamera = null;
                holder.removeCallback(CurrentInstance);
            }
            e.printStackTrace();
            cameraAPIBusy=false;

            Rhodium.CurrentListener.onError("CameraOpenError");
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (CurrentCamera != null) {
            // Frame delivery is cleared before stopPreview and release; nulling the field makes a
            // later surfaceChanged skip its work.
            CurrentCamera.setPreviewCallback(null);
            CurrentCamera.stopPreview();
            CurrentCamera.release();
            CurrentCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] buffer, Camera camera) {
        Iridium.d("BUGANR","BUGANR");
        byte []data=buffer;

        // On this model the front camera's frame is reversed by copying every plane back to
        // front. The Y plane is width*height bytes and each chroma plane a quarter of that (921600
        // and 230400 at 1280x720).
        if(Nexus6PSerials.equals(Build.MODEL) && CurrentCameraID==1)
        {
            int ySize=CurrentWidth*CurrentHeight;
            int cSize=ySize/4;
            if(reversedFrame==null || reversedFrame.length!=ySize*3/2)
                reversedFrame=new byte[ySize*3/2];
            //y
            for(int i=0;i<ySize;i++)
            {
                reversedFrame[i]=data[ySize-1-i];
            }

            //uv
            for(int i=0;i<cSize;i++)
            {
                // Each chroma plane is reversed within its own region, so the two planes keep
                // their order.
                reversedFrame[ySize+i]=data[ySize+cSize-1-i];
                reversedFrame[ySize+cSize+i]=data[ySize+2*cSize-1-i];
            }

            data=reversedFrame;
        }

        // Frames are still requeued and counted below when forwarding is off.
        if (ShouldPreviewCallback) {
            if (Rhodium.CurrentListener != null)
                Rhodium.CurrentListener.onCameraPreviewFrame((int) Rhodium.FrameIdx, data);

            if (Rhodium.CurrentDetectTrackThread != null) {
                Native.OnBeforeDraw(CurrentParamStr);
                Rhodium.CurrentDetectTrackThread.feed(Rhodium.FrameIdx, data, CurrentParamStr);

                if (Rhodium.CurrentRenderThread != null) {
                    // The render thread is fed only when the detect thread's lastResult is 0, and
                    // Native.OnBeforeDraw runs again before that feed.
                    if (Rhodium.CurrentDetectTrackThread.lastResult == 0) {
                        Native.OnBeforeDraw(CurrentParamStr);
                        Rhodium.CurrentRenderThread.feed(Rhodium.FrameIdx, data, CurrentParamStr);
                    }
                }
            }
        }

        Iridium.d("BUGANR","BUGANR1");
        // Requeues the camera's own buffer, never reversedFrame, so the camera keeps cycling
        // through the two buffers queued in surfaceChanged.
        CurrentCamera.addCallbackBuffer(buffer);
        Rhodium.FrameIdx++;
    }
}
