package com.talrobex.privacy.ui.adapter.main;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.R;
import com.talrobex.privacy.work.model.AdvanceItem;
import com.talrobex.privacy.work.model.OrderedItemModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The main screen's rows show what MainPresenter puts into its items.
 */
@RunWith(RobolectricTestRunner.class)
public class MainAdaptersTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
    }

    private static RecyclerView.ViewHolder bind(RecyclerView.Adapter adapter, Application app) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        return holder;
    }

    @Test
    public void advanceRowShowsDescriptionAndOnOffLabelInItsColour() {
        // as MainPresenter.refreshState sets the private-message row
        AdvanceItem item = new AdvanceItem();
        item.title = "Private message";
        item.description = "Hide notifications";
        item.iconPath = app.getString(R.string.on);
        item.sourceType = R.color.color_64BCFF;
        item.type = 2;
        View row = bind(new MainAdvanceAdapter(app, new ArrayList<>(Collections.singletonList(item))), app).itemView;

        assertEquals("Hide notifications", ((TextView) row.findViewById(R.id.tv_detail)).getText().toString());
        TextView right = row.findViewById(R.id.tv_right_detail);
        assertEquals(app.getString(R.string.on), right.getText().toString());
        assertEquals(app.getColor(R.color.color_64BCFF), right.getCurrentTextColor());
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_arrow).getVisibility());
    }

    @Test
    public void hideRowShowsTitleAndCountsAndHidesAZeroSecondCount() {
        OrderedItemModel photos = new OrderedItemModel(R.drawable.icon_main_picture, R.string.title_photo, 4);
        photos.count = 12;
        MainPrivacyHideAdapter adapter = new MainPrivacyHideAdapter(app);
        adapter.update(new ArrayList<>(Collections.singletonList(photos)));
        View row = bind(adapter, app).itemView;

        assertEquals(app.getString(R.string.title_photo), ((TextView) row.findViewById(R.id.hide_type_name)).getText().toString());
        assertEquals("12", ((TextView) row.findViewById(R.id.hide_type_count)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.second_count).getVisibility());
    }
}
