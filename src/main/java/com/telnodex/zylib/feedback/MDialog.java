/*
 * A Dialog subclass built through its nested Builder. The Builder creates the dialog with the
 * Dialog style, inflates the dialog_loading layout into it, and create returns the dialog
 * configured so the back key cancels it but touches outside do not. The button and close listeners
 * are kept in the Builder.
 */
package com.telnodex.zylib.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnodex.zysdk.R;

public class MDialog extends Dialog {
    public MDialog(@NonNull Context context) {
        super(context);
    }

    public MDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Each Builder makes exactly one MDialog in its constructor. create configures and returns
     * that same instance, so calling create twice yields the same dialog.
     */
    public static class Builder {
        private MDialog dialog;
        private View contentView;

        // 确定按钮点击事件
        private View.OnClickListener singleButtonClickListener;

        // 关闭按钮点击事件
        private View.OnClickListener closeListener;

        /**
         * 构造方法
         *
         * @param context 上下文
         */
        public Builder(Context context) {
            // The dialog exists as soon as the Builder is constructed, before any setter or create
            // is called.
            dialog = new MDialog(context, R.style.Dialog);
            // 加载布局文件
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root ignores the layout root's own size attributes. The width
            // and height come from the LayoutParams passed to addContentView below.
            contentView = inflater.inflate(R.layout.dialog_loading, null);
            // 添加布局文件到 Dialog
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * 设置按钮
         */
        public Builder setSingleButtonListener(View.OnClickListener singleButtonClickListener) {
            // Returning this lets the setters chain, for example new
            // Builder(ctx).setCloseListener(l).create().
            this.singleButtonClickListener = singleButtonClickListener;
            return this;
        }

        /**
         * 关闭按钮点击事件
         */
        public Builder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        /**
         * 创建自定义样式的 Dialog (调用此方法生成 dialog)
         */
        public MDialog create() {
            // 设置我们自己定义的布局文件作为弹出框的 Content
            dialog.setContentView(contentView);
            // Cancelable true lets the back key dismiss the dialog.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false /* 不点击区域外关闭 Dialog */);

            return dialog;
        }
    }
}
