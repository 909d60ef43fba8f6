/*
 * Shows a feedback form over the host activity, collects contact fields, a message and up to three
 * picked pictures, and posts them to a feedback server. showFeedBack adds the overlay once and
 * resets it on later calls. Submit checks the message length and shows a progress dialog. It then
 * either posts the form at once or first uploads each picture. Every OkHttp callback is turned
 * into a Handler message: 2 for an upload result, 1 for a posted form, 0 for a failure. The form
 * is posted from message 2 once the last upload answers. The host activity must forward its
 * onActivityResult calls so picked pictures reach the form.
 */
package com.telnodex.zylib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnodex.zyadaggregate.ZYAGUtils;
import com.telnodex.zylib.feedback.MDialog;
import com.telnodex.zylib.feedback.NetUtils;
import com.telnodex.zysdk.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ZYFeedBackShow {

    @SuppressLint("StaticFieldLeak")
    private static ZYFeedBackShow mInstance = null;

    private Activity _activity;

    /**
     * Looked up by initViews from the activity hierarchy once the overlay has been added.
     */
    private EditText ed_qq, ed_email, ed_phone, content;
    private TextView tv_cancel, tv_submit;
    private View feedBackView;

    private ImageView iv_add_pic;
    private LinearLayout ll_pic_add;

    /**
     * Keyed by file path, so the same picture cannot be added twice.
     */
    private Map<String, File> fileMap = new HashMap<String, File>(); // 存放文件集合
    private Handler mHandler = null;
    private String channelName; // 渠道号
    private MDialog dialog;
    private int picCount = 0;
    /**
     * Comma-joined server paths in the order the upload responses arrive. With two uploads, the
     * first response appends "a," and takes picCount from 2 to 1. The second appends "b", takes it
     * to 0 and submits "a,b".
     */
    private String imgs = "";
    private String des; // 额外信息
    /**
     * Set to true only in showFeedBack and never cleared afterwards, so later hides may also
     * restore landscape.
     */
    private Boolean isLandScape = false; // 是否旋转过屏幕
    private String net = "";

    /**
     * The context must be an Activity, or the cast throws. The no-argument Handler binds to the
     * constructing thread's Looper, so this must be built on a thread that has one, normally the
     * main thread. Every network callback is routed back through it before touching views.
     */
    @SuppressLint("HandlerLeak")
    public ZYFeedBackShow(Context context) {
        _activity = (Activity) context;
        mInstance = this;
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1 comes from a completed form post.
                if (msg.what == 1) {
                    dialog.dismiss();
                    Toast.makeText(_activity, "提交成功", Toast.LENGTH_LONG).show();
                    feedBackView.setVisibility(View.GONE);
                } else if (msg.what == 2) {
                    picCount--;
                    String path = "";
                    try {
                        path = new JSONObject(msg.obj.toString()).getString("path");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (picCount == 0) {
                        imgs = imgs + path;
                        submitFeedback();
                    } else {
                        imgs = imgs + path + ",";
                    }
                } else {
                    dialog.dismiss();
                    Toast.makeText(_activity, "提交失败，稍后请重试", Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * 获取实例
     */
    public static ZYFeedBackShow getInstance() {
        return mInstance;
    }

    /**
     * 显示反馈界面
     */
    public void showFeedBack(Context context, String _channelName, String _des) {
        // 仅在当前页面是横版的时候进行扭转
        if (_activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Remembered so that cancel and submit can return the activity to landscape.
            isLandScape = true;
            _activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Only the first call inflates and attaches the view. Later calls reuse it and wipe the
        // previous form.
        if (feedBackView == null) {
            feedBackView = LayoutInflater.from(context).inflate(R.layout.activity_feedback, null);
            // A clickable view consumes touches even while disabled, and the listener returns
            // false to keep that default handling. The full-screen overlay therefore stops taps
            // from reaching the content beneath it.
            feedBackView.setEnabled(false);
            feedBackView.setClickable(true);
            feedBackView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            _activity.addContentView(feedBackView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            // Must follow addContentView, because initViews finds the fields through the
            // activity's view tree.
            initViews();
        } else {
            feedBackView.setVisibility(View.VISIBLE);
            ed_qq.getText().clear();
            ed_email.getText().clear();
            ed_phone.getText().clear();
            content.getText().clear();
            ll_pic_add.removeAllViews();
            fileMap.clear();
            picCount = 0;
            imgs = "";
            iv_add_pic.setVisibility(View.VISIBLE);
        }
        // Refreshed on every call and read only when submitFeedback builds the form.
        channelName = _channelName;
        des = _des;
    }

    /**
     * 初始化布局
     */
    private void initViews() {

        tv_cancel = _activity.findViewById(R.id.tv_cancel);
        tv_submit = _activity.findViewById(R.id.tv_submit);

        ed_qq = _activity.findViewById(R.id.ed_qq);
        ed_phone = _activity.findViewById(R.id.ed_phone);
        ed_email = _activity.findViewById(R.id.ed_email);
        content = _activity.findViewById(R.id.content);

        ll_pic_add = _activity.findViewById(R.id.ll_pic_add);
        iv_add_pic = _activity.findViewById(R.id.iv_add_pic);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked first because toggleSoftInput would open the keyboard if it were hidden.
                if (isSoftShowing(_activity)) {
                    ((InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                feedBackView.setVisibility(View.GONE);
                // 只有旋转过屏幕且当前页面是竖屏的时候进行扭转恢复
                if (isLandScape && _activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    _activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String contentStr = content.getText().toString();
                // Accepts 10 to 500 characters inclusive. A 9-character message is rejected, and
                // one of 10 passes.
                if (contentStr == null || contentStr.length() < 10 || contentStr.length() > 500) {
                    Toast.makeText(_activity, "请输入最少十个字最多500字的评论", Toast.LENGTH_LONG).show();
                } else {
                    showDialog();
                    // With images, each submit counts its own uploads and submission is deferred
                    // until every upload response arrives (message 2). Without images, the form
                    // posts immediately.
                    if (fileMap.size() > 0) {
                        picCount = fileMap.size();
                        imgs = "";
                        // All uploads run at the same time, and their responses may come back in
                        // any order.
                        for (Map.Entry<String, File> fileEntry : fileMap.entrySet()) {
                            uploadPic(fileEntry.getValue());
                        }
                    } else {
                        submitFeedback();
                    }
                    // 只有旋转过屏幕且当前页面是竖屏的时候进行扭转恢复
                    if (isLandScape && _activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        _activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                }
            }
        });

        iv_add_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Request code 1 is the code onActivityResult looks for.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                _activity.startActivityForResult(intent, 1);
            }
        });
    }

    private void showDialog() {
        // A new dialog is built for every submit. The field points at the latest one, which the
        // Handler dismisses.
        dialog = new MDialog.Builder(_activity).create();
        dialog.show();
    }

    /**
     * 上传图片
     */
    private void uploadPic(File file) {
        // Runs the upload as a single multipart field named "zyFile", with a 5000 ms read timeout
        // set on a derived client.
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (file != null) {
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
            String filename = file.getName();
            requestBody.addFormDataPart("zyFile", filename, body);
        }
        String url = ZYAGUtils.serverUrl("https://feedback.example/ZYGameServer/v1/upload/feedback");
        Request request = new Request.Builder().url(url).post(requestBody.build()).build();
        Call call = client.newBuilder().readTimeout(5000, TimeUnit.MILLISECONDS).build().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("----", e.toString());
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread, so the body text is handed to the main thread
                // as message 2 for parsing.
                String string = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj = string;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 提交反馈
     */
    private void submitFeedback() {
        // Called on the main thread, either from the submit click or from the Handler after the
        // last upload.
        int netType = NetUtils.getNetworkState(_activity);
        // For types outside 1–5, net keeps its value from the previous submission ("" at first).
        if (netType == 1) {
            net = NetUtils.getOperatorName(_activity) + "WiFi";
        } else if (netType == 2) {
            net = NetUtils.getOperatorName(_activity) + "2G";
        } else if (netType == 3) {
            net = NetUtils.getOperatorName(_activity) + "3G";
        } else if (netType == 4) {
            net = NetUtils.getOperatorName(_activity) + "4G";
        } else if (netType == 5) {
            net = NetUtils.getOperatorName(_activity) + "5G";
        }
        String qq = ed_qq.getText().toString();
        // An empty QQ field is allowed. Otherwise only its length is checked: "1234" is rejected,
        // the dialog is closed and nothing is posted.
        if (qq == null || qq.equals("")) {
            qq = "";
        } else {
            if (qq.length() < 5 || qq.length() > 15) {
                Toast.makeText(_activity, "qq号码应该是5-15位数字", Toast.LENGTH_LONG).show();
                dialog.dismiss();
                return;
            }
        }
        String emal = ed_email.getText().toString();
        if (emal == null) {
            emal = "";
        }
        String phone = ed_phone.getText().toString();
        if (phone == null) {
            phone = "";
        }
        // When ZYParamOnline has no instance the key stays null, and string concatenation puts the
        // text "null" into the path.
        String telnodexKey = null;
        if (ZYParamOnline.getInstance() != null)
            telnodexKey = ZYParamOnline.getInstance().getTelnodexKey();
        String url = ZYAGUtils.serverUrl("https://feedback.example/ZYGameServer/app/v1/feedback/" + telnodexKey);
        OkHttpClient client = new OkHttpClient();
        // The version is sent as name and code, for example "1.2(12)" for versionName 1.2 and
        // versionCode 12.
        RequestBody requestBody = new FormBody.Builder()
                .add("qq", qq)
                .add("email", emal)
                .add("phone", phone)
                .add("content", content.getText().toString())
                .add("imgs", imgs)
                .add("device", Build.MANUFACTURER + " " + Build.MODEL)
                .add("osversion", "Android:" + Build.VERSION.RELEASE)
                .add("channel", channelName)
                .add("ver", getAppVersionName() + "(" + getLocalVersion() + ")")
                .add("des", des)
                .add("net", net)
                .add("language", getSystemLanguage())
                .build();
        Request request = new Request.Builder().url(url).post(requestBody).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse fires for any HTTP status, so any completed exchange is reported as
                // message 1. Closing the response releases its connection.
                Log.e("----", response.toString());
                response.close();
                mHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Only request code 1 with RESULT_OK and data is handled, and other results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            // Resolves the picked content URI to a file path through the DATA column; only the
            // first row is read. A picture without a path is not added.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor c = _activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumn[0]);
            String imagePath = c.getString(columnIndex);
            c.close();
            if (imagePath != null)
                showImage(imagePath);
        }
    }

    /**
     * 显示图片
     */
    private void showImage(final String imagePath) {
        // A picture already shown is not added again. picCount counts the pictures shown until a
        // submit sets it to the uploads it starts.
        if (fileMap.containsKey(imagePath))
            return;
        picCount++;
        fileMap.put(imagePath, new File(imagePath));
        // The full-size bitmap is decoded on the main thread for the thumbnail.
        Bitmap bm = BitmapFactory.decodeFile(imagePath);
        final View view = View.inflate(_activity, R.layout.item_image_view, null);
        ImageView imageView = view.findViewById(R.id.imageView);
        ImageView ivDelete = view.findViewById(R.id.ivDelete);
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_pic_add.removeView(view);
                picCount--;
                fileMap.remove(imagePath);
                // After a delete drops the count below three, more pictures can be picked again.
                if (picCount < 3) {
                    iv_add_pic.setVisibility(View.VISIBLE);
                }
            }
        });
        imageView.setImageBitmap(bm);
        ll_pic_add.addView(view);
        // The third picture hides the add button. Deleting one brings the count to 2 and shows it
        // again.
        if (picCount >= 3) {
            iv_add_pic.setVisibility(View.GONE);
        }
    }

    /**
     * 获取版本号String
     */
    private String getAppVersionName() {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = _activity.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(_activity.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "" when the lookup fails or the name is null or empty.
        if (null == versionName || versionName.length() <= 0) {
            return "";
        }
        return versionName;
    }

    /**
     * 获取版本号int
     */
    private int getLocalVersion() {
        int localVersion = 0;
        try {
            PackageInfo packageInfo = _activity.getApplicationContext().getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
            // Returns the integer versionCode, or 0 if the package is not found.
            localVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /**
     * 获取系统语言
     */
    public static String getSystemLanguage() {
        // The default locale's language code, such as "en" or "zh".
        return Locale.getDefault().getLanguage();
    }

    /**
     * 软键盘是否显示
     */
    public static boolean isSoftShowing(Activity mActivity) {
        //获取当屏幕内容的高度    
        int screenHeight = mActivity.getWindow().getDecorView().getHeight();
        //获取View可见区域的bottom    
        Rect rect = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Treats the keyboard as shown when more than a third of the decor height is hidden. For
        // example, with a height of 1920 and a visible bottom of 1100, 820 is greater than 640, so
        // it returns true.
        return screenHeight - rect.bottom > screenHeight / 3;
    }

}
