/*
 * Shows a name-input dialog that creates a new hidden folder or renames an existing one. Builder
 * collects options in AlertParams, and build() constructs the dialog and copies them in with
 * apply(). The create, rename and cancel callbacks are wrapped as Message templates that target an
 * inner FolderHandler. A button click sends a copy of the matching template; the handler then
 * checks the name, calls the folder utilities, shows toasts and reports statistics. On rename it
 * also waits on a LiveData result before updating the cloud backup settings, and it reaches the
 * dialog only through a WeakReference.
 */
package com.talrobex.privacy.hider.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.hide.AppContextHolder;
import com.talrobex.privacy.R;
import com.talrobex.privacy.bean.CloudFolderConfig;
import com.talrobex.privacy.util.FileNameHelper;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.stats.SpaceStorage;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.util.storage.StorageUtils;
import com.talrobex.privacy.work.appconfig.PrivacySettings;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 添加文件夹、重命名文件夹的输入对话框
 */
public class HiderAddFolderDialog extends Dialog {

    public static final int MSG_NOOP = 0;
    public static final int MSG_DISMISS = 1;
    /**
     * 创建文件夹
     */
    public static final int MSG_CREATE_FOLDER = -1;
    /**
     * 重命名文件夹
     */
    public static final int MSG_RENAME_FOLDER = -2;
    /**
     * 点击
     */
    public static final int MSG_CLICK = -3;
    private TextView confirmButton;
    private TextView cancelButton;
    private EditText inputField;
    private TextView titleView;
    private TextView messageView;
    /**
     * Category key passed to SpaceStorage.toHideFileType and toCategoryName; lowercased, it also
     * selects the cloud backup config in renameCloudFolder.
     */
    private String folderKey;
    /**
     * Current folder name handed to renameFolder as the folder to rename.
     */
    private String originalName;
    /**
     * Prefilled name: confirming with exactly this text is refused, and after a successful rename
     * this entry is replaced in the cloud backup folder list.
     */
    private String existingName;
    private long folderId;
    /**
     * Copied into arg1 of the create, rename and cancel Messages when they are first built, so it
     * must be set before those setters run.
     */
    private int messageArg;
    private ProgressBar progressBar;
    /**
     * Used only by dismiss to hide the soft keyboard.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Receives the rename outcome: the value the LiveData emits, or false when the name is
     * rejected; the create path never calls it.
     */
    public Function1<? super Boolean, Unit> resultCallback;
    /**
     * Kept for colour lookups and because the rename observer casts it to LifecycleOwner.
     */
    private Context context;

    /**
     * Receives the entered name after a successful create, or after any rename result arrives.
     */
    public interface FolderOperateCallback {
        void OnFolderOperateSuccess(String newFolderName);
    }


    /**
     * Hides the keyboard with the decor view's window token before closing, so it does not stay up
     * after the dialog goes; this is skipped when there is no window.
     */
    @Override
    public void dismiss() {
        if (inputMethodManager != null && getWindow() != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Builder values; apply skips any that are null or empty, so the dialog keeps its layout
     * defaults for them.
     */
    public static class AlertParams {
        public String title;
        public String folderKey;
        public String messageText;
        public String existingName;
        public String originalName;

        public long folderId;
        public int messageArg = 0;
        public FolderOperateCallback renameCallback;
        public FolderOperateCallback createCallback;
        public DialogInterface.OnClickListener cancelListener;
        public Context context;
        public Function1<? super Boolean, Unit> resultCallback;


        public AlertParams(Context context) {
            this.context = context;
        }

        /**
         * setMessageArg runs first because the three callback setters copy messageArg into their
         * Messages as they build them; set later, arg1 would stay 0. Create and rename share
         * createMessage and fill it only while it is null, so if both are given, the create
         * callback wins.
         */
        public void apply(HiderAddFolderDialog dialog) {
            dialog.setMessageArg(messageArg);
            if (title != null) {
                dialog.setHeaderText(title);
            }
            if (folderKey != null) {
                dialog.setFolderKey(folderKey);
            }
            if (messageText != null) {
                dialog.setMessage(messageText);
            }
            if (resultCallback != null) {
                dialog.setResultCallback(resultCallback);
            }
            // An empty existingName counts as absent, which leaves the field blank and the field
            // null, so the duplicate-name check in buttonListener never blocks.
            if (!TextUtils.isEmpty(existingName)) {
                dialog.setInitialName(existingName);
            }
            if (originalName != null) {
                dialog.setOriginalName(originalName);
            }
            dialog.setFolderId(folderId);
            if (cancelListener != null) {
                dialog.setCancelListener(cancelListener);
            }
            if (createCallback != null) {
                dialog.setCreateCallback(createCallback);
            }
            if (renameCallback != null) {
                dialog.setRenameCallback(renameCallback);
            }
        }
    }

    /**
     * The setters only write into AlertParams; nothing reaches a dialog until build().
     */
    public static class Builder {
        AlertParams params;

        public Builder(Context context) {
            params = new AlertParams(context);
        }

        public Builder setRenameCallback(FolderOperateCallback callback) {
            this.params.renameCallback = callback;
            return this;
        }

        public Builder setCreateCallback(FolderOperateCallback callback) {
            this.params.createCallback = callback;
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnClickListener cancelListener) {
            this.params.cancelListener = cancelListener;
            return this;
        }

        public Builder setOriginalName(String name) {
            this.params.originalName = name;
            return this;
        }

        public Builder setMessageArg(int messageArg) {
            this.params.messageArg = messageArg;
            return this;
        }

        public Builder setMessage(String message) {
            this.params.messageText = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.params.title = title;
            return this;
        }

        public Builder setExistingName(String name) {
            this.params.existingName = name;
            return this;
        }

        public Builder setFolderKey(String itemKey) {
            this.params.folderKey = itemKey;
            return this;
        }

        public Builder setFolderId(long folderId) {
            this.params.folderId = folderId;
            return this;
        }

        public Builder setResultCallback(Function1<? super Boolean, Unit> callback) {
            this.params.resultCallback = callback;
            return this;
        }

        /**
         * The dialog can be closed with the back key but not by touching outside it.
         */
        public HiderAddFolderDialog build() {
            HiderAddFolderDialog dialog = new HiderAddFolderDialog(params.context);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            params.apply(dialog);
            return dialog;
        }

        public HiderAddFolderDialog show() {
            final HiderAddFolderDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }


    /**
     * Handler bound to the Looper of the thread that built the dialog; holding it weakly lets
     * queued messages be dropped once the dialog is collected.
     */
    private static final class FolderHandler extends Handler {
        private static final int WHAT_DISMISS = 1;
        private WeakReference<HiderAddFolderDialog> dialogRef;

        public FolderHandler(HiderAddFolderDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case WHAT_DISMISS:
                    // This branch expects msg.obj to be a DialogInterface.
                    DialogInterface dialog = (DialogInterface) msg.obj;
                    dialog.dismiss();
                    break;
                // msg.obj is the callback given to setCreateCallback; Message.obtain(Message)
                // keeps obj, what and arg1 in the copy.
                case MSG_CREATE_FOLDER:
                    HiderAddFolderDialog addFolderDlg = dialogRef.get();
                    if (addFolderDlg == null) {
                        return;
                    }
                    String folderKey = addFolderDlg.folderKey;
                    String newName = addFolderDlg.getInputText();
                    boolean success = false;


                    // Cast is needed because obj is untyped; a different type here would throw
                    // ClassCastException.
                    FolderOperateCallback callback = (FolderOperateCallback) msg.obj;

                    //检查存储空间是否足够
                    if (StorageUtils.getAvailableSize() <= 4096) {
                        // When StorageUtils.getAvailableSize() reports at most 4096, creation is
                        // not tried and the statistic below records a failure.
                        ToastHelper.showToastAsync(AppContext.get().getString(R.string.space_deficiency));
                        success = false;
                    } else {
                        // A name passes only if it does not match the pattern and is not a
                        // reserved name; a reserved name, for example, reaches the
                        // make_folder_failed toast.
                        boolean notReservedNames = !FileNameHelper.matchesPattern(newName, "[ / \\s\\cx\\\\<>\u3001\\?\uff1f\\*]+") && !SpaceStorage.INSTANCE.getReservedNames().contains(newName);
                        boolean able = false;
                        if (notReservedNames) {
                            // able just mirrors notReservedNames; a false result here means the
                            // name passed but creation failed, reported as a duplicate name.
                            success = AppContextHolder.HidePathUtils.createFolder(SpaceStorage.toHideFileType(folderKey), newName, false);
                            able = true;
                        }
                        if (able) {
                            if (success) {
                                callback.OnFolderOperateSuccess(newName);
                                String msgString = AppContext.get().getResources().getString(R.string.folder_create_success);
                                ToastHelper.showToastAsync(msgString);
                            } else {
                                // 文件名合法但创建失败
                                String msgString = AppContext.get().getResources().getString(R.string.make_folder_failed_duplicate_folder_name);
                                Toast.makeText(AppContext.get(), msgString, Toast.LENGTH_SHORT).show();
                                success = false;
                            }
                        } else {
                            String msgString = AppContext.get().getResources().getString(R.string.make_folder_failed);
                            Toast.makeText(AppContext.get(), msgString, Toast.LENGTH_SHORT).show();//invalid folder Name
                            success = false;
                        }
                    }
                    // Sent on every create path, low space included: "1" for success, "2"
                    // otherwise, plus the category name.
                    StatisticsReporter.getInstance().sendStatisticWithExpands("space_import", "create",
                            new String[]{success ? "1" : "2", SpaceStorage.toCategoryName(folderKey)}, false);

                    break;
                case MSG_RENAME_FOLDER:
                    HiderAddFolderDialog renameFolderDlg = dialogRef.get();
                    if (renameFolderDlg == null) {
                        return;
                    }
                    String newFolderName = renameFolderDlg.getInputText();
                    FolderOperateCallback operateCallback = (FolderOperateCallback) msg.obj;
                    Context appContext = AppContext.get();
                    // OnFolderOperateSuccess runs once renameFolder has run, so the reload it
                    // starts sees the new name; it fires whether or not the rename succeeded.
                    if (!FileNameHelper.matchesPattern(newFolderName, "[ / \\s\\cx\\\\<>\u3001\\?\uff1f\\*]+") && SpaceStorage.INSTANCE.getReservedNames().contains(newFolderName) == false) {
                        // A null LiveData is reported as a duplicate name; the progress bar never
                        // shows and resultCallback is not called.
                        LiveData<Boolean> renameLiveData = AppContextHolder.HidePathUtils.renameFolder(SpaceStorage.toHideFileType(renameFolderDlg.folderKey), renameFolderDlg.getOriginalName(), newFolderName);
                        if (renameLiveData == null) {
                            Toast.makeText(appContext, appContext.getResources().getString(R.string.make_folder_failed_duplicate_folder_name), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // Stays visible until the LiveData emits.
                        renameFolderDlg.progressBar.setVisibility(View.VISIBLE);
                        // The dialog's context must be a LifecycleOwner.
                        renameLiveData.observe((LifecycleOwner) (renameFolderDlg.context), renamed->{
                            operateCallback.OnFolderOperateSuccess(newFolderName);
                            renameFolderDlg.progressBar.setVisibility(View.GONE);
                            if (renameFolderDlg.resultCallback != null) {
                                renameFolderDlg.resultCallback.invoke(renamed);
                            }
                            renameCloudFolder(renameFolderDlg,newFolderName,renamed);

                        });

                    } else {
                        // Rejected name: the caller gets false and a rename_folder_failed toast,
                        // and no rename is tried.
                        if (renameFolderDlg.resultCallback != null) {
                            renameFolderDlg.resultCallback.invoke(false);
                        }
                        Toast.makeText(appContext, appContext.getResources().getString(R.string.rename_folder_failed), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_CLICK:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    break;
                default:
            }
        }
        /**
         * Runs only after a successful rename. It looks up the backup config by folderKey and
         * swaps existingName for newName in its folder list; for example [A, B] with existingName
         * B and newName C becomes [A, C]. The whole map is then saved, even when no config
         * matched.
         */
        private void renameCloudFolder(HiderAddFolderDialog addFolderDlg,String newName,Boolean success){
            if(!success){
                return;
            }

            Map<String, CloudFolderConfig> cloudBackUpAlbumMap = PrivacySettings.getCloudBackUpAlbumMap();
            HiderAddFolderDialog dialog = dialogRef.get();
            if(cloudBackUpAlbumMap.isEmpty()){
                return;
            }
            if (dialog == null) {
                return ;
            }
            // Locale.ENGLISH keeps the lowercasing free of locale-specific rules such as Turkish
            // dotless i.
            CloudFolderConfig folderConfig = cloudBackUpAlbumMap.get(dialog.folderKey.toLowerCase(Locale.ENGLISH));
            if(folderConfig!=null){
                List<String> folders = folderConfig.getFolders();
                if(folders.contains(addFolderDlg.getExistingName())){
                    folders.set(folders.indexOf(addFolderDlg.getExistingName()),newName);
                }
                folderConfig.setFolders(folders);
            }
            PrivacySettings.setCloudBackUpAlbum(cloudBackUpAlbumMap);
        }
    }

    /**
     * Shared by both buttons. A Message can be sent only once, so each click sends a fresh copy
     * and keeps the template for later clicks. Confirming with text equal to existingName shows
     * folder_has_existed and sends nothing.
     */
    private final View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message data = null;

            if (v.getId() == R.id.btn_confirm) {
                if (createMessage != null) {
                    if(inputField.getText().toString().equals(existingName)){
                        ToastHelper.showToastAsync(AppContext.get().getResources().getString(R.string.folder_has_existed));
                        return;
                    }
                    data = Message.obtain(createMessage);
                }
            } else if (v.getId() == R.id.btn_cancel && cancelMessage != null) {
                data = Message.obtain(cancelMessage);
            }

            if (data != null) {
                data.sendToTarget();
            }
        }
    };

    /**
     * Built in the constructor, before any callback setter asks it for a Message.
     */
    Handler handler;
    /**
     * Confirm template, holding either MSG_CREATE_FOLDER or MSG_RENAME_FOLDER.
     */
    private Message createMessage;
    private Message cancelMessage;
    /**
     * Private; instances come from Builder. The TextWatcher uses confirmButton, which is only
     * assigned later in this constructor, so it must not fire before then.
     */
    private HiderAddFolderDialog(@NonNull Context context) {
        super(context, R.style.InputDialog);
        this.context = context;
        setContentView(R.layout.dialog_hider_add_folder);
        inputField = findViewById(R.id.input_filed);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables confirm with the primary colour for any non-empty text and disables it
                // in grey when the field is empty, so an empty name cannot be confirmed after
                // editing.
                if (s.length() > 0) {
                    confirmButton.setEnabled(true);
                    confirmButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                } else {
                    confirmButton.setEnabled(false);
                    confirmButton.setTextColor(context.getResources().getColor(R.color.color_999999));
                }
            }
        });

        inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        inputField.requestFocus();
        titleView = findViewById(R.id.title);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        messageView = findViewById(R.id.tv_msg);
        handler = new FolderHandler(this);

        progressBar = findViewById(R.id.progress_folder_op);


        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void setFolderKey(String key) {
        this.folderKey = key;
    }

    /**
     * Puts the cursor at the end of the name, capped at 20: an 8-character name gives 8, a
     * 25-character one gives 20. Both stay within the text length.
     */
    private void setInitialName(String name) {
        this.existingName = name;
        if (!TextUtils.isEmpty(name)) {
            inputField.setText(name);
            int nameLength = this.existingName.length();
            int selectionEnd = 20;
            if (nameLength <= 20) {
                selectionEnd = nameLength;
            }
            inputField.setSelection(selectionEnd);
        }
    }

    public void setHeaderText(String title) {
        titleView.setText(title);
    }

    public String getInputText() {
        return inputField.getText().toString();
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public long getFolderId() {
        return folderId;
    }

    public String getExistingName() {
        return existingName;
    }

    public void setResultCallback(Function1<? super Boolean, Unit> callback) {
        this.resultCallback = callback;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setMessage(String message) {
        this.messageView.setText(message);
    }

    /**
     * Only the first create or rename call builds createMessage, using messageArg as it is at that
     * moment; later calls only re-attach the listener, and their callback is ignored.
     */
    public void setCreateCallback(FolderOperateCallback callback) {
        if(createMessage == null){
            createMessage = handler.obtainMessage(MSG_CREATE_FOLDER, messageArg, 0, callback);
        }
        this.confirmButton.setOnClickListener(buttonListener);
    }

    public void setRenameCallback(FolderOperateCallback callback) {
        if(createMessage == null){
            createMessage = handler.obtainMessage(MSG_RENAME_FOLDER, messageArg, 0, callback);
        }
        this.confirmButton.setOnClickListener(buttonListener);
    }

    public void setFolderId(long id) {
        this.folderId = id;
    }

    public void setMessageArg(int arg) {
        this.messageArg = arg;
    }

    /**
     * Builds the cancel template once; later listeners are ignored in the same way.
     */
    public void setCancelListener(DialogInterface.OnClickListener listener) {
        if(cancelMessage == null){
            cancelMessage = handler.obtainMessage(MSG_CLICK, messageArg, 0, listener);
        }
        this.cancelButton.setOnClickListener(buttonListener);
    }

}
