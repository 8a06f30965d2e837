/*
 * Switches a fragment's layout between four sibling panels (loading, content, error, empty) by
 * hiding all of them and showing the one matching a numeric status. findStatusViews must run after
 * rootView exists and before showLoadStatus, which dereferences the four panel fields directly.
 * The last requested status is kept in loadStatus, and a dialog can be stored for subclasses
 * through setLoadingDialog.
 */
package app.base;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import cn.pelvibex.ximo.R;

/**
 * 实现了加载中、加载成功、加载失败、数据为空四种加载状态的显示切换
 */

public abstract class LoadStatusFragment extends BaseTitleFragment {




    protected View loadingView;
    protected View successView;
    protected View errorView;
    protected View emptyView;

    /**
     * 0 means no status has been shown yet; showLoadStatus overwrites it with whatever code it
     * receives.
     */
    protected int loadStatus=0;

    protected Button reloadButton;

    protected AlertDialog loadingDialog;


    protected void findStatusViews() {
        if (rootView==null) return;
        loadingView = rootView.findViewById(R.id.load_ing);
        successView = rootView.findViewById(R.id.load_success);
        errorView = rootView.findViewById(R.id.load_error);
        reloadButton = rootView.findViewById(R.id.btn_reloading);
        emptyView = rootView.findViewById(R.id.load_empty);
    }

    /**
     * 1加载中,2加载成功,3加载失败,4数据为空
     */
    protected void showLoadStatus(int loadStatus) {
        loadingView.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // A value outside 1 to 4 leaves all four panels hidden but is still recorded below.
        switch (loadStatus) {
            case 1:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 2:
                successView.setVisibility(View.VISIBLE);
                break;
            case 3:
                errorView.setVisibility(View.VISIBLE);
                break;
            case 4:
                emptyView.setVisibility(View.VISIBLE);
                break;
        }
        this.loadStatus = loadStatus;
    }


    public void setLoadingDialog(AlertDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

}
