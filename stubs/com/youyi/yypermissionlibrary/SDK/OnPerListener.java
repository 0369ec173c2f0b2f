// Stand-in for the YYPerUtils listener.
package com.youyi.yypermissionlibrary.SDK;

public interface OnPerListener {
    void result(boolean isPerOk, String message);
}
