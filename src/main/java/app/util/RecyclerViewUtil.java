package app.util;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Chooses and attaches a RecyclerView layout manager: every public method funnels into
 * setLayoutManager, where spancount 0 selects a LinearLayoutManager and any other value a
 * GridLayoutManager with that many spans, oriented by isHorizontal.
 */
public class RecyclerViewUtil {

    /**
     * 给RecyclerView设置垂直的线性布局
     */
    public static void setVerticalList(Context context, RecyclerView rcv) {
        setLayoutManager(context, rcv, 0, false);
    }

    /**
     * spancount为0时使用垂直线性布局，否则为网格布局的列数
     */
    public static void setGridLayout(Context context, RecyclerView rcv, int spancount) {
        setLayoutManager(context, rcv, spancount, false);
    }

    /**
     * spancount为0时使用线性布局，否则使用网格布局；isHorizontal控制方向
     */
    public static void setLayoutManager(Context context, RecyclerView rcv, int spancount, boolean isHorizontal) {
        if (spancount == 0) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            if (isHorizontal)
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            else linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rcv.setLayoutManager(linearLayoutManager);
        } else {

            // GridLayoutManager extends LinearLayoutManager, so one variable type holds it; a
            // negative span count makes GridLayoutManager throw IllegalArgumentException. Example:
            // spancount 3 with isHorizontal true gives three rows that scroll sideways.
            LinearLayoutManager linearLayoutManager = new GridLayoutManager(context, spancount);
            if (isHorizontal)
                linearLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
            else linearLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            rcv.setLayoutManager(linearLayoutManager);
        }

    }

    /**
     * Linear list only; the orientation follows isHorizontal.
     */
    public static void setList(Context context, RecyclerView rcv,boolean isHorizontal ){
        setLayoutManager(context,rcv,0,isHorizontal);
    }
}
