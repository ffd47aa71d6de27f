/*
 * Binds one MediaItemModel to a MediaItemView. It sets the titles, adds a duration for type 0
 * (cast to Music) or a file-type icon for type 1 (cast to Document), and mirrors the selection
 * state. A click toggles the view, copies its checked state into the model and reports that single
 * media item to the listener.
 */
package com.talrobex.privacy.work.presenter;

import androidx.annotation.NonNull;

import com.talrobex.privacy.baseadapter.BaseDataPresenter;
import com.talrobex.privacy.model.Document;
import com.talrobex.privacy.model.Media;
import com.talrobex.privacy.model.Music;
import com.talrobex.privacy.ui.activity.importfile.SelectionListener;
import com.talrobex.privacy.util.FileNameHelper;
import com.talrobex.privacy.util.storage.FileIconUtils;
import com.talrobex.privacy.view.MediaItemView;
import com.talrobex.privacy.work.model.MediaItemModel;

import java.util.Arrays;

public class MediaItemViewHolder extends BaseDataPresenter<MediaItemView, MediaItemModel> {
    private SelectionListener selectionListener;

    public MediaItemViewHolder(MediaItemView view, SelectionListener selectionListener) {
        super(view);
        this.selectionListener = selectionListener;
    }

    @Override
    public void bind(@NonNull MediaItemModel item) {
        Media data = item.getMedia();

        view.setMainTitle(data.displayName);
        view.setSecondTitle(FileNameHelper.formatSubtitle(data.path));
        if (data.type == 0) {
            Music music = (Music) data;
            // The duration is divided by 1000 before formatting. For example, 185000 becomes 185.
            view.setDuration(FileNameHelper.formatDuration(music.duration / 1000L));
        } else if (data.type == 1) {
            Document document = (Document)data;
            int intDrawableRes = FileIconUtils.getIconRes(document.extension);
            // Only a positive resource id is applied. Otherwise setBigIcon is not called.
            if (intDrawableRes > 0) {
                view.setBigIcon(intDrawableRes);
            }
        }
        view.setChecked(item.isSelected());
        view.setOnClickListener(v -> {
            view.toggle();
            // The model follows the view's state after the toggle, so the two stay in step.
            item.setSelected(view.isChecked());
            if (selectionListener != null) {
                selectionListener.onSelectedChanged(item.isSelected(), Arrays.asList(data));
            }
        });
    }
}
