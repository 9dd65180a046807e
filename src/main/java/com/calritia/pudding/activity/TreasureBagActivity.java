/*
 * Screen of entries: a back button, an activity poster that opens PosterActivity with a slide
 * animation, a scratch card that only shows a toast, and a small bag that opens
 * SmallManageActivity. BaseActivity supplies the layout through getContentId. ButterKnife binds
 * the views and both click handlers in onCreate.
 */
package com.calritia.pudding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calritia.pudding.R;
import com.calritia.pudding.base.BaseActivity;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.ToasUtils;

public class TreasureBagActivity extends BaseActivity {
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.iv_activityPoster)
    ImageView ivActivityPoster;
    @BindView(R.id.iv_scratchCard)
    ImageView ivScratchCard;
    @BindView(R.id.iv_bag_small)
    ImageView ivBagSmall;

    @Override
    protected int getContentId() {
        // Layout that BaseActivity inflates for this screen.
        return R.layout.activity_treasure_bag;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

    }

    /**
     * Handles three ids in one method; iv_bag_small has its own handler with no arguments below.
     */
    @OnClick({R.id.rl_back, R.id.iv_activityPoster, R.id.iv_scratchCard})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_activityPoster:
                startActivity(new Intent(TreasureBagActivity.this, PosterActivity.class));
                // Applies the slide animation to the PosterActivity transition that has just
                // started.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.iv_scratchCard:
                ToasUtils.toastShort(TreasureBagActivity.this, "此功能正在开发中，尽情期待！");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding after super.onCreate lets ButterKnife find views in the layout that is already
        // set.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.iv_bag_small)
    public void onClick() {
        ActivityJump.toActivity(this, SmallManageActivity.class);
    }
}
