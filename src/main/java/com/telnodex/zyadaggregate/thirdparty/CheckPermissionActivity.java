/*
 * Runs as a launch screen that first creates a flavor adapter by reflection, calls its
 * initZYAGPlatforms, starts ZYParamOnline with the adapter's key, and then checks a fixed set of
 * runtime permissions. If every permission is already granted, initApp runs straight from
 * onCreate. Otherwise the system dialog is shown and onRequestPermissionsResult calls initApp
 * whether the user granted them or not. initApp shows the splash layout and, 1.5 seconds later,
 * starts SplashActivity and finishes this activity, while analytics sessions follow pause and
 * resume.
 */
package com.telnodex.zyadaggregate.thirdparty;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.telnodex.popstargad.R;
import com.telnodex.zylib.ZYParamCall;
import com.telnodex.zylib.ZYParamOnline;
import com.solritra.SolriTra;

import java.util.ArrayList;
import java.util.Map;

public class CheckPermissionActivity extends Activity {


    /**
     * Called after the dialog opened by checkPermissions closes. The app continues in both
     * outcomes: any denied entry only adds an error toast before initApp. An empty grantResults,
     * which Android delivers when the request is interrupted, skips the loop and goes straight to
     * initApp.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int gr : grantResults) {
            if (gr != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "申请权限错误", Toast.LENGTH_LONG).show();
                initApp();
                return;
            }
        }
        initApp();
    }

    /**
     * Returns true only when every listed permission is already granted. Otherwise it requests
     * just the missing ones with request code 0 and returns false, which leaves initApp to
     * onRequestPermissionsResult. For example, if storage is granted but contacts is not, ngps
     * holds only READ_CONTACTS. A RuntimeException from the check returns false without requesting
     * anything.
     */
    public boolean checkPermissions(ArrayList<String> requestPermissions) {
        ArrayList<String> notGrantedPermisions = new ArrayList<>();

        for (String rp : requestPermissions) {
            int checkSelfPermission = 0;
            try {
                checkSelfPermission = ActivityCompat.checkSelfPermission(this, rp);
            } catch (RuntimeException e) {
                Log.e("CheckPermissionActivity", "RuntimeException:" + e.getMessage());
                return false;
            }
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermisions.add(rp);
            }
        }

        if (notGrantedPermisions.size() > 0) {
            // The array is presized, so toArray fills it in list order.
            String[] ngps = new String[notGrantedPermisions.size()];
            notGrantedPermisions.toArray(ngps);
            ActivityCompat.requestPermissions(this, ngps, 0);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Set once in onCreate from a class chosen by name at runtime; it supplies the key passed to
     * ZYParamOnline.
     */
    public SolriTra _flavorAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        try {
            // Loading the class by name needs no compile-time reference to it; the reflection
            // exceptions are only printed.
            _flavorAdapter = (SolriTra)Class.forName("com.solritra.ZYFlavorAdapteryyb").newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        _flavorAdapter.initZYAGPlatforms(this);


        // Constructed with the adapter's key before ZYParamOnline.getInstance() is used further
        // down.
        new ZYParamOnline(this, _flavorAdapter.getZYKey());

        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.READ_CONTACTS);
        // READ_PHONE_STATE is requested only below Android 10 (API 29).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkPermissions(permissions)) {
            initApp();
        }
        // The success callback only logs the returned map, and errors are ignored.
        ZYParamOnline.getInstance().initParam(new ZYParamCall() {
            @Override
            public void paramCallBack(Map<String, String> paramDict) {
                Log.d("在线参数","返回参数"+paramDict);
            }

            @Override
            public void paramErrorCallback(String errorMessage) {

            }
        });
    }

    /**
     * The Handler is created on the main thread, because both callers are lifecycle or permission
     * callbacks, so the delayed Runnable runs there too.
     */
    void initApp(){
        setContentView(R.layout.activity_splash_one);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(CheckPermissionActivity.this, SplashActivity.class));
                // Finishing removes this screen, so Back from the next activity does not return to
                // it.
                finish();
            }
        }, 1500);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
