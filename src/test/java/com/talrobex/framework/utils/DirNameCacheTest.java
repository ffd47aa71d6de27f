package com.talrobex.framework.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The folder saved for an action is what the video dialog reads back under the action's key. */
@RunWith(RobolectricTestRunner.class)
public class DirNameCacheTest {

    @Test
    public void savedFolderIsReadUnderTheActionKey() {
        AppContext.init(RuntimeEnvironment.getApplication());
        assertEquals("Default", DirNameCache.getString("action_video", "Default"));
        DirNameCache.save("action_video", "Trips");
        assertEquals("Trips", DirNameCache.getString("action_video", "Default"));
        assertEquals("Trips", DirNameCache.getDirName("action_video", "Default"));
        DirNameCache.saveDirName("action_video", "Work");
        assertEquals("Work", DirNameCache.getSavedDirName("action_video"));
    }
}
