// Stand-in for XRefreshView's IHeaderCallBack: the states a custom header shows.
package com.andview.refreshview.callback;

public interface IHeaderCallBack {
    void onStateNormal();

    void onStateReady();

    void onStateRefreshing();

    void onStateFinish();
}
