package io.dcloud.uniplugin;

import static android.content.pm.PackageManager.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.github.barteksc.pdfviewer.PDFView;
import com.taobao.weex.WXEnvironment;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

/** Plays the uni-app host for a page that holds a PDFComponent: -Dtest=PdfPageExample -Dsrc=URL */
@RunWith(RobolectricTestRunner.class)
public class PdfPageExample {

    static Activity startPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXEnvironment.sApplication = activity.getApplication();
        return activity;
    }

    /** Shows the component's view on an Activity, and hands the URL to the "src" prop's setter. */
    static PDFComponent mount(Context page, String src) throws Exception {
        PDFComponent component = new PDFComponent(new UniSDKInstance(page), null, null);
        if (page instanceof Activity) ((Activity) page).setContentView(component.getHostView());
        for (Method method : PDFComponent.class.getMethods()) {
            UniComponentProp prop = method.getAnnotation(UniComponentProp.class);
            if (prop != null && prop.name().equals("src")) method.invoke(component, src);
        }
        return component;
    }

    /** The user answers the last permission request, if any, and the host hands the answer on. */
    static void answer(Activity activity, PDFComponent component, boolean allow) {
        var request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) return;
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PERMISSION_GRANTED : PERMISSION_DENIED);
        if (allow) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        component.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the main looper until the view holds pages, ten seconds at most. */
    static int awaitPages(PDFView view) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; view.getPageCount() == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return view.getPageCount();
    }

    @Test
    public void show() throws Exception {
        Activity activity = startPage();
        PDFComponent component = mount(activity, System.getProperty("src"));
        answer(activity, component, true);
        File cached = new File(WXEnvironment.getCacheDir(), "document.pdf");
        System.out.println(awaitPages(component.getHostView()) + " pages; cached at " + cached + " (" + cached.length() + " bytes)");
    }
}
