package com.talrobex.privacy.recommend.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseFragment;
import com.talrobex.privacy.recommend.RecommendManager;
import com.talrobex.privacy.recommend.RecommendPrefs;
import com.talrobex.privacy.recommend.RecommendScene;
import com.talrobex.privacy.util.GlideImageLoader;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.function.FunctionRegistry;

import androidx.annotation.Nullable;

/**
 * Full-page form of the recommendation; it closes itself only through the "pop_fragment" registry
 * call.
 */
public class RecommendFragment extends BaseFragment implements View.OnClickListener {
    public final static String TAG = "RecommendFragment";

    private TextView title;
    private TextView confirm;
    private ImageView image;
    private ImageView mBackground;
    private TextView desc;
    private String mRecommendType;

    @Override
    protected int getLayoutResource() {
        return R.layout.recommend_fragment_layout;
    }

    @Override
    protected void initView() {
        title = (TextView) getRootView().findViewById(R.id.title);
        ImageView close = (ImageView) getRootView().findViewById(R.id.close);
        image = (ImageView) getRootView().findViewById(R.id.recommend_image);
        mBackground = (ImageView) getRootView().findViewById(R.id.bg_recommend);
        desc = (TextView) getRootView().findViewById(R.id.desc);
        confirm = (TextView) getRootView().findViewById(R.id.confirm);

        confirm.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must be present; an empty type pops the page without recording anything.
        mRecommendType = getArguments().getString("recommend_type");
        if (TextUtils.isEmpty(mRecommendType)) {
            FunctionRegistry.getInstance().call("pop_fragment");
            return;
        }

        //保存最后一次展示的弹窗
        RecommendPrefs.setLastShowScene(mRecommendType);

        // Showing the page clears the closed flag for this type; only the close button sets it
        // back to true.
        RecommendPrefs.setGuideClosed(mRecommendType, false);

        //场景
        RecommendScene scene = RecommendManager.getScene(mRecommendType);
        // With an unknown scene the page stays up with layout defaults, no texts set and no show
        // event.
        if (scene != null) {

            //场景文案
            RecommendScene.SceneContent sc = scene.getContent(getContext(), RecommendManager.DisplayPosition.PAGE);

            title.setText(sc.title);
            desc.setText(sc.description);
            confirm.setText(sc.buttonText);
            image.setImageResource(scene.getIcon());
            GlideImageLoader.loadImageRes(mBackground, scene.getBackground(), false);

            StatisticsReporter.getInstance().sendStatisticWithExtra("recommend", "recommend_insert_show",
                    sc.sceneKey, false);
        }
    }

    @Override
    public void onClick(View v) {
        // Confirm does nothing for an unknown scene, and the page then stays open.
        if (v.getId() == R.id.confirm) {
            RecommendScene scene = RecommendManager.getScene(mRecommendType);
            if (scene != null) {
                scene.launch(getContext());
                FunctionRegistry.getInstance().call("pop_fragment");

                // Read after the pop call, so the application context is used instead of
                // getContext().
                RecommendScene.SceneContent sc = scene.getContent(AppContext.get(), RecommendManager.DisplayPosition.PAGE);
                StatisticsReporter.getInstance().sendStatisticWithExtra("recommend", "recommend_insert_open",
                        sc.sceneKey, false);
            }
        } else if (v.getId() == R.id.close) {
            // Close marks the guide closed and pops even for an unknown scene; the close event is
            // sent only when the scene exists.
            RecommendPrefs.setGuideClosed(mRecommendType, true);

            //场景
            RecommendScene scene = RecommendManager.getScene(mRecommendType);
            if (scene != null) {
                RecommendScene.SceneContent sc = scene.getContent(AppContext.get(), RecommendManager.DisplayPosition.PAGE);
                StatisticsReporter.getInstance().sendStatisticWithExtra("recommend", "recommend_insert_close",
                        sc.sceneKey, false);
            }
            FunctionRegistry.getInstance().call("pop_fragment");
        }
    }
}
