package app.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cn.pelvibex.ximo.R;

/**
 * Builds, without showing, an AlertDialog holding the load_ing layout on a transparent window
 * background, so only the layout's own drawing is visible; callers show and dismiss it.
 */
public class LoadingDialogUtil {

    public static AlertDialog createLoadingDialog(Context context){
        View rootView = View.inflate(context, R.layout.load_ing, null);

        AlertDialog mLoadingDialog = new AlertDialog.Builder(context).setView(rootView).create();
        Window window = mLoadingDialog.getWindow();
        // With no window, the default dialog background is kept.
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
        return mLoadingDialog;
    }
}
