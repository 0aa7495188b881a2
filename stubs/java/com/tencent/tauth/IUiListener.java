// Stand-in for the QQ SDK's com.tencent.tauth.IUiListener (no QQ SDK is served).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object o);

    void onError(UiError e);

    void onCancel();
}
