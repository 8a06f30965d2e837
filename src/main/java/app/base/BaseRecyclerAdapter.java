/*
 * Holds a list of items for a RecyclerView and hands view creation and binding to subclasses
 * through onCreateItem and onBindItem. The list is shared by reference: addData may adopt the
 * caller's list or append into the held one, and each change is followed by a full
 * notifyDataSetChanged. A click listener is stored for subclasses to use; the base class itself
 * does not invoke it.
 */
package app.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 列表适配器基类,封装了数据的添加、清空与条目点击监听
 */
@SuppressLint("NotifyDataSetChanged")
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>{
    protected List<T> data;
    protected Context context;
    protected OnItemClickListener listener;

    public BaseRecyclerAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }
    /**
     * When nothing is held yet, the passed list itself becomes the backing list, so later
     * additions go into the caller's list; a null argument does nothing and skips the refresh.
     */
    public void addData(List<T> data){
        if (data!=null) {
            if (this.data == null){
                this.data = data;
            }else{
                this.data.addAll(data);
            }
            notifyDataSetChanged();
        }
    }
    public void clearData(){
        if (data!=null){
            data.clear();
        notifyDataSetChanged();}
    }

    /*
    * 根据position获取对象
    * */
    public T getItem(int position){
        // Returns null instead of throwing for a null or empty list or an out-of-range index, e.g.
        // position 3 on a 3-item list.
        if (data == null||data.size()<=0||position<0||position>=data.size())return null;
        return data.get(position);
    }
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    public List<T> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return data == null ? 0 : data.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindItem(holder, position);

    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItem(parent, viewType);
    }

    protected abstract  VH onCreateItem(ViewGroup parent, int viewType) ;

    protected abstract void onBindItem(VH holder, int position);

}
