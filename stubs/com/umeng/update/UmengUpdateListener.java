// Stand-in for the Umeng update-check SDK: the listener that UmengUpdateAgent reports a check to.
package com.umeng.update;

public interface UmengUpdateListener {
    /** updateStatus: 0 a newer version (updateInfo describes it), 1 none, 2 skipped off Wi-Fi. */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
