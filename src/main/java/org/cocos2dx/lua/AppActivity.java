/*
 * Bridges a Cocos2d-x Lua game to Android: it hosts the GL surface, an overlay WebView, camera and
 * gallery pickers, network-change notices, clipboard and media helpers, screen-notch checks, and a
 * third-party game SDK for init, login, payment, role upload and exit. Lua registers integer
 * callback handles through the setters and static methods, and Java answers by posting
 * callLuaFunctionWithString onto the GL thread. Photo flows are split across calls: openCamera or
 * OpenGallaryForSmall stores crop size and tmpSavePath, then onActivityResult reads that shared
 * state per request code. The SDK init runs only after the permission check in onCreate passes or
 * onRequestPermissionsResult reports a grant.
 */
package org.cocos2dx.lua;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.bean.cp.RoleInfo;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.result.IResult;
import com.talvemex.fqgamesdk.result.OnExitListener;
import com.talvemex.fqgamesdk.result.SwitchAccountListener;
import com.gauss.AudioHelper;
import com.leon.fqmlhz.d.R;
import com.lexun.bubble.utils.BaiduLocation;
import com.lexun.common.utils.CFileUtil;
import com.lexun.common.utils.ImageUtil;
import com.lexun.game.cocos2dx.ApkTools;
import com.lexun.game.cocos2dx.GameServerManager;
import com.lexun.game.cocos2dx.Lua_SDK;
import com.lexun.game.cocos2dx.MessageExceptionHandler;
import com.lexun.sqlt.lexunframemessageback.bean.BaseJsonBean;
import com.lexun.sqlt.task.ErrormsgTask;
import com.lexun.sqlt.util.MyImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers reach the running activity through Lua_SDK.context rather than through this
 * instance, so they work only while that context holds an activity.
 */
public class AppActivity extends Cocos2dxActivity implements ActivityCompat.OnRequestPermissionsResultCallback
{
    /**
     * Kept so the WebView key listener can pass key events on to the game view, and set in
     * onCreateView.
     */
    public Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView = null;
    /**
     * Lua handle for connectivity reports; 0 means no listener, and the handle is never released,
     * so it can fire on every change.
     */
    public int mNewtWorkCallBack = 0;
    /**
     * Lua handle that receives "webtolua" URLs from the WebView; 0 disables it, and it is not
     * released after use.
     */
    public int webViewCallBack = 0;

    public void setNetWorkCallBack(int call){
        mNewtWorkCallBack = call;
    }
    /**
     * Setup steps run in a try block so a failure in any of them is only printed, while the
     * finally block still installs the logout listener and starts the permission and SDK path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        try{
            // Both helpers get this activity before super.onCreate starts the engine.
            Lua_SDK.setContext(this);
            AudioHelper.setContext(this);
            super.onCreate(savedInstanceState);

            // The game SDK is told about each lifecycle step; the onStart, onResume and other
            // overrides further down forward the rest.
            FqGame.onCreate(this);

            //appid
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the integer meta-data entry "AppId" from the manifest into a static that
            // loginSdk adds to its JSON; if the meta-data bundle is missing, the exception skips
            // the remaining setup steps in the try.
            appId = appInfo.metaData.getInt("AppId");

            // Uncaught exceptions on any thread now go to MessageExceptionHandler; listenerError
            // is called right after it.
            Thread.setDefaultUncaughtExceptionHandler(MessageExceptionHandler.getInstance(getApplicationContext()));
            listenerError();

            // Builds the WebView early and adds it hidden to the content frame, so later loads
            // only need to show it and set its layout.
            getWebView();
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Subscribes mReceiver to connectivity broadcasts; onDestroy unregisters it.
            registerReceiver(mReceiver, mFilter);

            //百度定位
            BaiduLocation.locationSdkInit();

        }catch (Exception e){
            e.printStackTrace();
        }finally {

            // Every SDK logout calls the Lua handle stored by backLogin; callLuaFunc1 keeps that
            // handle alive, so it can fire more than once.
            FqGame.setSwitchAccountListener(new SwitchAccountListener() {
                @Override
                public void onLogout() {
                    System.out.println("onLogout succese");
                    callLuaFunc1(backCallback,"");
                }
            });
            try {
                // Both phone-state and storage-write permission must already be granted to call
                // initSdk at once; otherwise request code 1 is sent and onRequestPermissionsResult
                // decides.
                if(ContextCompat.checkSelfPermission(AppActivity.this, READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                        ||ContextCompat.checkSelfPermission(AppActivity.this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(AppActivity.this,new String[]{READ_PHONE_STATE,WRITE_EXTERNAL_STORAGE},1);
                }else{
                    initSdk();
                }
            }catch (Exception e){
                // If the check itself throws, the permissions are requested anyway, so the SDK
                // still starts only through the result callback.
                ActivityCompat.requestPermissions(AppActivity.this,new String[]{READ_PHONE_STATE,WRITE_EXTERNAL_STORAGE},1);
            }
        }

    }

    /**
     * The single overlay WebView; null after removeWebView, and getWebView recreates it on demand.
     */
    private WebView mWebView = null;
    /**
     * Creates the WebView lazily with JavaScript on, zoom and scroll bars off, a transparent
     * background and GONE visibility, then attaches it to the content frame if one exists. Later
     * calls return the same instance until removeWebView clears it.
     */
    public WebView getWebView() {
        if(mWebView == null){
            mWebView = new WebView(this);
            mWebView.getSettings().setSavePassword(false);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            mWebView.getSettings().setBuiltInZoomControls(false);
            mWebView.getSettings().setSupportZoom(false);
            mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

            mWebView.setWebViewClient(new LxWebViewClient());
            // Routes every key event, including Back, to the game surface, so the Lua side decides
            // how Back behaves while a page is showing.
            mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    System.out.print("back press................");
                    return mCocos2dxGLSurfaceView.onKeyDown(keyCode, keyEvent);
                }
            });
            mWebView.setWebChromeClient(new webChromeClient());
            mWebView.setDownloadListener(new WebViewDownLoadListener());
            // Starts hidden; LoadWebView and LoadAlipayWebView make it visible and give it layout
            // parameters.
            mWebView.setVisibility(View.GONE);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setBackgroundColor(0x00000000);
            // Before the content view is set, frame is null and the view is created but not
            // attached.
            FrameLayout frame = (FrameLayout)this.getContentView();
            if(frame != null){
                frame.addView(mWebView);
            }
        }
        return mWebView;
    }
    /**
     * Stores the Lua handle later passed every URL containing "webtolua".
     */
    public void setWebViewCallBack(int call){
        webViewCallBack = call;
    }
    /**
     * Takes over every navigation: it always returns true, so the WebView never follows a link by
     * itself, and each case below either loads the URL explicitly, hands it to another app, or
     * closes the view.
     */
    private class LxWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView vie, final String url) {
            // A URL containing this marker closes the page: loading stops, the view is destroyed
            // and detached, and no Lua call is made.
            if (url.contains("web_to_client_goback")) {
                if (mWebView != null) {
                    mWebView.stopLoading();
                    mWebView.removeAllViews();
                    mWebView.destroy();
                    removeWebView();
                }
            }
            else if (url.contains("webtolua")) {
                if (mWebView != null) {
                    mWebView.stopLoading();
                    mWebView.removeAllViews();
                    mWebView.destroy();
                    removeWebView();
                }

                // The full URL is passed to Lua on the GL thread after the view is removed, so the
                // game can parse any values carried in it.
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if(webViewCallBack!=0){
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(webViewCallBack, url);
                        }
                    }
                });
            }else if(url.contains("wx.tenpay.com")) {
                System.out.println("shouldOverrideUrlLoading url  3 ");
                // URLs for this payment host are loaded again with a Referer header taken from
                // refererStr, or an empty header if setRefererStr was never called.
                Map<String, String> extraHeaders = new HashMap<String, String>();
                String HeadersStr ="";
                if (refererStr !=null){
                    HeadersStr = refererStr;
                }
                extraHeaders.put("Referer", HeadersStr);
                mWebView.loadUrl(url, extraHeaders);
            }else if (!url.startsWith("http:") && !url.startsWith("https:")) {
                try {
                    Uri.parse(url);
                    // Use Intent to start Activity for non-http protocol
                    Intent intent;
                    // Any scheme other than http or https is parsed as an intent URI and started
                    // as an activity; parse or start errors are printed and the page stays open.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing component and selector means the URI cannot name an exact target
                    // class, and BROWSABLE limits resolution to activities that accept browsable
                    // links.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                    if (mWebView != null) {
                        mWebView.stopLoading();
                        mWebView.removeAllViews();
                        mWebView.destroy();
                        removeWebView();
                    }
                }catch (Exception e){
                    System.out.print(e.getMessage());
                }
            }  else if (mWebView != null) {
                // Plain http and https links are loaded in the same view, keeping navigation
                // in-app.
                mWebView.loadUrl(url);
            }
            // Returning true on every branch tells the WebView the URL has been handled here.
            return true;
        }

    }

    /**
     * Downloads are not saved here; the URL goes to whatever app handles ACTION_VIEW, in a new
     * task.
     */
    private class WebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                String t = url.trim();
                String dest = t;
                if(t.startsWith("download") || t.startsWith("DOWNLOAD")){
                    dest = "http"+t.substring(8);
                }
                if(dest != null)
                {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(dest));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds openFileChooser overloads, which are not overrides, so only WebView versions that look
     * up these names by reflection call them.
     */
    class webChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Only one chooser runs at a time: a request made while mUploadMessage is still pending is
         * ignored, and onActivityResult clears it once a result arrives.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (mUploadMessage == null) {
                mUploadMessage = uploadMsg;
                startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }
    }
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, and code 2
     * there is a gallery request that has no constant here.
     */
    private static final int CROP_BIG_PICTURE = 102;
    private static final int FILECHOOSER_RESULTCODE = 1;
    private static final int TAKE_BIG_PICTURE = 101;//camera
    private static final int PICK_PICTURE = 103;//gallery
    private static final int PICK_PICTURE_BIG = 105;//gallery
    private static final int TAKE_PHOTO = 104;
    /**
     * Pending WebView upload callback; it must get exactly one onReceiveValue, with null on
     * cancel, before the next chooser can open.
     */
    ValueCallback<Uri> mUploadMessage;
    /**
     * The surface asks for 5-6-5 RGB with no alpha, a 16-bit depth buffer and an 8-bit stencil
     * buffer.
     */
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        mCocos2dxGLSurfaceView =  new Cocos2dxGLSurfaceView(this);
        // request a stencil buffer
        mCocos2dxGLSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return mCocos2dxGLSurfaceView;
    }
    /**
     * The main choice is any openable file of any MIME type, with camera, camcorder and sound
     * recorder offered as extra entries in the same chooser.
     */
    private Intent createDefaultOpenableIntent() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");

        Intent chooser = createChooserIntent(createCameraIntent(), createCamcorderIntent(),
                createSoundRecorderIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }
    /**
     * Target file for the chooser's camera entry; onActivityResult uses it when the chooser result
     * has no data URI but this file exists.
     */
    private String mCameraFilePath = "";
    /**
     * Each call makes a new timestamped path such as DCIM/browser-photos/<millis>.jpg and creates
     * that folder if needed, and the camera is told to write its full image there.
     */
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }

    private Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }
    private Intent createSoundRecorderIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    /**
     * The given intents become the chooser's initial entries; the caller still has to add
     * EXTRA_INTENT for the main choice.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        return chooser;
    }

    /**
     * Always starts from a fresh WebView: removeWebView detaches any old one, and getWebView
     * builds and attaches a new hidden one that is then shown.
     */
    public void LoadWebView(String url, int x, int y, int width, int height, int flag) {
        removeWebView();
        FrameLayout frame = (FrameLayout) this.getContentView();
        if (frame != null) {
                mWebView = getWebView();
                mWebView.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                lp.height = height;
                lp.width = width;
                lp.gravity = Gravity.TOP | Gravity.LEFT;
                // The view is placed by top-left margin, so x=100, y=50, width=600, height=400
                // gives a 600x400 pixel box whose corner is 100 pixels right of and 50 pixels
                // below the frame's top-left.
                lp.setMargins(x, y, 0, 0);
                mWebView.setLayoutParams(lp);

                // flag 0 treats the string as a URL; any other value treats it as HTML markup,
                // loaded as UTF-8 with an empty base URL.
                if (flag == 0) {
                    mWebView.loadUrl(url);
                } else {
                    mWebView.loadDataWithBaseURL("", url, "text/html", "UTF-8", "");
                }
            }
    }
    /**
     * Changes the page only in an already visible WebView; when there is none or the url is null,
     * the call does nothing.
     */
    public void loadUrl(String url, int flag) {
        if(url != null && mWebView != null && mWebView.getVisibility() == View.VISIBLE){
            if (flag == 0) {
                mWebView.loadUrl(url);
            } else {
                mWebView.loadDataWithBaseURL("", url, "text/html", "UTF-8", "");
            }
        }
    }
    /**
     * Does nothing unless a visible WebView exists.
     */
    public void reloadWebView() {
        if(mWebView != null && mWebView.getVisibility() == View.VISIBLE){
            mWebView.reload();
        }
    }
    /**
     * Detaches the WebView and drops both it and the back button, so the next getWebView builds a
     * new one; without a content frame nothing is changed.
     */
    public void removeWebView(){
        FrameLayout frame = (FrameLayout) this.getContentView();
        if (frame != null && mWebView != null) {
            mWebView.removeAllViews();
            frame.removeView(mWebView);
            mWebView = null;
            // The back button lives inside the removed WebView, so it is dropped too and
            // LoadAlipayWebView creates a new one.
            back = null;
        }
    }
    /**
     * Converts connectivity broadcasts into codes for the Lua handle on the GL thread: "3" when no
     * network is active, "0" when Wi-Fi is available, and "1" when only mobile data is. An active
     * network that is neither of these sends nothing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                    // No active network at all maps to "3".
                    if (activeNetInfo == null) {
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mNewtWorkCallBack != 0) {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mNewtWorkCallBack,"3");
                                }
                            }
                        });
                    } else {
                        // Wi-Fi is tested before mobile data, so a device with both available
                        // reports "0".
                        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if (wifiNetInfo != null && wifiNetInfo.isAvailable()) {
                            runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mNewtWorkCallBack != 0) {
                                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mNewtWorkCallBack,"0");
                                    }
                                }
                            });
                        } else {
                            NetworkInfo mobileNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                            // With an active network whose Wi-Fi and mobile entries are both
                            // unavailable, no branch posts a code.
                            if (mobileNetInfo != null && mobileNetInfo.isAvailable()) {
                                runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mNewtWorkCallBack != 0) {
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mNewtWorkCallBack,"1");
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Starts an ErrormsgTask built with this activity and the application; when its onOver
     * callback gets a bean whose result is 1, the file at the given path is deleted and a log line
     * is written.
     */
    private void listenerError(){
        new ErrormsgTask(this).setContext(getApplicationContext()).setApp(this.getApplication()).setListener(new ErrormsgTask.OnPostErrorMessageOverListener() {
            @Override
            public void onOver(BaseJsonBean info, String filepath) {
                // Any other result, or a null bean, keeps the file in place.
                if (info != null && info.result == 1) {
                    try {
                        File file = new File(filepath);
                        if (file != null && file.exists()) {
                            file.delete();
                            Log.v("HXY", "\u9519\u8bef\u4fe1\u606f\u63d0\u4ea4\u6210\u529f");
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        }).exec();
    }
    /**
     * super.onDestroy runs first, then the SDK, the screen-on flag, the receiver and the location
     * SDK are shut down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FqGame.onDestroy(this);
        Lua_SDK.setKeepScreenOn(false);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            // Setting the receiver to null stops a second onDestroy from unregistering it again.
            mReceiver = null;
        }
        BaiduLocation.locationSdkDeinit();
    }

    /**
     * Results for several independent flows arrive here and are told apart by request code; the
     * SDK sees every result first. Each photo branch reads tmpSavePath, mCropWidth and mCropHeight
     * as left by the call that started it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK receives every result, including the photo ones handled below.
        FqGame.onActivityResult(this,requestCode, resultCode, data);
        // Finishes a WebView upload: the picked URI on success, the camera file when success comes
        // with no data, or null on cancel or failure.
        if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // The camera app may return no data URI when it wrote to EXTRA_OUTPUT, so the file
            // made by createCameraIntent is used if it exists.
            if (result == null && resultCode == RESULT_OK && new File(mCameraFilePath).exists()) {
                result = Uri.fromFile(new File(mCameraFilePath));
            }
            mUploadMessage.onReceiveValue(result);
            // Cleared so the next openFileChooser call is accepted.
            mUploadMessage = null;
        }
        if(resultCode == RESULT_OK){
            // Request code 2 resolves the picked image to a file path, compresses it into
            // error.jpg in the files directory, and sends that path to
            // Lua_SDK.openGallaryCallBack.
            if (requestCode == 2) {
                if(data == null) {
                    Toast.makeText(this, "\u9009\u62e9\u56fe\u7247\u6587\u4ef6\u51fa\u9519", Toast.LENGTH_LONG).show();//"选择图片文件出错"
                    return;
                }
                Uri photoUri = data.getData();
                if(photoUri == null) {
                    Toast.makeText(this, "\u9009\u62e9\u56fe\u7247\u6587\u4ef6\u51fa\u9519", Toast.LENGTH_LONG).show();
                    return;
                }
                // Reads the image's file path from the MediaStore DATA column; a null cursor or
                // missing column throws and ends in the toast below.
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = null;
                try{
                    cursor = getContentResolver().query(photoUri, proj, null, null, null);
                    int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String img_path = cursor.getString(actual_image_column_index);
                    // The Lua handle is used when it is 0 or greater, unlike the > 0 test used for
                    // mPickPhotoCallBack.
                    if (Lua_SDK.openGallaryCallBack>=0){
                        // The same file name is reused on every pick, and any old copy is deleted
                        // first.
                        String localPath = getFilesDir().getAbsolutePath()+ File.separator+ "error.jpg";
                        File f = new File(localPath);
                        if(f.exists()){
                            f.delete();
                        }
                        ImageUtil.compressImageFromFile(img_path, localPath);
                        final String chooseimgPath = localPath;
                        // A background thread waits 500 ms, so the UI thread is not blocked, and
                        // then posts the Lua call to the GL thread.
                        new Thread(new Runnable() {
                            public void run() {
                                try{
                                    Thread.sleep(500);
                                }catch(InterruptedException Ex){}
                                Lua_SDK.context.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(Lua_SDK.openGallaryCallBack,chooseimgPath);
                                    }
                                });
                            }
                        }).start();
                    }
                }catch(Exception e){
                    // Any failure while resolving or compressing shows a toast and sends nothing
                    // to Lua.
                    Toast.makeText(this, "\u8bf7\u4ece\u76f8\u518c\u91cc\u9009\u62e9\u56fe\u7247\uff01", Toast.LENGTH_LONG).show();
                    return;
                }finally{
                    if(cursor != null){
                        cursor.close();
                    }
                }
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == 2) {
            // On cancel Lua still gets a reply, an empty string, after the same 500 ms delay.
            if (Lua_SDK.openGallaryCallBack>=0){
                new Thread(new Runnable() {
                    public void run() {
                        try{
                            Thread.sleep(500);
                        }catch(InterruptedException Ex){}
                        Lua_SDK.context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(Lua_SDK.openGallaryCallBack,"");
                            }
                        });
                    }
                }).start();
            }
        }

        // Photo without crop: the picture is expected at tmpSavePath, which openCamera set before
        // starting the camera.
        if (requestCode == TAKE_PHOTO){
            if (resultCode == RESULT_OK) {
                // openCamera sets no EXTRA_OUTPUT when external storage is not mounted, so only
                // the thumbnail in the "data" extra exists; it is saved as a PNG and tmpSavePath
                // is pointed at it.
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    try {
                        Bitmap bmp = (Bitmap) data.getExtras().get("data");

                        tmpSavePath= savebitmap(bmp);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // savebitmap returns "" on failure, and an empty or missing path then fails the
                // exists test, so nothing is sent.
                if(tmpSavePath==null){
                    tmpSavePath = "";
                }
                File file = new File(tmpSavePath);
                if(file.exists()){
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException Ex) {
                            }
                            Lua_SDK.context.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Lua is called only when mPickPhotoCallBack is positive.
                                    if (GameServerManager.mPickPhotoCallBack > 0) {
                                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(GameServerManager.mPickPhotoCallBack, tmpSavePath);
                                    }
                                }
                            });
                        }
                    }).start();

                }
            }
        }
        // Photo with crop: the same thumbnail handling applies, then the file is sent to the crop
        // activity and the result comes back as CROP_BIG_PICTURE.
        if (requestCode == TAKE_BIG_PICTURE && resultCode == RESULT_OK)
        {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                try {
                    Bitmap bmp = (Bitmap) data.getExtras().get("data");

                    tmpSavePath= savebitmap(bmp);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(tmpSavePath==null){
                tmpSavePath = "";
            }
            File file = new File(tmpSavePath);
            if(file.exists()){

                imageUri = Uri.fromFile(file);
                // cropImageUri reads the image size from tmpSavePath, so this path and the URI
                // must name the same file.
                cropImageUri(imageUri, CROP_BIG_PICTURE,true);

            }
        }
        // Gallery pick with crop: checkImage replaces tmpSavePath with the picked file's real
        // path, and that file is cropped.
        if (requestCode == PICK_PICTURE && resultCode == RESULT_OK){
            // If the path cannot be resolved, tmpSavePath keeps the unused random name set by
            // OpenGallaryForSmall, exists() is false, and the pick is dropped without a reply.
            checkImage(data);
            if(tmpSavePath==null){
                tmpSavePath = "";
            }
            File file = new File(tmpSavePath);
            if(file.exists()){
                imageUri = Uri.fromFile(file);
                cropImageUri(imageUri, CROP_BIG_PICTURE, false);
            }
        } else if(requestCode == PICK_PICTURE_BIG && resultCode == RESULT_OK) {
            // Gallery pick without crop: the chosen file is compressed into compresPath and the
            // new path, not the original, goes to Lua.
            checkImage(data);
            if(tmpSavePath==null){
                tmpSavePath = "";
            }
            if(new File(tmpSavePath).exists()){
                File compressDir = new File(compresPath);
                if(!compressDir.exists()){
                    compressDir.mkdirs();
                }
                // The random number keeps each compressed copy in its own file, for example
                // cp_img_<n>.jpg inside .cache/compressimg.
                final String newpath = compressDir+File.separator+"cp_img_"+CFileUtil.getRandNum()+".jpg";
                MyImageUtil.compressImageFromFile(tmpSavePath, newpath);

                if(new File(newpath).exists()){
                    new Thread(new Runnable(){
                        public void run(){
                            try{
                                Thread.sleep(500);
                            }catch(InterruptedException ex){}
                            Lua_SDK.context.runOnGLThread(new Runnable(){
                                @Override
                                public void run() {
                                    if (GameServerManager.mPickPhotoCallBack>0){
                                        Log.d("PickPhoto",tmpSavePath);
                                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(GameServerManager.mPickPhotoCallBack,newpath);
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
            // Returns at once, so the crop handling below is skipped for this request.
            return;
        }else if (requestCode == CROP_BIG_PICTURE && resultCode == RESULT_OK){
            // Crop result: the cropped Bitmap comes back in the "data" extra because cropImageUri
            // asked for return-data; it is written to the files directory and that path goes to
            // Lua.
            if(data != null) {
                Bundle extras = data.getExtras();
                Bitmap photo = null;
                if(extras != null) {
                    try {
                        // A failed cast leaves photo null, and storeCropBitmapToLocalCache then
                        // returns "".
                        photo = (Bitmap) (extras.getParcelable("data"));
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                    // An empty path skips the Lua call and falls through to the failure toast.
                    final String croppath = storeCropBitmapToLocalCache(photo);

                    if(!croppath.isEmpty()){
                        new Thread(new Runnable(){
                            public void run()
                            {
                                try {
                                    Thread.sleep(500);
                                } catch(InterruptedException Ex){
                                }
                                Lua_SDK.context.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (GameServerManager.mPickPhotoCallBack > 0) {
                                            Log.d("PickPhoto",croppath);
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(GameServerManager.mPickPhotoCallBack, croppath);
                                        }
                                    }
                                });
                            }
                        }).start();
                        // Returning here skips the failure toast below.
                        return;
                    }
                }
            }
            // Reached when data, extras or the stored file is missing.
            Toast.makeText(this, "\u4fee\u6539\u5934\u50cf\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();//"修改头像失败！"
            return;
        }
    }
    /**
     * Writes the bitmap as JPEG at quality 90 to one fixed file and returns its absolute path, or
     * "" for a null bitmap, any write error, or an empty result file.
     */
    private String storeCropBitmapToLocalCache(Bitmap bitmap){
        if(bitmap == null)
            return "";

        File root = this.getFilesDir();
        // If getFilesDir returns null, the external temPath folder is created and used instead.
        if(root == null){
            File ff = new File(temPath);
            if(!ff.exists())
                ff.mkdirs();
            root = ff;
        }

        // One fixed name is used, so each crop replaces the last one after the old file is
        // deleted.
        File file = new File(root.getAbsolutePath() + File.separator + "new_uri_img.jpg");
        if(file.exists())
            file.delete();
        try{
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            if (file.exists() && file.length()>0){
                return file.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch(Throwable e){
            e.printStackTrace();
        }

        return "";
    }


    /**
     * Photo-flow state shared between the open calls and onActivityResult; starting a new flow
     * overwrites the values of one still pending.
     */
    private String fileName;
    /**
     * Folder for camera output and picker target names.
     */
    private  final String temPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/.cache/Lexuntmpfile";
    /**
     * Folder for compressed gallery copies.
     */
    private  final String compresPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/.cache/compressimg";
    /**
     * Path of the current photo; checkImage and the thumbnail branches overwrite it, and the
     * guards in onActivityResult turn null into "".
     */
    private String tmpSavePath = "";
    private Uri imageUri;
    /**
     * Requested crop size in pixels; cropImageUri clamps it to the image, replaces values of 0 or
     * less with 150, and makes it square.
     */
    private int mCropWidth = 0;
    private int mCropHeight = 0;
    /**
     * Starts the camera; flag 1 leads to cropping through TAKE_BIG_PICTURE, any other value
     * returns the photo uncropped through TAKE_PHOTO. Width and height are stored for the crop
     * step.
     */
    public void openCamera(int flag, int w, int h){
        mCropWidth = w;
        mCropHeight = h;
        File dir = new File(temPath);
        if(!dir.exists()){
            try {
                dir.mkdirs();
            }catch (Exception ex){}
        }
        // A random .jpg name under temPath becomes the camera's target and the value
        // onActivityResult later checks.
        fileName = CFileUtil.getRandNum()+".jpg";
        tmpSavePath = temPath + "/" + fileName;
        File file = new File(tmpSavePath);

        try
        {
            // Creates an empty file of the same name in the app's private files directory;
            // failures are only printed.
            FileOutputStream fout = openFileOutput(fileName, MODE_WORLD_WRITEABLE);
            fout.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            Intent intent;
            // The full-size output path is passed only when external storage is mounted; otherwise
            // the camera returns a thumbnail in the result extras.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED))
            {
                imageUri = Uri.fromFile(file);
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }
            else
            {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("orientation", 0);
            }
            // flag 1 goes to TAKE_BIG_PICTURE and then the crop step; anything else goes to
            // TAKE_PHOTO.
            if(flag==1)
                startActivityForResult(intent, TAKE_BIG_PICTURE);
            else
                startActivityForResult(intent,TAKE_PHOTO);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Opens the image gallery; flag 1 picks for cropping (PICK_PICTURE), any other value picks for
     * compression (PICK_PICTURE_BIG). Width and height feed the later crop.
     */
    public void OpenGallaryForSmall(int flag, int w, int h){
        mCropWidth = w;
        mCropHeight = h;
        File dir = new File(temPath);
        if(!dir.exists()){
            try {
                dir.mkdirs();
            }catch (Exception ex){}
        }

        fileName = CFileUtil.getRandNum()+".jpg";
        tmpSavePath = temPath + "/" + fileName;
        // Creating a File object does not create a file on disk, so tmpSavePath names a file that
        // does not exist until checkImage replaces it.
        new File(tmpSavePath);
        try
        {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // flag 1 routes the result through the crop step; any other value compresses and
            // returns the file directly.
            if(flag== 1)
                startActivityForResult(intent, PICK_PICTURE);
            else
                startActivityForResult(intent, PICK_PICTURE_BIG);
        }
        catch (Exception e)
        {
            // With no activity able to handle ACTION_PICK, only a toast is shown and Lua gets no
            // reply.
            Toast.makeText(this, "\u627e\u4e0d\u5230\u76f8\u5e94\u7684\u56fe\u7247\u9009\u62e9\u7a0b\u5e8f\uff01", Toast.LENGTH_SHORT).show();//"找不到相应的图片选择程序！"
        }
    }
    // save bitmap into the app files directory
    private String savebitmap(Bitmap bm) {

        try{
            // Writes the bitmap as a lossless PNG into a new uniquely named temp file in the files
            // directory and returns its absolute path, or "" on error.
            File tmpfile =File.createTempFile(CFileUtil.getRandNum(),".jpg", getFilesDir());
            FileOutputStream fOut = null;
            try
            {
                fOut = new FileOutputStream(tmpfile);
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }

            // Quality 100 has no effect on PNG, which is lossless.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            try
            {
                fOut.flush();
                fOut.close();
                return tmpfile.getAbsolutePath();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            try
            {
                fOut.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Sizes a square crop from the requested size and the image's real size, then starts the
     * platform crop action, which returns the cropped bitmap inline under requestCode.
     */
    private void cropImageUri(Uri uri, int requestCode, boolean isUseInitUri)
    {

        try{
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // inJustDecodeBounds reads only the width and height from tmpSavePath without loading
            // pixels; an unreadable file leaves both at 0 and skips the clamp.
            BitmapFactory.decodeFile(tmpSavePath, opts);
            int width = 0,height = 0;
            if(opts != null && opts.outWidth > 0)
                width = opts.outWidth;
            if(opts != null && opts.outHeight > 0)
                height = opts.outHeight;

            // Example: a 300x200 request on a 1000x800 image is not clamped, then becomes 200x200;
            // a 300x300 request on a 100x120 image is clamped to 100x120 and then to 100x100.
            if(mCropWidth > width && width > 0)
                mCropWidth = width;
            if(mCropHeight > height && height > 0)
                mCropHeight = height;
            if(mCropWidth <= 0)
                mCropWidth = 150;
            if(mCropHeight <= 0)
                mCropHeight = 150;
            // The smaller side wins, which matches the 1:1 aspect set on the intent.
            if(mCropWidth > mCropHeight)
                mCropWidth = mCropHeight;
            else
                mCropHeight = mCropWidth;
        }catch(Exception e){
            e.printStackTrace();
        }

        // "return-data" true makes the crop app put the Bitmap itself into the result, which the
        // CROP_BIG_PICTURE branch reads from the "data" extra.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// width crop box ratio
        intent.putExtra("aspectY", 1);// height crop box ratio
        intent.putExtra("outputX", mCropWidth);// crop box width
        intent.putExtra("outputY", mCropHeight);// crop box height
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent,requestCode);
    }
    /**
     * Changes tmpSavePath only when the picked URI resolves to a non-empty path; a null intent,
     * null URI or query error leaves it as it was.
     */
    private void checkImage(Intent data){
        if (data != null) {
            Cursor cursor = null;
            try {
                Uri originalUri = data.getData();
                if(originalUri == null)
                    return;
                String path = originalUri.toString();
                String[] proj = {MediaStore.Images.Media.DATA};
                cursor = getContentResolver().query(originalUri, proj, null, null, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    path = cursor.getString(column_index);
                }
                // An empty or null DATA value leaves tmpSavePath as it was.
                if (path != null && !TextUtils.isEmpty(path)) {
                    tmpSavePath = path;
                }
            }catch(Exception ex){
                Log.e("checkImage",ex.getMessage());
            } finally {
                if(cursor != null)
                    cursor.close();
            }
        }
    }

    /**
     * Runs on the UI thread because clipboard and toast calls need a Looper thread, and the Lua
     * bridge may call this from the GL thread.
     */
    @SuppressLint("NewApi")
    public static void copyUrlToClipboard(final String Url) {
        Runnable runnable = new Runnable() {
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) Lua_SDK.context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", Url);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(Lua_SDK.context, "\u590d\u5236\u6210\u529f!", Toast.LENGTH_LONG).show();
                System.out.println("mmdd");
            }
        };
        Lua_SDK.context.runOnUiThread(runnable);
    }
    /**
     * The media scanner broadcast makes the saved file appear in gallery apps; the path must be a
     * local file path.
     */
    public static void updatephoto(final String Url) {
        Lua_SDK.context.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Lua_SDK.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(Url))));
                Toast.makeText(Lua_SDK.context, "\u4fdd\u5b58\u6210\u529f!", Toast.LENGTH_LONG).show();//保存成功!
            }
        });
    }

    /**
     * Passes the channel value to a one-shot Lua callback, which is released after it runs.
     */
    public static void getBindNumber(int callback){
        String bindNumber = ChannelUtil.getChannel(Lua_SDK.context);
        callLuaFunc(callback,bindNumber);
    }

    /**
     * Returns the value straight to the Lua caller, with "null" given as the second argument.
     */
    public static String getJavaChannelInfo(){
        String info = ChannelUtil.getChannelInfo(Lua_SDK.context,"null");

        return  info;
    }
    /**
     * Draws a QR bitmap of the given size and writes it as PNG to the path in fileName; the
     * callback fires only if compress reports success.
     */
    public static void createQRCode(String url,String width,String height,String fileName,int callback){
        System.out.print("url:"+url);
        System.out.print("width:"+width);
        System.out.print("height:"+height);
        System.out.print("fileName:"+fileName);
        // Width and height arrive as strings, so non-numeric text throws NumberFormatException,
        // which is not caught here.
        Bitmap bitmap = ZXingUtils.createQRImage(url,Integer.parseInt(width),Integer.parseInt(height));
        File file = new File(fileName,"");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // The Lua callback is queued before flush and close, but it runs later on the GL
            // thread.
            if (bitmap.compress(Bitmap.CompressFormat.PNG,100,fos)){
                callLuaFunc(callback,"");
            }
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }
    /**
     * Returns "true" or "false" as a string for the Lua bridge; any one of the four vendor checks
     * being positive counts as a notch.
     */
    public static String hasNotchScreen() {
        Activity activity =  Lua_SDK.context;
        int notch = getInt("ro.miui.notch", activity);
        if(notch == 1||hasNotchAtHuawei()||hasNotchAtOPPO()
                ||hasNotchAtVivo())
        {
            return "true";
        } else {
            return "false";
        }
    }
    /**
     * Reads an integer system property through the hidden SystemProperties class by reflection,
     * defaulting to 0, and only on devices whose manufacturer matches isXiaomi; every other device
     * returns 0 without a lookup.
     */
    public static int getInt(String key, Activity activity) {
        int result = 0;
        if (isXiaomi()) {
            try {
                ClassLoader classLoader = activity.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                @SuppressWarnings("rawtypes")
                Class[] paramTypes = { String.class, int.class };
                // getInt is static, so the Class object passed to invoke as the receiver is
                // ignored.
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = { new String(key), new Integer(0) };
                result = (Integer) getInt.invoke(SystemProperties, params);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Bit flag given to the vendor feature check in hasNotchAtVivo.
     */
    public final static int VIVO_NOTCH = 0x00000020;
    public final static int VIVO_FILLET = 0x00000008;
    /**
     * 华为刘海屏判断
     */
    public static boolean hasNotchAtHuawei() {
        // The vendor class is loaded by reflection, so on devices without it the method ends with
        // ret still false.
        boolean ret = false;
        try {
            ClassLoader classLoader = Lua_SDK.context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {

        } catch (NoSuchMethodException e) {

        } catch (Exception e) {

        } finally {
            // Returning from finally discards any exception, including a failed cast, so the
            // method never throws.
            return ret;
        }
    }

    /**
     * Vivo刘海屏判断
     */
    public static boolean hasNotchAtVivo() {
        // Asks the vendor feature class whether the VIVO_NOTCH flag is supported; a missing class
        // or method leaves the answer false.
        boolean ret = false;
        try {
            ClassLoader classLoader = Lua_SDK.context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport",int.class);
            // The method is static, so passing the Class object as the receiver does not matter.
            ret = (boolean) method.invoke(FtFeature,VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch(Exception e){
        } finally {
            return ret;
        }
    }
    /**
     * OPPO刘海屏判断
     */
    public static boolean hasNotchAtOPPO() {
        // A plain system-feature query that is false on devices that do not declare this feature
        // name.
        return Lua_SDK.context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
    /**
     * Exact, case-sensitive comparison of Build.MANUFACTURER with a single manufacturer string.
     */
    public static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    /**
     * One-shot reply to Lua: -1 only logs, any other handle is called on the GL thread with the
     * string and then released, so the same handle must not be used again.
     */
    private static void callLuaFunc(final int luaFuncId,final  String returnVal){
        if (luaFuncId == -1){
            Log.v("callLuaFunc","callLuaFunc luaFuncId == -1");
        } else {
            Lua_SDK.context.runOnGLThread(new Runnable(){
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFuncId,returnVal);
                    // After release, a later call with this handle would refer to a freed Lua
                    // function.
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncId);
                }
            });
        }
    }
    /**
     * Same as callLuaFunc but without the release, for handles such as backCallback that must fire
     * on every event.
     */
    private static void callLuaFunc1(final int luaFuncId,final  String returnVal){
        if (luaFuncId == -1){
            Log.v("callLuaFunc","callLuaFunc luaFuncId == -1");
        } else {
            Lua_SDK.context.runOnGLThread(new Runnable(){
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFuncId,returnVal);
                }
            });
        }
    }
    /**
     * One static slot shared by loginSdk, pay, uploadRoleData and exit, so each call replaces the
     * handle of the one before; a late login success goes to whichever handle was stored last.
     */
    public static int appCallback;
    /**
     * Handle set by backLogin and called on each SDK logout without being released.
     */
    public static int backCallback;
    /**
     * Read from manifest meta-data in onCreate and added to the login JSON; it stays 0 if that
     * read failed.
     */
    private static int appId;
    /**
     * Starts the SDK; a failed init ends the whole process through System.exit, so the finish call
     * after it has no chance to run.
     */
    public void initSdk(){
        FqGame.init(this, new IResult<String>() {
            @Override
            public void onSuccess(String s) {
                System.out.println("fq sdk init succese");
            }
            @Override
            public void onFail(String failMsg) {
                System.exit(0);
                AppActivity.this.finish();
            }
        });
    }

    /**
     * Starts SDK login on the UI thread and, on success, sends Lua a JSON object with uid, token
     * and appId; a failed login sends nothing.
     */
    public static void loginSdk(final int callback){
        appCallback = callback;
        Lua_SDK.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FqGame.login(Lua_SDK.context, new IResult<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        String uid = loginInfo.getUid();
                        String token = loginInfo.getToken();
                        // Example payload: {"uid":"u1","token":"t1","appId":123}, sent as a string
                        // and passed once to the stored handle.
                        JSONObject uinfo = new JSONObject();
                        try {
                            uinfo.put("uid", loginInfo.getUid());
                            uinfo.put("token", loginInfo.getToken());
                            uinfo.put("appId", appId);
                            System.out.println("uinfo.toString() is :"+uinfo.toString());
                            callLuaFunc(appCallback,uinfo.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFail(String failMsg) {
                    }
                });
            }
        });

    }
    /**
     * Only stores the handle; the logout listener set in onCreate calls it.
     */
    public static void backLogin(final int callback){
        backCallback = callback;
    }

    /**
     * Fills a payment order from the Lua arguments, with server id "1" and extra info fixed, and
     * starts the SDK payment on the UI thread.
     */
    public static void pay(String orderAmount, String subject, String roleName, String cpBillNo, String uid, int callback){
        appCallback = callback;
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setOrderAmount(orderAmount);
        paymentInfo.setSubject(subject);
        paymentInfo.setRoleName(roleName);
        paymentInfo.setCpBillNo(cpBillNo);
        paymentInfo.setUid(uid);
        paymentInfo.setServerId("1");
        paymentInfo.setExtraInfo("FqGameSdk");
        // paymentInfo is a local that is never reassigned, so the anonymous class can capture it.
        Lua_SDK.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FqGame.pay(Lua_SDK.context, paymentInfo, new IResult<String>() {
                    @Override
                    public void onSuccess(String s) {
                    }
                    @Override
                    public void onFail(String failMsg) {
                    }
                });
            }
        });

    }
    /**
     * Sends level and name for the user to the SDK with server id "1"; the stored callback is not
     * called by this method.
     */
    public static void uploadRoleData(String uid,String roleLev,String roleName,int callback){
        appCallback = callback;
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setUid(uid);
        roleInfo.setGameServerId("1");
        roleInfo.setRoleLev(roleLev);
        roleInfo.setRoleName(roleName);
        System.out.println("roleName is :"+roleInfo.toString());
        Lua_SDK.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FqGame.commitRoleInfo(roleInfo);
            }
        });

    }
    /**
     * Shows the SDK exit flow on the UI thread and answers Lua with an empty string once it
     * reports exit.
     */
    public static void exit(int callback){
        appCallback = callback;
        Lua_SDK.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FqGame.exit(Lua_SDK.context, new OnExitListener() {
                    @Override
                    public void onExit() {
                        callLuaFunc(appCallback, "");
                    }
                });
            }
        });

    }
    /**
     * Each lifecycle override calls super first and then passes the same event to the game SDK.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FqGame.onNewIntent(this,intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FqGame.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FqGame.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FqGame.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FqGame.onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FqGame.onRestart(this);
    }

    /**
     * Handle for the back button, kept in a field because the click listener is made once per
     * button and must use the newest value.
     */
    int luaFuncId2;
    /**
     * Overlay back button inside the WebView; removeWebView resets it to null.
     */
    private ImageView back = null;

    /**
     * Same layout and loading as LoadWebView, plus a back button drawn inside the WebView that
     * reports a click to the given Lua handle.
     */
    public void LoadAlipayWebView(int luaFuncId,String url, int x, int y, int width, int height, int flag){
        removeWebView();
        FrameLayout frame = (FrameLayout) this.getContentView();
        if (frame != null) {
            mWebView = getWebView();
            mWebView.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            lp.height = height;
            lp.width = width;
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.setMargins(x, y, 0, 0);
            mWebView.setLayoutParams(lp);

            if (flag == 0) {
                mWebView.loadUrl(url);
            } else {
                mWebView.loadDataWithBaseURL("", url, "text/html", "UTF-8", "");
            }
            // Saved before the button is built, so a reused button's listener also reads the
            // current handle.
            this.luaFuncId2 = luaFuncId;
            // Since removeWebView at the start drops the old button together with the old view,
            // this branch normally creates a new button on the new WebView.
            if (back==null){
                back = new ImageView(this);
                back.setImageDrawable(getResources().getDrawable(R.drawable.back_button));
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        back.setVisibility(View.GONE);
                        // The click hides the button and calls Lua with "1"; callLuaFunc releases
                        // the handle, so a second click would use a freed handle.
                        callLuaFunc(luaFuncId2, "1");
                        System.out.println("---------------------ij");
                    }
                });
                mWebView.addView(back);
            }else {
                back.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Hands the APK path to ApkTools with the current activity.
     */
    public static void installAPk(String path){
        ApkTools.installAPk(Lua_SDK.context,path);
    }
    /**
     * Referer value used only for payment-host URLs in LxWebViewClient; null means an empty header
     * is sent.
     */
    public static String refererStr =null;
    /**
     * Returns the string "true" so the Lua bridge receives a value.
     */
    public static String setRefererStr(String str){
        System.out.println("--------------setRefererStr------ij "+str);
        refererStr = str;
        return "true";
    }

    /**
     * Returns "true" on every call and checks nothing.
     */
    public static String checkInstallAPk(){

        return "true";
    }

    /**
     * Result of the request code 1 made in onCreate; only the first entry, phone-state permission,
     * is checked, and refusing it ends the process.
     */
    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied storage permission alone does not block initSdk, because only grantResults[0]
        // is read.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            initSdk();
        }else {
            System.exit(0);
            AppActivity.this.finish();
        }
    }
}
