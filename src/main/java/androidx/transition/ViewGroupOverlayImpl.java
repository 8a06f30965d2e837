package androidx.transition;

import android.view.View;

/**
 * ViewGroup覆盖接口
 */
interface ViewGroupOverlayImpl extends c0_2 {

    /**
     * 为覆盖层添加View
     */
    void addToOverlay(View view);

    /**
     * 从覆盖层删除View
     */
    void removeFromOverlay(View view);

}
