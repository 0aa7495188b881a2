// Stand-in for the QQ SDK's com.tencent.tauth.UiError (only the type is used).
package com.tencent.tauth;

public class UiError {
}
