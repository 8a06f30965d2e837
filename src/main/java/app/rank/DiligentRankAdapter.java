/*
 * Builds each row of a ranking list from a UserInfo: the row's place label, an avatar loaded from
 * the app's base URL, an age, a count and a follower line. The count shown depends on rankType,
 * which must be set through setRankType before rows bind. The first three places get their own
 * badge and text color. A tap on a row passes its current adapter position to the listener held by
 * the base adapter.
 */
package app.rank;

import app.base.BaseRecyclerAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import app.http.HttpClient;
import config.AppConfig;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.util.TimeUtil;

import java.util.List;

public class DiligentRankAdapter extends BaseRecyclerAdapter< UserInfo, DiligentRankAdapter.RankViewHolder > {
	private String rankType;

	/**
	 * Data may be null here; RankListFragment passes null and fills the list later.
	 */
	public DiligentRankAdapter(Context context, List< UserInfo > data) {
		super(context, data);
	}

	@Override
	protected void onBindItem(RankViewHolder holder, int pos) {
		// 当前位置数据
		UserInfo info = data.get(pos);
		// 排名
		String rank = pos < 99 ? String.valueOf(pos + 1) : "99+";
		// Positions 0 to 98 show 1 to 99, and from position 99 on every row shows "99+" (position
		// 98 gives "99", position 99 gives "99+").
		holder.placeView.setText(rank);
		// 头像
		String pic = AppConfig.BASE_URL + info.getPic();
		// The image path is appended to AppConfig.BASE_URL as is, so getPic is expected to give a
		// path relative to that base.
		HttpClient.getInstance().loadImage(pic, R.mipmap.default_header, holder.avatarView);
		// 昵称
		holder.nameView.setText(info.getName());
		// 年龄
		String age;
		String birth = info.getBirth_date();
		// A birth date, when present, wins over the stored age. With neither present the row shows
		// "0岁".
		if (!TextUtils.isEmpty(birth)) {
			age = TimeUtil.formatAge(birth) + "岁";
		} else {
			String userAge = info.getAge();
			age = TextUtils.isEmpty(userAge) ? "0岁" : userAge
				+ "岁";
		}
		holder.ageView.setText(age);
		// 打卡次数（月度，或者年度与总榜）
		int counts;
		// Only "rank_total_month" shows total_month. Any other value, the yearly and the all-time
		// key included, shows poetry_num, as RankListFragment treats every other key as yearly.
		if (!TextUtils.equals(rankType, "rank_total_month")) {
			counts = info.getPoetry_num();
		} else {
			counts = info.getTotal_month();
		}
		// The count is an int, so a field the server leaves out shows as 0.
		holder.countView.setText(String.valueOf(counts));
		// 关注人数
		String follows = "有" + info.getFollows() + "人关注Ta";
		holder.attentionView.setText(follows);

		// 奖牌标识
		int rankNumber = pos + 1;
		// Every branch sets the badge and all three text colors, because rows are reused while
		// scrolling. Without the else branch, a view that once showed first place would keep the
		// gold styling at a later position.
		if (rankNumber == 1) {
			holder.placeView.setBackgroundResource(R.mipmap.an_numberone_ph);
			holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.rank_first));
			holder.ageView.setTextColor(ContextCompat.getColor(context, R.color.rank_first));
			holder.countView.setTextColor(ContextCompat.getColor(context, R.color.rank_first));
		} else if (rankNumber == 2) {
			holder.placeView.setBackgroundResource(R.mipmap.an_numbertwo_ph);
			holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.rank_second));
			holder.ageView.setTextColor(ContextCompat.getColor(context, R.color.rank_second));
			holder.countView.setTextColor(ContextCompat.getColor(context, R.color.rank_second));
		} else if (rankNumber == 3) {
			holder.placeView.setBackgroundResource(R.mipmap.an_numberthree_ph);
			holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.rank_third));
			holder.ageView.setTextColor(ContextCompat.getColor(context, R.color.rank_third));
			holder.countView.setTextColor(ContextCompat.getColor(context, R.color.rank_third));
		} else {
			holder.placeView.setBackgroundResource(R.mipmap.an_number_ph);
			holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.rank_other));
			holder.ageView.setTextColor(ContextCompat.getColor(context, R.color.rank_other));
			holder.countView.setTextColor(ContextCompat.getColor(context, R.color.rank_other));
		}
	}

	@Override
	protected RankViewHolder onCreateItem(ViewGroup parent, int type) {
		// The row is inflated with the parent for layout params but not attached, as RecyclerView
		// attaches it itself.
		View view = LayoutInflater.from(context).inflate(R.layout.item_rank_list, parent, false);
		return new RankViewHolder(view);
    }

	public void setRankType(String rankType) {
		this.rankType = rankType;
	}

	class RankViewHolder extends RecyclerView.ViewHolder {
		// 用户头像
		private final ImageView avatarView;
		// 用户排名
		private final TextView placeView;
		// 用户昵称
		private final TextView nameView;
		// 用户年龄
		private final TextView ageView;
		// 打卡次数
		private final TextView countView;
		// 关注人数
		private final TextView attentionView;

		/**
		 * The click listener is set once per holder, not in onBindItem. The position is read only
		 * at click time.
		 */
		RankViewHolder(View view) {
			super(view);
			avatarView = view.findViewById(R.id.iv_diligent_rank_pic);
			placeView = view.findViewById(R.id.tv_diligent_rank_place);
			nameView = view.findViewById(R.id.tv_diligent_rank_name);
			ageView = view.findViewById(R.id.tv_diligent_rank_age);
			countView = view.findViewById(R.id.tv_diligent_rank_count);
			attentionView = view.findViewById(R.id.tv_diligent_attention_count);
			view.setOnClickListener(this::onItemClick);
		}

		private void onItemClick(View view) {
			// getAdapterPosition gives NO_POSITION while the item is being removed or laid out,
			// and such taps are dropped.
			int position = getAdapterPosition();
			if (listener != null && position != RecyclerView.NO_POSITION) {
				listener.onItemClick(position);
			}
		}
	}
	
}
