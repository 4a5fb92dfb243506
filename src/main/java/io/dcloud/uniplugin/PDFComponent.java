/*
 * Displays a PDF from a URL inside a uni-app page. Setting the "src" property stores the URL and
 * calls doAction, which on older Android versions checks storage permissions first. If they are
 * missing, it requests them, and loading resumes from onRequestPermissionsResult using the stored
 * pdfUrl. loadPdfFromUrl downloads the file on a background thread into the cache directory, then
 * hands it to the PDFView on the UI thread.
 */
package io.dcloud.uniplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.taobao.weex.WXEnvironment;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The host view is a PDFView, so getHostView() returns the viewer that loadPdfFromUrl configures.
 */
public class PDFComponent extends UniComponent<PDFView> {

    private static final String TAG = "PDFComponent";

    /**
     * Tags the permission request so that onRequestPermissionsResult acts only on results of this
     * component's own request.
     */
    private static final int REQUEST_CODE = 1000;

    /**
     * Shared between the property setter and the permission callback, because a granted permission
     * arrives later without the URL.
     */
    private String pdfUrl;

    public PDFComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected PDFView initComponentHostView(Context context) {
        // The attribute set is null because the view is built in code rather than inflated from
        // XML.
        return new PDFView(context, null);
    }

    @UniComponentProp(name = "src")
    public void loadUrl(String url) {
        // Must be set before doAction, since a deferred load reads this field rather than the
        // argument.
        pdfUrl=url;
        Map map = new HashMap();


        Log.d("TAG", "loadUrl: "+url);
        map.put("detail", url);

        doAction(url);

    }

    public void doAction(String url) {
        // An Activity context is required both for requestPermissions and for runOnUiThread, so
        // any other context silently skips the load.
        if (mUniSDKInstance == null
                || mUniSDKInstance.getContext() == null
                || !(mUniSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        // Loads at once from Android 13, where storage can't be granted and the cache needs none,
        // or when read and write storage are granted; otherwise it asks and waits for the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || (ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

                && ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(),Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {


            Log.d(TAG, "onClick: 已授权");
            loadPdfFromUrl(url);

        } else {
            Log.d(TAG, "onClick: ---未授权---");
            // 未授权，申请授权
            ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(),
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_CODE);


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // Loads once for each entry where WRITE_EXTERNAL_STORAGE is granted, and only logs for
            // every other entry. For example, CAMERA denied and both storage permissions granted
            // gives one load and two "未授权" logs.
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && grantResult == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: 授权成功");
                    loadPdfFromUrl(pdfUrl);
                } else {
                    Log.d(TAG, "onRequestPermissionsResult: 未授权");
                }
            }
        }
        // Passes the result on so the base component's own handling still runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    public void  loadPdfFromUrl(String url){
        // Android forbids network access on the main thread, hence the separate thread.
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoInput(true);
                connection.connect();

                InputStream inputStream = connection.getInputStream();

                // 将PDF文件保存在应用缓存目录中
                Log.d("TAG", "getCacheDir(): " + WXEnvironment.getCacheDir());
                // The fixed name means each download overwrites the previous document.
                File pdfFile = new File(WXEnvironment.getCacheDir(), "document.pdf");
                FileOutputStream fileOutputStream = new FileOutputStream(pdfFile);
                // Copies in 4096-byte chunks, writing only bytesRead each time. A 10000-byte file
                // goes as 4096, 4096 and 1808 bytes until read returns -1.
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                }
                fileOutputStream.close();
                inputStream.close();

                // 使用pdfViewer加载PDF文件
                ((Activity) mUniSDKInstance.getContext()).runOnUiThread(() -> {
                    // The view may only be touched on the UI thread; this opens page 0 with
                    // vertical scrolling and no password.
                    getHostView().fromFile(pdfFile)
                            .enableSwipe(true)
                            .swipeHorizontal(false)
                            .enableDoubletap(true)
                            .defaultPage(0)
                            .enableAnnotationRendering(true)
                            .password(null)
                            .scrollHandle(null)
                            .load();
                });
            } catch (Exception e) {
                // Any failure, including an HTTP error status that makes getInputStream throw, is
                // only printed, and the viewer keeps whatever it showed before.
                e.printStackTrace();
            }
        }).start();
    }



}
