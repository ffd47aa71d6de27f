package com.talrobex.privacy.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrobex.privacy.bean.CloudFolderConfig;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class CloudBackupCategoryGroupTest {

    private static FileDirtModel folder(String name) {
        FileDirtModel model = new FileDirtModel();
        model.folderName = name;
        return model;
    }

    @Test
    public void folderSwitchesKeepTheSavedConfigInStep() {
        CloudBackupCategoryGroup group = new CloudBackupCategoryGroup("action_photo", "Photos",
                Arrays.asList(folder("Camera"), folder("Trips")), null);
        // A kind with no saved config backs up everything.
        assertTrue(group.isAllChecked());

        group.setFolderChecked("Trips", false);
        CloudFolderConfig config = group.getFolderConfig();
        assertFalse(config.isGroupChecked());
        assertEquals(Collections.singletonList("Camera"), config.getFolders());
        assertTrue(group.isFolderChecked("Camera"));
        assertFalse(group.isFolderChecked("Trips"));

        group.setFolderChecked("Trips", true);
        assertTrue(group.isAllChecked());

        group.setAllChecked(false);
        assertFalse(group.isFolderChecked("Camera"));
        assertTrue(config.getFolders().isEmpty());
    }
}
