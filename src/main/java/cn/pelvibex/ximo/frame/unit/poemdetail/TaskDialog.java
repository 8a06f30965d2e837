/*
 * Builds a dialog that sits at the bottom of the screen at full width and lists tasks in a
 * vertical RecyclerView. Callers fill it with setTasks and register a TaskSelectListener. A tap on
 * a row closes the dialog and reports the row position, which getTask turns back into the
 * PoemDetailTaskInfo. The close icon only dismisses the dialog.
 */
package cn.pelvibex.ximo.frame.unit.poemdetail;

import app.util.RecyclerViewUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.TaskAdapter;

import androidx.core.content.ContextCompat;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.PoemDetailTaskInfo;

import java.util.List;

public class TaskDialog extends AlertDialog {

    private final TaskAdapter adapter;

    private TaskSelectListener listener;

    protected TaskDialog(@NonNull Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.alert_poem_detail_task, null);

        ImageView closeView = view.findViewById(R.id.iv_close);
        RecyclerView taskList = view.findViewById(R.id.rv_task);

        setView(view);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // The transparent background and zero decor padding let the inflated layout reach the
            // screen edges instead of sitting inside the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent)));
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        RecyclerViewUtil.setVerticalList(context, taskList);
        // Starts with no data, so rows appear only after setTasks is called.
        adapter = new TaskAdapter(context, null);
        taskList.setAdapter(adapter);

        closeView.setOnClickListener(v -> {
            onCloseClick(v);
        });
        adapter.setOnTaskClickListener(pos -> {
            onTaskClick(pos);
        });
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onTaskClick(int pos) {
        // The dialog is dismissed before the callback runs, so a listener that opens another
        // screen or dialog does so with this one already gone. With no listener set, the tap only
        // closes the dialog.
        dismiss();
        if (listener != null) {
            listener.onTaskSelected(pos);
        }
    }

    public PoemDetailTaskInfo getTask(int pos) {
        return adapter.getItem(pos);
    }

    public void setTasks(List<PoemDetailTaskInfo> tasks) {
        adapter.setData(tasks);
    }

    public void setOnTaskSelectListener(TaskSelectListener listener) {
        this.listener = listener;
    }

    public interface TaskSelectListener {
        void onTaskSelected(int pos);
    }

}
