/*
 * Groups four final, package-visible collections: viewValues keyed by View, idValues holding views
 * under int keys in a SparseArray, itemIdValues holding views, and nameValues holding views under
 * String keys.
 */
package androidx.transition;

import android.util.SparseArray;
import android.view.View;

/**
 * ViewID-属性映射表
 * 这里会收集用来进行变化动画的View原始属性
 */
class TransitionValuesMaps {
    final p.a_2<View, v_2> viewValues = new p.a_2<>();

    final SparseArray<View> idValues = new SparseArray<>();

    final p.d_2<View> itemIdValues = new p.d_2<>();

    final p.a_2<String, View> nameValues = new p.a_2<>();
}
