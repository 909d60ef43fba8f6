/*
 * Builds a protocol dialog with no title bar, entirely in code. The top row holds the title and a
 * close button, the caller's content view sits in the middle, and the bottom row holds refuse and
 * agree buttons. A single click listener tells the three buttons apart by reference. Agree stores
 * the answer through SharedInfoService and then calls okCallback(true). Refuse dismisses the
 * dialog and then calls the close listener. The close button calls cancelCallback. The callback
 * and the listener are set after construction, and each call is skipped while its target is null.
 */
package yinsi.protocol;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 用户协议弹窗:标题、协议内容,“同意”“不同意”和关闭(“×”)三个选择。
 */
public class ProtocolDialog extends Dialog {

    /**
     * 同意或关闭时回调。
     */
    public interface ProtocalDialogCallback {
        void okCallback(boolean showAd);

        void cancelCallback();
    }

    private ProtocalDialogCallback callback;
    private ICloseDlgListener closeDlgListener;

    public ProtocolDialog(Context context, String title, View content) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 12 dp to pixels: density 2.0 gives 24 px, and density 1.5 gives 18 px after the
        // int cast truncates.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout top = new LinearLayout(context);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        // Width 0 with weight 1 makes the title take all the row width that the weight-0 close
        // button leaves.
        top.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        final Button close = addButton(top, "×", 0);
        root.addView(top);
        // Weight 1 in the vertical root gives the content the spare height between the two rows.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout bottom = new LinearLayout(context);
        // Equal weights split the bottom row's spare width evenly, with refuse on the left and
        // agree on the right.
        final Button disagree = addButton(bottom, "不同意", 1);
        final Button agree = addButton(bottom, "同意", 1);
        root.addView(bottom);
        setContentView(root);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are compared by reference, and they are final so this anonymous
                // listener can see them. Any other view falls to the last branch, and the only
                // other view with this listener is the close button.
                if (v == agree) {
                    SharedInfoService.getInstance(getContext()).setAgreeProtocol(true);
                    if (callback != null)
                        callback.okCallback(true);
                } else if (v == disagree) {
                    // 不同意:关掉弹窗,由监听者关闭应用
                    dismiss();
                    if (closeDlgListener != null)
                        closeDlgListener.onCloseDlg();
                } else if (callback != null) {
                    callback.cancelCallback();
                }
            }
        };
        close.setOnClickListener(listener);
        disagree.setOnClickListener(listener);
        agree.setOnClickListener(listener);
    }

    private static Button addButton(LinearLayout row, String text, float weight) {
        Button button = new Button(row.getContext());
        button.setText(text);
        row.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return button;
    }

    public void setCallback(ProtocalDialogCallback callback) {
        this.callback = callback;
    }

    public void setICloseDlgListener(ICloseDlgListener listener) {
        this.closeDlgListener = listener;
    }
}
