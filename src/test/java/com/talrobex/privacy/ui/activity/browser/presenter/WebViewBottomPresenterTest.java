package com.talrobex.privacy.ui.activity.browser.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.talrobex.privacy.R;
import com.talrobex.privacy.hidefile.BookMarkInfo;
import com.talrobex.privacy.ui.activity.MainActivity;
import com.talrobex.privacy.ui.activity.browser.dialog.BookMarksOperationDialog;
import com.talrobex.privacy.ui.activity.browser.fragment.BrowserOperationFragment;
import com.talrobex.privacy.ui.activity.browser.fragment.BrowserOperationFragmentTest;
import com.talrobex.privacy.util.album.AlbumHelper;
import com.talrobex.privacy.work.function.FunctionRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import kotlin.Unit;

/**
 * J25: the star of the browser's bottom bar saves the page as a bookmark; the bookmark's menu
 * edits and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewBottomPresenterTest {

    @After
    public void tearDown() {
        BrowserOperationFragmentTest.closeMain();
    }

    private static List<BookMarkInfo> bookmarks() {
        return AlbumHelper.getInstance().queryBookmarks().list();
    }

    @Test
    public void bookmarkIsAddedEditedAndDeleted() {
        MainActivity main = BrowserOperationFragmentTest.openMain();
        String url = "http://127.0.0.1:9/page.html";
        FunctionRegistry.getInstance().call("replace_browser_operation_fragment", url);
        shadowOf(Looper.getMainLooper()).idle();
        BrowserOperationFragment fragment = (BrowserOperationFragment) main.getSupportFragmentManager().findFragmentByTag("Browser");

        fragment.requireView().findViewById(R.id.imageCollect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, bookmarks().size());
        BookMarkInfo saved = bookmarks().get(0);
        assertEquals(url, saved.getUrl());

        new BookMarksOperationDialog(main, 0, saved, info -> Unit.INSTANCE).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.textEdit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editTextViewName)).setText("My page");
        ((EditText) edit.findViewById(R.id.editTextViewUrl)).setText(" http://127.0.0.1:9/other.html ");
        edit.findViewById(R.id.textConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, bookmarks().size());
        assertEquals("My page", bookmarks().get(0).getName());
        assertEquals("http://127.0.0.1:9/other.html", bookmarks().get(0).getUrl());

        new BookMarksOperationDialog(main, 0, bookmarks().get(0), info -> Unit.INSTANCE).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.textDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bookmarks().isEmpty());
    }
}
