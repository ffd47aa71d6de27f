package com.talrobex.privacy.ui.activity.browser.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.hidefile.BookMarkInfo;
import com.talrobex.privacy.ui.activity.CommonFragmentActivity;
import com.talrobex.privacy.ui.activity.MainActivity;
import com.talrobex.privacy.ui.activity.browser.fragment.BrowserOperationFragment;
import com.talrobex.privacy.ui.activity.browser.fragment.BrowserOperationFragmentTest;
import com.talrobex.privacy.util.album.AlbumHelper;
import com.talrobex.privacy.view.BrowserBookMarksView;
import com.talrobex.privacy.work.function.FunctionRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The star of the browser's bottom bar saves the page as a bookmark; the bookmark list opened
 * from the bar shows it, and its row's menu edits and deletes it.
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

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The list's bookmark row, or null. */
    private static BrowserBookMarksView row(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof BrowserBookMarksView) {
                return (BrowserBookMarksView) list.getChildAt(i);
            }
        }
        return null;
    }

    private static String title(RecyclerView list) {
        return ((TextView) row(list).findViewById(R.id.textViewTitle)).getText().toString();
    }

    @Test
    public void bookmarkIsAddedEditedAndDeleted() throws Exception {
        MainActivity main = BrowserOperationFragmentTest.openMain();
        String url = "http://127.0.0.1:9/page.html";
        FunctionRegistry.getInstance().call("replace_browser_operation_fragment", url);
        shadowOf(Looper.getMainLooper()).idle();
        BrowserOperationFragment fragment = (BrowserOperationFragment) main.getSupportFragmentManager().findFragmentByTag("Browser");

        fragment.requireView().findViewById(R.id.imageCollect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, bookmarks().size());
        assertEquals(url, bookmarks().get(0).getUrl());

        // the bar's bookmark button opens the list
        fragment.requireView().findViewById(R.id.bookmark).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        CommonFragmentActivity marks = Robolectric.buildActivity(CommonFragmentActivity.class, open).setup().get();
        RecyclerView list = marks.findViewById(R.id.recyclerView);
        // the row looks its page up once (nothing answers on port 9)
        waitFor(() -> row(list) != null && bookmarks().get(0).getIconUrl() != null);
        assertEquals(url, ((TextView) row(list).findViewById(R.id.textViewDesc)).getText().toString());

        row(list).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textEdit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editTextViewName)).setText("My page");
        ((EditText) edit.findViewById(R.id.editTextViewUrl)).setText(" http://127.0.0.1:9/other.html ");
        edit.findViewById(R.id.textConfirm).performClick();
        waitFor(() -> title(list).equals("My page"));
        assertEquals(1, bookmarks().size());
        assertEquals("My page", bookmarks().get(0).getName());
        assertEquals("http://127.0.0.1:9/other.html", bookmarks().get(0).getUrl());

        row(list).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textConfirm).performClick();
        assertTrue(bookmarks().isEmpty());
        waitFor(() -> row(list) == null);
    }

    @Test
    public void starOnAPageKeepsAnotherPagesBookmark() {
        MainActivity main = BrowserOperationFragmentTest.openMain();
        String other = "http://127.0.0.1:9/pageA1.html";
        AlbumHelper.getInstance().insertBookmark(new BookMarkInfo(null, other, null, other, System.currentTimeMillis()));
        String url = "http://127.0.0.1:9/page_1.html";
        FunctionRegistry.getInstance().call("replace_browser_operation_fragment", url);
        shadowOf(Looper.getMainLooper()).idle();
        BrowserOperationFragment fragment = (BrowserOperationFragment) main.getSupportFragmentManager().findFragmentByTag("Browser");

        fragment.requireView().findViewById(R.id.imageCollect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, bookmarks().size());
    }
}
