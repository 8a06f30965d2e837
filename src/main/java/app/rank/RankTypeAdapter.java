/*
 * Keeps a single-selection list of ranking types. selectedPos and each item's own selected flag
 * are updated together, so only one row draws as selected. selectPosition and a tap on a row run
 * the same selection steps. The listener gets onTypeSelected when the choice changes and
 * onTypeReselected when the chosen row is picked again. The clickable flag blocks taps only, not
 * selectPosition.
 */
package app.rank;

import app.base.BaseRecyclerAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.CommonInfo;

import java.util.List;

@SuppressLint( "NotifyDataSetChanged" )
public class RankTypeAdapter extends BaseRecyclerAdapter< CommonInfo, RankTypeAdapter.TypeViewHolder > {
	/**
	 * -1 means nothing has been selected yet.
	 */
	private int selectedPos = -1;
	private boolean clickable = true;
	private TypeSelectListener selectListener;

	public RankTypeAdapter(Context context, List< CommonInfo > data) {
		super(context, data);
	}

	public CommonInfo getSelected() {
		return getItem(selectedPos);
	}

	@Override
	protected void onBindItem(TypeViewHolder holder, int pos) {
		// 当前位置数据
		CommonInfo type = data.get(pos);
		// 类型名称
		holder.nameView.setText(type.getName());
		// 是否选中状态
		holder.nameView.setSelected(type.isSelected());
	}

	@Override
	protected TypeViewHolder onCreateItem(ViewGroup parent, int type) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_rank_type, parent, false);
		return new TypeViewHolder(view);
    }

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public void setOnTypeSelectedListener(TypeSelectListener listener) {
		this.selectListener = listener;
	}

	public void selectPosition(int position) {
		if (data == null || data.size() <= 0) {
			return;
		}
		// Out-of-range positions are ignored; with four years, position 4 returns without change.
		if (position < 0 || position > data.size() - 1) {
			return;
		}

		// 如果当前点击的item和之前的数据不一样
		if (position != selectedPos) {
			if (selectedPos != -1) {
				data.get(selectedPos).setSelected(false);
			}
			data.get(position).setSelected(true);
			selectedPos = position;
			// The whole list is redrawn because two rows change at once: the old selection clears
			// and the new one sets.
			notifyDataSetChanged();
			if (selectListener != null) {
				selectListener.onTypeSelected(selectedPos);
			}
		} else {
			if (selectListener != null) {
				selectListener.onTypeReselected(selectedPos);
			}
		}
	}

	public interface TypeSelectListener {
		void onTypeSelected(int position);
		void onTypeReselected(int position);
	}

	class TypeViewHolder extends RecyclerView.ViewHolder {
		// 类型名称
		private final TextView nameView;

		TypeViewHolder(View view) {
			super(view);
			nameView = view.findViewById(R.id.tv_name);
			view.setOnClickListener(this::onItemClick);
		}

		private void onItemClick(View view) {
			// Taps are ignored while RankListFragment has a request running.
			if (!clickable) {
				return;
			}
			int position = getAdapterPosition();
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			// 如果当前点击的item和之前的数据不一样
			if (position != selectedPos) {
				if (selectedPos != -1) {
					data.get(selectedPos).setSelected(false);
				}
				data.get(position).setSelected(true);
				selectedPos = position;
				notifyDataSetChanged();
				if (selectListener != null) {
					selectListener.onTypeSelected(selectedPos);
				}
			} else {
				if (selectListener != null) {
					selectListener.onTypeReselected(selectedPos);
				}
			}
		}
	}

}
