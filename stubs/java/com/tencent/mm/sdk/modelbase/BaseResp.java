// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (errCode 0 = granted).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
