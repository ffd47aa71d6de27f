package com.talrobex.privacy.model;

import com.talrobex.privacy.bean.CloudFolderConfig;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * One file kind (action type) in the cloud backup settings, with its root folders as children.
 * The saved config backs the switches: a checked group backs up every folder of the kind,
 * otherwise only the folders listed in it.
 */
public class CloudBackupCategoryGroup extends ExpandableGroup<FileDirtModel> {
    private final String type;
    private final CloudFolderConfig folderConfig;
    private int fileCount;
    private long totalSize;

    public CloudBackupCategoryGroup(String type, String title, List<FileDirtModel> folders, CloudFolderConfig config) {
        super(title, folders);
        this.type = type;
        this.folderConfig = config != null ? config : new CloudFolderConfig();
    }

    public String getType() {
        return type;
    }

    public CloudFolderConfig getFolderConfig() {
        return folderConfig;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public FileDirtModel getChild(int index) {
        return index >= 0 && index < getItems().size() ? getItems().get(index) : null;
    }

    public boolean isAllChecked() {
        return folderConfig.isGroupChecked();
    }

    public void setAllChecked(boolean checked) {
        folderConfig.setGroupChecked(checked);
        folderConfig.getFolders().clear();
    }

    public boolean isFolderChecked(String folderName) {
        return folderConfig.isGroupChecked() || folderConfig.getFolders().contains(folderName);
    }

    /**
     * Unchecking one folder of a checked group keeps the others listed; checking the last
     * unchecked one checks the group.
     */
    public void setFolderChecked(String folderName, boolean checked) {
        List<String> folders = folderConfig.getFolders();
        if (folderConfig.isGroupChecked()) {
            if (checked) {
                return;
            }
            folderConfig.setGroupChecked(false);
            folders.clear();
            for (FileDirtModel model : getItems()) {
                folders.add(model.folderName);
            }
        }
        folders.remove(folderName);
        if (checked) {
            folders.add(folderName);
            for (FileDirtModel model : getItems()) {
                if (!folders.contains(model.folderName)) {
                    return;
                }
            }
            setAllChecked(true);
        }
    }
}
