/*
 * Runs a permission request inside the hosted page. init reads the permission names from the
 * intent and asks the system for them. The system's answer comes back through
 * onRequestPermissionsResult, which returns both arrays to the caller and closes the page. Results
 * carrying any other request code are ignored.
 */
package cn.privenex.sdk.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;

import cn.privenex.sdk.utils.LogMan;

import java.util.Arrays;

/**
 * 申请 intent 中 "permissions" 列出的权限，结果经 setResult 交回调用方后关闭页面
 */
public class PermissionActivityWrapper extends RealActivityWrapper {
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_GRANT_RESULTS = "grant_results";
    /**
     * Tags this page's request, so results carrying any other code are dropped at the check in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 88;

    public PermissionActivityWrapper(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {
        String[] permissions = mActivity.getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // With nothing to ask for, the page closes without calling setResult, so the caller gets
        // Android's default RESULT_CANCELED and no extras.
        if (permissions == null || permissions.length == 0) {
            mActivity.finish();
            return;
        }
        ActivityCompat.requestPermissions(mActivity, permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        LogMan.i("PermissionActivityWrapper", "permissions %s -> %s", Arrays.toString(permissions), Arrays.toString(grantResults));
        // The two arrays are parallel: grantResults[i] is the PERMISSION_GRANTED or
        // PERMISSION_DENIED outcome for permissions[i].
        mActivity.setResult(Activity.RESULT_OK, new Intent()
                .putExtra(EXTRA_PERMISSIONS, permissions)
                .putExtra(EXTRA_GRANT_RESULTS, grantResults));
        mActivity.finish();
    }
}
