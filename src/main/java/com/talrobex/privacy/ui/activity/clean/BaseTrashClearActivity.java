/*
 * Base for trash-clear screens that turns checkbox and row events from a three-level tree into
 * TrashCleanPresenter calls: category at level 0, TrashInfo at level 1, child TrashInfo at level
 * 2. When a scan finishes it reads the presenter's category list. A null or empty list jumps
 * straight to the clear result, and any other list goes to setTopView, which later data changes
 * call again. The presenter is destroyed after super.onDestroy.
 */
package com.talrobex.privacy.ui.activity.clean;

import android.os.Bundle;
import android.view.View;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.ui.adapter.clean.TrashClearAdapter;
import com.talrobex.privacy.ui.widget.list.TreeViewWrapper;
import com.talrobex.privacy.work.clean.result.TrashScanContract;
import com.talrobex.privacy.work.listener.PermissionRequester;
import com.talrobex.privacy.work.presenter.clean.TrashCleanPresenter;
import com.qihoo.cleandroid.sdk.i.trashclear.TrashCategory;
import com.qihoo.cleandroid.sdk.i.trashclear.TrashInfo;

import java.util.List;

public abstract class BaseTrashClearActivity extends BaseActivity<TrashCleanPresenter> implements
        TrashClearAdapter.OnCheckBoxSelectedListener, TrashScanContract.TrashScanView, PermissionRequester {

    protected static String TAG = "BaseTrashClearActivity";

    public static final String FROM_PROCESS_RESULT = "from_process_result";
    public static final String FROM_JUNK_RESULT = "from_junk_result";


    public String mFrom;

    protected long mClearableLength;

    @Override
    public void initView() {
    }

    @Override
    public void setListTreeView(List<TrashCategory> showList) {


    }

    @Override
    public void onCheckBoxSelected(TreeViewWrapper.TreeNode node, boolean isSeleted, int level) {

        // The level decides how the node's value and its ancestors' values are cast, and a value
        // of another type throws ClassCastException. isSeleted is only logged and passed down; the
        // presenter call depends on the level alone.
        if (level == 0) {
            TrashCategory category = (TrashCategory) node.getValue();
            presenter.onCheckedChanged(category);
            Logger.debug(TAG, "checkbox selected: isSeleted: " + isSeleted + " desc: " + category
                    .desc);
        } else if (level == 1) {
            TrashCategory category = (TrashCategory) node.getParent().getValue();
            TrashInfo info = (TrashInfo) node.getValue();
            // Children go through the level-2 branch first, so each one gets selectItemInCategory
            // with this node as its parent. Only then does deselectItemInCategory run for this
            // node, with a null parent. Example: a level-1 node with 3 children gives 3
            // selectItemInCategory calls, then 1 deselectItemInCategory.
            for (int index = 0; index < node.getChildCount(); index++) {
                TreeViewWrapper.TreeNode childNode= node.getChild(index);
                onCheckBoxSelected(childNode,isSeleted,2);
            }
            presenter.deselectItemInCategory(info, category,null);
            Logger.debug(TAG, "checkbox selected: isSeleted: " + isSeleted + " desc: " + info
                    .desc);

        } else if (level == 2) {
            // The category comes from the grandparent and the owning TrashInfo from the parent,
            // and both are passed along with the child.
            TrashCategory category = (TrashCategory) node.getParent().getParent().getValue();
            TrashInfo parentTrashInfo= (TrashInfo) node.getParent().getValue();
            TrashInfo info = (TrashInfo) node.getValue();
            presenter.selectItemInCategory(info, category,parentTrashInfo);
            Logger.debug(TAG, "checkbox selected: isSeleted: " + isSeleted + " desc: " + info
                    .desc);
        }
    }

    @Override
    public void showScannedView(boolean showResult) {
        Logger.debug(TAG, "showScannedView");
        List<TrashCategory> categoryList = presenter.getCategoryList();
        // Null and empty lists are treated alike and go straight to the clear result. showResult
        // is not read.
        if (categoryList == null || categoryList.size() == 0) {
            directShowClearResult();
        } else {
            setTopView(categoryList);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Unlike showScannedView, this has no null or empty check, so the list goes to setTopView
        // as it is.
        List<TrashCategory> categoryList = presenter.getCategoryList();
        setTopView(categoryList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is torn down after the base activity's own onDestroy.
        presenter.destroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    public void onTreeElementClick(View view, TreeViewWrapper.TreeNode node, int index) {
        // Group rows are ignored, because only a leaf row maps to a single TrashInfo for
        // deselectItem.
        if (node.isGroup()) {
            return;
        }
        // Any failure, including a ClassCastException when a leaf's value is not a TrashInfo, is
        // swallowed, so the click has no effect.
        try {
            TrashInfo info = (TrashInfo) node.getValue();
            presenter.deselectItem(info);
            Logger.debug(TAG, "onTreeElementClick, desc: " + info.desc);
        } catch (Throwable e) {
            // nodes that cannot be handled are ignored
        }

    }

}
