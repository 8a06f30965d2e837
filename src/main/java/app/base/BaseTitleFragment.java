package app.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelvibex.ximo.R;

/**
 * Adds title-bar helpers to BaseFragment that find the title text, right icon and right
 * message-count views in rootView by id the first time they are needed and cache them in fields.
 * Each helper does nothing until rootView exists, so calls made before onCreateView has built the
 * root are dropped.
 */
public abstract class BaseTitleFragment extends BaseFragment{

    protected TextView titleView;
    protected TextView rightCountView;

    protected ImageView rightIcon;


    protected ImageView getRightIcon() {
        if (rootView!=null) {
            if (rightIcon == null)
                rightIcon = rootView.findViewById(R.id.iv_right);
        }
        // Null when rootView has not been created yet and no icon was cached.
        return rightIcon;
    }

    protected void setTitleText(String title){
        if(rootView!=null){
            // Requires the layout to contain R.id.tv_title; otherwise findViewById yields null and
            // the next line throws.
            if (titleView==null)
            titleView = rootView.findViewById(R.id.tv_title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    /**
     * 如果小于等于0就不显示，否则显示数量，超过99显示···
     */
    protected void setRightMessageCount(int count){
        if (rootView!=null) {
            if (rightCountView==null) {
                rightCountView = rootView.findViewById(R.id.tv_right_message_count);
            }
            // Example: 5 shows "5", 100 shows the dots, and 0 or a negative count hides the badge
            // entirely.
            if (count>0){
                rightCountView.setVisibility(View.VISIBLE);
                if (count>99)
                    rightCountView.setText("···");
                    else rightCountView.setText(String.valueOf(count));
            }else{
                rightCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 控制是否显示右图标
     */
    protected void setRightIconVisible(boolean visibility) {
        if (rootView!=null) {
            if (rightIcon == null)
                rightIcon = rootView.findViewById(R.id.iv_right);
            if (visibility)
                rightIcon.setVisibility(View.VISIBLE);
            else
                rightIcon.setVisibility(View.GONE);
        }
    }



}
