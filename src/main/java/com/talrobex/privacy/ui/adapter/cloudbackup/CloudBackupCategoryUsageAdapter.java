/*
 * Shows one row per upload task in a RecyclerView, and each bind puts a row into one of three
 * states (done, error with a retry button, or in progress) from the status that
 * UploadTask.updateStatus() leaves on the task. Tasks enter through updateData, which replaces the
 * whole list, or updateSingleCategory, which replaces the entry with the same startIndex or
 * appends. A retry click only records the task and its holder in pendingRetryBean and
 * pendingRetryHolder and notifies the listener. The host must then call doRetry(), which marks the
 * entities, hands them to EntityTypeRegistry and CloudSyncManager, sends statistics and clears the
 * pending pair.
 */
package com.talrobex.privacy.ui.adapter.cloudbackup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.cloudbackup.EntityTypeRegistry;
import com.talrobex.cloudbackup.data.CloudEntity;
import com.talrobex.privacy.R;
import com.talrobex.privacy.cloud.CloudSyncManager;
import com.talrobex.privacy.ui.activity.cloud.upload.UploadTask;
import com.talrobex.privacy.util.CloudStatusUtilsKt;
import com.talrobex.privacy.util.stats.StatisticsReporter;

import java.util.ArrayList;
import java.util.List;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * 类别上传adapter
 */
public class CloudBackupCategoryUsageAdapter extends RecyclerView.Adapter<CloudBackupCategoryUsageAdapter.CategoryViewHolder> {

    /**
     * Owned by the adapter: updateData copies into it rather than keeping the caller's list, and
     * updateSingleCategory replaces or appends entries in place.
     */
    private List<UploadTask> mData = new ArrayList<>();


    /**
     * Implemented by the host, which decides when doRetry() runs. It takes no arguments because
     * the clicked task is already held in pendingRetryBean.
     */
    public interface OnRetryClickListener {
        void onRetryClick();
    }

    private OnRetryClickListener onRetryClickListener;

    /**
     * Set by a retry click and read by doRetry(). The click only notifies the listener, so the
     * host decides when doRetry() runs. doRetry() clears both once it has acted on them.
     */
    private UploadTask pendingRetryBean;
    private CategoryViewHolder pendingRetryHolder;

    /**
     * Only the syncing animation in the in-progress state reads this, and only on the next bind.
     * updateData and updateSingleCategory reset it to false.
     */
    private boolean isComplete = false;
    /**
     * Does not call notify, so rows already on screen keep their current animation until something
     * rebinds them.
     */
    public void updateCompleteStatus(boolean isComplete){
        this.isComplete = isComplete;
    }

    /**
     * A non-static inner class, so the retry click listener inside bind can write the adapter's
     * pending fields and read its listener.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder{
        Context context;
        ProgressBar progressBar;
        TextView titleView;
        TextView descView;
        LinearLayout errorContainer;
        TextView errorContent;
        TextView errorRetryButton;
        ImageView errorRetryIcon;
        LinearLayout completedContainer;
        TextView completedContent;
        LinearLayout normalContainer;
        TextView uploadedView;
        TextView downloadedView;
        TextView failedView;
        ImageView syncingIcon;


        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            progressBar = itemView.findViewById(R.id.category_storage_progress);
            titleView = itemView.findViewById(R.id.category_storage_title);
            descView = itemView.findViewById(R.id.category_storage_desc);

            errorContainer = itemView.findViewById(R.id.error_container);
            errorContent = itemView.findViewById(R.id.error_content);
            errorRetryButton = itemView.findViewById(R.id.error_retry);
            errorRetryIcon = itemView.findViewById(R.id.ic_error_retry);

            completedContainer = itemView.findViewById(R.id.completed_container);
            completedContent = itemView.findViewById(R.id.completed_content);

            normalContainer = itemView.findViewById(R.id.normal_container);
            uploadedView = itemView.findViewById(R.id.uploaded);
            downloadedView = itemView.findViewById(R.id.downloaded);
            failedView = itemView.findViewById(R.id.failed);
            syncingIcon = itemView.findViewById(R.id.category_syncing);

            // Caps the title at half the screen width minus the sync icon width, the desc width,
            // two category margins and two sync margins. On a 1080-pixel-wide screen the
            // subtraction starts from 540.
            titleView.setMaxWidth(
                    context.getResources().getDisplayMetrics().widthPixels
                            /2
                            - context.getResources().getDimensionPixelSize(R.dimen.cloud_backup_category_sync_width)
                            - context.getResources().getDimensionPixelSize(R.dimen.cloud_backup_category_desc_width)
                            -  context.getResources().getDimensionPixelSize(R.dimen.cloud_backup_category_margin) * 2
                            -  context.getResources().getDimensionPixelSize(R.dimen.cloud_backup_category_sync_margin) * 2
            );
        }

        /**
         * Sets selected on every entity in place. doRetry calls this before uploading, and a later
         * bind reads the same flag through hasSuccessEntity.
         */
        public void markEntitiesSuccess(List<CloudEntity> entities) {
            for (CloudEntity entity : entities) {
                entity.selected = true;
            }
        }


        /**
         * Formats the string resource with number, then colours and bolds characters 0 to
         * number.length(). The span lands on the number only when the format places it first. For
         * "12", the span covers the first two characters.
         */
        public SpannableString buildUploadedText(String number) {
            String uploadedString = String.format(context.getString(R.string.cloud_backup_category_uploaded),number);
            SpannableString spanStr = new SpannableString(uploadedString);
            spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#45B267")), 0, number.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, number.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return spanStr;
        }

        /**
         * Same pattern and colour as buildUploadedText, applied to the completed-state message.
         */
        public SpannableString buildSuccessText(String number) {
            String successString = String.format(context.getString(R.string.cloud_backup_category_success_content), number);
            SpannableString spanStr = new SpannableString(successString);
            spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#45B267")), 0, number.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, number.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return spanStr;
        }


        /**
         * Same pattern as the other builders, with the colour that buildRetryErrorText also uses.
         */
        public SpannableString buildErrorText(String number) {
            String errorString = String.format(context.getString(R.string.cloud_backup_category_error_content),number);
            SpannableString spanStr = new SpannableString(errorString);
            spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#E24B4B")), 0, number.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, number.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return spanStr;
        }

        /**
         * Used for the error container's message, which shows the task's entity count.
         */
        public SpannableString buildRetryErrorText(String number) {
            String errorString = String.format(context.getString(R.string.cloud_backup_category_retry_error_content),number);
            SpannableString spanStr = new SpannableString(errorString);
            spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#E24B4B")), 0, number.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, number.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return spanStr;
        }

        /**
         * Same pattern as buildDownloadedText. Nothing in this adapter calls it.
         */
        public SpannableString buildLeftText(String number) {
            String leftString = String.format(context.getString(R.string.cloud_backup_category_left),number);
            SpannableString spanStr = new SpannableString(leftString);
            spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#4C5CF3")), 0, number.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, number.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return spanStr;
        }

        /**
         * Same pattern, with the colour shared by buildLeftText.
         */
        public SpannableString buildDownloadedText(String number) {
            String downloadedString = String.format(context.getString(R.string.cloud_backup_category_downloaded),number);
            SpannableString spanStr = new SpannableString(downloadedString);
            spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#4C5CF3")), 0, number.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, number.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return spanStr;
        }

        /**
         * true shows the retry as busy: the icon animates and the button is disabled and greyed.
         * Stopping before starting means a repeated call restarts the icon animation instead of
         * starting a second one on top.
         */
        private void setRetryButtonState(boolean isRetrying) {
            if (isRetrying) {
                CloudStatusUtilsKt.stopAnimation(errorRetryIcon);
                CloudStatusUtilsKt.startAnimation(errorRetryIcon);
                errorRetryButton.setTextColor(Color.parseColor("#737373"));
                errorRetryButton.setEnabled(false);
            } else {
                CloudStatusUtilsKt.stopAnimation(errorRetryIcon);
                errorRetryButton.setEnabled(true);
                errorRetryButton.setTextColor(Color.parseColor("#4C5CF3"));
            }
        }

        /**
         * Returns at the first selected entity. An empty list returns false, which leaves the
         * retry button enabled.
         */
        public boolean hasSuccessEntity(List<CloudEntity> entities) {
            for (CloudEntity entity : entities) {
                if (entity.selected)
                    return true;
            }
            return false;
        }


        /**
         * A null task returns before any view changes, so the holder keeps its previous content.
         */
        public void bind(UploadTask task) {
            if (task == null)
                return;

            // The 0/0 case is handled separately to avoid dividing by zero. Otherwise, done 3 and
            // total 8 give 0.375 * 100 = 37.5, which the cast truncates to 37.
            if (task.done == 0 && task.total == 0) {
                progressBar.setProgress(0);
            } else {
                progressBar.setProgress((int) (task.done * 1.0 / task.total * 100));
            }

            //标题
            titleView.setText(String.format(context.getString(R.string.cloud_backup_category_sync_state),task.name));

            //进度
            descView.setText(
                    String.format(context.getString(R.string.cloud_backup_category_sync_desc),task.done,(task.done + task.retryCount)));

            //判断上传状态
            task.updateStatus();
            // Each branch sets all three containers and the syncing icon explicitly, because a
            // recycled holder keeps the visibility left by its previous task.
            if(task.status == UploadTask.UploadStatus.DONE){
                completedContainer.setVisibility(VISIBLE);
                completedContent.setText(buildSuccessText(String.valueOf(task.done)));

                errorContainer.setVisibility(GONE);
                normalContainer.setVisibility(GONE);

                syncingIcon.setVisibility(GONE);

            }else if(task.status == UploadTask.UploadStatus.ERROR){

                //如果之前是未显示的，则发送埋点
                if(errorContainer.getVisibility() != VISIBLE){
                    // The statistic is sent only when the error container was not already visible.
                    // Rebinding a row that already shows the error does not report again, and
                    // neither does a recycled holder whose previous task was also in error.
                    StatisticsReporter
                            .getInstance()
                            .sendStatisticWithExtra(
                                    "cloud",
                                    "cloud_Sync_retry_show",
                                    CloudStatusUtilsKt.getSyncCategoryNameByType(task.startIndex),
                                    false
                            );
                }
                errorContainer.setVisibility(VISIBLE);

                completedContainer.setVisibility(GONE);
                normalContainer.setVisibility(GONE);
                syncingIcon.setVisibility(GONE);

                // The error count is the size of task.entities.
                errorContent.setText(buildRetryErrorText(String.valueOf(task.entities.size())));

                // Any entity already marked selected (done by doRetry) keeps the button busy
                // across rebinds. Otherwise it is enabled.
                if(!hasSuccessEntity(task.entities)){
                    setRetryButtonState(false);
                }else{
                    setRetryButtonState(true);
                }
                // The listener is replaced on every bind so it captures the task now shown. A
                // click uploads nothing; work starts only when the host calls doRetry().
                errorRetryButton.setOnClickListener(v -> {
                    pendingRetryBean = task;      // 保存这条任务
                    pendingRetryHolder = this;           // 保存这个ViewHolder
                    if (onRetryClickListener != null) {
                        onRetryClickListener.onRetryClick();
                    }
                });

            }else{
                normalContainer.setVisibility(VISIBLE);
                syncingIcon.setVisibility(VISIBLE);

                errorContainer.setVisibility(GONE);
                completedContainer.setVisibility(GONE);

                // Uploaded shows successCount, downloaded shows failCount, and failed shows the
                // entity count.
                uploadedView.setText(buildUploadedText(String.valueOf(task.successCount)));

                downloadedView.setText(buildDownloadedText(String.valueOf(task.failCount)));

                failedView.setText(buildErrorText(String.valueOf(task.entities.size())));


                // The syncing animation runs only while retryCount is above zero and isComplete is
                // false. In every other case the icon is hidden and stopped.
                if(task.retryCount > 0 && !isComplete){
                    syncingIcon.setVisibility(VISIBLE);
                    CloudStatusUtilsKt.startAnimation(syncingIcon);
                }else{
                    syncingIcon.setVisibility(GONE);
                    CloudStatusUtilsKt.stopAnimation(syncingIcon);
                }

            }
        }

    }



    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passes false for attachToRoot because RecyclerView attaches the row itself.
        View inflateLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloudbackup_category_usage_layout, parent, false);
        return new CategoryViewHolder(inflateLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        UploadTask bean = mData.get(position);
        // A null entry returns before bind, so the recycled holder keeps whatever it last
        // displayed.
        if(null == bean)
            return;
        holder.bind(bean);
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The parameter shadows the field, so this.mData is the adapter's own list. A null argument
     * leaves the list empty. A full notify follows in every case.
     */
    public void updateData(List<UploadTask> mData) {
        isComplete = false;
        this.mData.clear();

        if(null != mData){
            this.mData.addAll(mData);
        }

        notifyDataSetChanged();
    }

    /**
     * 更新单个类别
     */
    public void updateSingleCategory(@NonNull UploadTask bean){
        isComplete = false;
        // Scans the whole list without breaking, so if two entries share a startIndex, the last
        // one is replaced. With no match the task is appended.
        int existIndex = -1;
        if(null != mData && !mData.isEmpty()){
            for(int i = 0; i < mData.size(); i ++){
                if(null != mData.get(i)){
                    if(mData.get(i).startIndex == bean.startIndex){
                        existIndex = i;
                    }
                }
            }
        }

        if(existIndex != -1){
            //覆盖原来的任务
            mData.set(existIndex,bean);
        }else{
            //新增任务
            if(null != mData){
                mData.add(bean);
            }
        }

        // Refreshes every row even though at most one entry changed.
        notifyDataSetChanged();

    }

    public void setOnRetryClickListener(OnRetryClickListener listener) {
        this.onRetryClickListener = listener;
    }

    /**
     * Does nothing unless a click has set both pending fields. A second call before another click
     * is therefore a no-op.
     */
    public void doRetry() {
        if (pendingRetryBean != null && pendingRetryHolder != null) {
            // The holder may have been recycled for another row since the click. The button is set
            // busy only when the holder is still bound and shows the same task object (identity
            // comparison). The upload below runs either way.
            int holderPos = pendingRetryHolder.getAdapterPosition();
            if (holderPos != RecyclerView.NO_POSITION && holderPos < mData.size()
                    && mData.get(holderPos) == pendingRetryBean) {
                pendingRetryHolder.setRetryButtonState(true);
            }

            // Marking comes first so the entities passed to the registry and the upload carry
            // selected = true, and a later bind sees hasSuccessEntity true.
            pendingRetryHolder.markEntitiesSuccess(pendingRetryBean.entities);
            EntityTypeRegistry.getInstance().replaceBucket(pendingRetryBean.startIndex, pendingRetryBean.entities);
            CloudSyncManager.uploadEntities(pendingRetryBean.entities);

            // The click and result statistics are both sent here, one after the other, when the
            // retry is dispatched.
            StatisticsReporter.getInstance().sendStatisticWithExtra("cloud",
                                                                    "cloud_Sync_retry_click",
                                                                    CloudStatusUtilsKt.getSyncCategoryNameByType(pendingRetryBean.startIndex),
                                                                    false);
            StatisticsReporter.getInstance().sendStatisticWithExtra("cloud",
                                                                    "cloud_Sync_retry_result",
                                                                    CloudStatusUtilsKt.getSyncCategoryNameByType(pendingRetryBean.startIndex),
                                                                    false);
            // Clearing both fields drops the holder reference and stops the same retry from
            // running again.
            pendingRetryBean = null;
            pendingRetryHolder = null;
        }
    }
}
