// Stand-in for the JPush push client SDK: the callback that answers JPushInterface.setAlias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** code 0 means the alias was set; alias is the one now kept (null when cleared). */
    void gotResult(int code, String alias, Set<String> tags);
}
