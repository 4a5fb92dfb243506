package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

/** Stand-in for the uni-app runtime's component base: the page instance and the host view. */
public abstract class UniComponent<T extends View> {

    protected UniSDKInstance mUniSDKInstance;
    private T hostView;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        mUniSDKInstance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    /** Made on first use, on the page's Context. */
    public T getHostView() {
        if (hostView == null) hostView = initComponentHostView(mUniSDKInstance.getContext());
        return hostView;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
