/*
 * One callback, which ProtocolDialog invokes after dismissing itself on refusal.
 */
package yinsi.protocol;

/**
 * 用户点“不同意”时关闭应用。
 */
public interface ICloseDlgListener {
    void onCloseDlg();
}
