// Stand-in for XRefreshView's IFooterCallBack: the states a custom load-more footer shows.
package com.andview.refreshview.callback;

public interface IFooterCallBack {
    void onStateRefreshing();

    void onStateFinish();
}
