/*
 * A lazily created single instance, registered as an ad platform with ZYAGAdPlatform, that shows
 * the user-terms dialog. onRegisted keeps the activity, prepares SharedInfoService and shows a
 * non-cancelable ProtocolDialog whose layout and title are looked up by resource name. The
 * instance listens to that dialog: the ok callback dismisses it, and the close callback finishes
 * the host activity and drops both references.
 */
package yinsi;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.telnodex.zyadaggregate.ZYAGAdPlatform;

import java.util.ArrayList;

import yinsi.protocol.ICloseDlgListener;
import yinsi.protocol.ProtocolDialog;
import yinsi.protocol.SharedInfoService;

//用户条款协议弹窗
public class ZYAGPlatformTiaokuan extends ZYAGAdPlatform implements ProtocolDialog.ProtocalDialogCallback, ICloseDlgListener {

    private static ZYAGPlatformTiaokuan _instance;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static ZYAGPlatformTiaokuan instance(){
        if (_instance == null){
            _instance = new ZYAGPlatformTiaokuan();
        }
        return _instance;
    }

    private ZYAGPlatformTiaokuan(){}

    public String sdkVersion() {
        return " ";
    }

    public int typeId() {
        return 206;
    }

    public String analyticsName() {
        return "Huawei";
    }

    public String typeEnumName() {
        return "ZYAGAdPlatformTypeHuawei";
    }

    public ArrayList<Class> getAdapterClasses() {

        // A new, empty list is returned on each call, so no adapter classes are reported.
        ArrayList<Class> classes = new ArrayList();


        return classes;
    }


    public static boolean isInitSdk = false;
    public void initSdk(Context context) {
        if (!isInitSdk) {
        }
    }


    private ProtocolDialog dialog;
    private Activity mActivity;
    @Override
    public void onRegisted(Activity activity) {
        // The base registration runs first. SharedInfoService is then initialized with the
        // activity before the dialog is built.
        super.onRegisted(activity);
        mActivity=activity;
        SharedInfoService.getInstance(mActivity);
        showProtocol(mActivity);
    }

    /**
     * 展示协议
     * @param context
     */
    private void showProtocol(Context context) {
        LayoutInflater inflate = LayoutInflater.from(context);
        // getIdentifier resolves resources by name at runtime and returns 0 when the name is
        // absent, in which case inflate or getString throws Resources.NotFoundException.
        View view = inflate.inflate(context.getResources().getIdentifier("protocol_dialog_content", "layout", context.getPackageName()), null);
        dialog = new ProtocolDialog(context, context.getString(context.getResources().getIdentifier("protocol_title", "string", context
                .getPackageName())), view);
        dialog.setCallback(this);
        dialog.setICloseDlgListener(this);
        // With cancelable false, the back key cannot dismiss the dialog, so it closes only through
        // its own callbacks.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onCloseDlg() {
        // Closing the dialog finishes the host activity, which is then no longer kept.
        if (mActivity!=null)
            mActivity.finish();
        // Clearing both references stops the long-lived instance from holding a finished activity.
        // A later onRegisted sets them again.
        mActivity = null;
        dialog = null;

    }

    @Override
    public void okCallback(boolean showAd) {
        // The null check covers a dialog already cleared by onCloseDlg.
        if (dialog!=null)
            dialog.dismiss();
    }

    @Override
    public void cancelCallback() {
        if (mActivity!=null)
            dialog.dismiss();

    }
}
