/*
 * Drives the panel under a browser address bar, which shows either hot-search labels with the full
 * search history or, once text is typed, history matches and suggestions for that text. Both views
 * share one RecyclerView: BrowserSearchAdapter serves the empty-keyword case, and
 * SearchGroupAdapter, built on first use, serves the keyword case; each load swaps the right one
 * in. onSearchTextChanged strips spaces into the shared keyword field, then either reloads hot
 * labels or, after a 100 ms delay, builds result groups away from the view code. Loaded data comes
 * back through ThreadUtils.runOnUiThread before any view is touched, and deletes remove records
 * from the database first and then patch whichever adapter is attached.
 */
package com.talrobex.privacy.ui.activity.browser.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.talrobex.privacy.util.DensityUtils;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.bean.BrowserHotLabelResponse;
import com.talrobex.privacy.database.AppDatabase;
import com.talrobex.privacy.hidefile.TimeStampRecord;
import com.talrobex.privacy.ui.activity.browser.GoogleSearcher;
import com.talrobex.privacy.ui.activity.browser.search.SearchHistoryLoader;
import com.talrobex.privacy.ui.activity.browser.search.SearchSuggestionProvider;
import com.talrobex.privacy.ui.activity.browser.search.result.SearchResultGroup;
import com.talrobex.privacy.ui.adapter.main.GroupRecyclerAdapter;
import com.talrobex.privacy.ui.dialog.CommonPromptDialog;
import com.talrobex.privacy.ui.widget.FlexBoxLayout;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BrowserSearchHistoryView {
    private RecyclerView recyclerView;
    private View rootView;
    private Context context;
    /**
     * Built once in initViews and never replaced; it is the adapter attached whenever the keyword
     * is empty.
     */
    private BrowserSearchAdapter historyAdapter;
    /**
     * Null until the first non-empty keyword finishes building sections; ensureGroupAdapter
     * creates it.
     */
    private SearchGroupAdapter groupAdapter;
    private ItemClickListener<String> itemClickListener;
    /**
     * Last search text with every space removed; the section task compares its snapshot against
     * this field to spot stale results.
     */
    private String keyword;
    /**
     * Loads the complete history (empty keyword) and the stored hot-search JSON through
     * ThreadUtils.runInBackground, then reattaches the history adapter on the UI thread and feeds
     * it both.
     */
    private final Runnable loadHotLabelsTask = new Runnable() {
        @Override
        public void run() {
            List<TimeStampRecord> history = SearchHistoryLoader.INSTANCE.loadSearchHistory("", -1);
            String hotSearchJson = PrivacySettings.getBrowserHotSearch();
            BrowserHotLabelResponse hotLabels = null;
            // Any exception from parsing leaves hotLabels null, which bindHotLabels treats like an
            // empty list by hiding the hot container.
            try {
                Gson gson = new Gson();
                hotLabels = gson.fromJson(hotSearchJson, BrowserHotLabelResponse.class);
            } catch (Exception ignore) {
            }
            final BrowserHotLabelResponse finalResponse = hotLabels;
            ThreadUtils.runOnUiThread(() -> {
                // Swaps only when another adapter is attached, so repeated refreshes keep the same
                // adapter; the white background is set only together with that swap.
                if (recyclerView.getAdapter() != historyAdapter) {
                    recyclerView.swapAdapter(historyAdapter, false);
                    rootView.setBackgroundColor(Color.WHITE);
                }
                historyAdapter.setHotLabelResponse(finalResponse);
                historyAdapter.setHistoryItems(history);
            });

        }
    };
    /**
     * Debounce target posted by onSearchTextChanged; it only forwards to startDelayedSearch.
     */
    private final Runnable searchTask = () -> startDelayedSearch();
    private final Runnable buildSectionsTask = new Runnable() {
        @Override
        public void run() {
            // Snapshot of the keyword when the build starts; the UI callback compares it with the
            // live field to tell whether typing has moved on.
            final String currentKeyword = keyword;
            // group type 1 holds history records, type 0 holds suggestions
            SearchResultGroup history = new SearchResultGroup(SearchHistoryLoader.INSTANCE.loadSearchHistory(currentKeyword, -1), 1, context.getString(R.string.label_history));
            SearchResultGroup suggestion = new SearchResultGroup(SearchSuggestionProvider.INSTANCE.getSuggestions(currentKeyword), 0, context.getString(R.string.label_suggestion));
            List<SearchResultGroup> newGroups = new ArrayList<>();
            // Empty groups are left out, so a keyword with no history matches shows only
            // suggestions, and one with neither gives an empty group list.
            if (history.getCount() > 0) {
                newGroups.add(history);
            }
            if (suggestion.getCount() > 0) {
                newGroups.add(suggestion);
            }
            ThreadUtils.runOnUiThread(() -> {
                // Drops results whose keyword no longer matches, e.g. a build for "goo" that
                // finishes after the user has typed "goog".
                if (!TextUtils.equals(currentKeyword, keyword)) {
                    return;
                }
                ensureGroupAdapter();
                if (recyclerView.getAdapter() != groupAdapter) {
                    recyclerView.swapAdapter(groupAdapter, false);
                }
                groupAdapter.updateData(currentKeyword, newGroups);
            });

        }
    };

    /**
     * Views are wired at once, so rootView must already contain the history_list RecyclerView.
     */
    public BrowserSearchHistoryView(View rootView) {
        this.rootView = rootView;
        initViews();
    }

    /**
     * An empty keyword returns early because that case is served by the hot-label path; any
     * pending section build is cancelled before a new one is queued.
     */
    private void startDelayedSearch() {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        ThreadUtils.removeCallbacks(buildSectionsTask);
        ThreadUtils.runInWorker(buildSectionsTask);
    }

    /**
     * Asks for confirmation before wiping every stored history record; the confirm handler does
     * the delete.
     */
    private void showClearAllDialog() {
        new CommonPromptDialog.Builder(context)
                .setCancelOnTouchOutside(true)
                .setMessage(context.getString(R.string.label_clear_all_search_history_record))
                .setTitleText(context.getString(R.string.title_clear_all))
                .setCancelButton(context.getString(R.string.cancel), (dlg, which) -> dlg.dismiss())
                .setConfirmButton(context.getString(R.string.confirm), (dlg, which) -> {
            // The database delete runs through runInBackground; only the adapter update afterwards
            // goes back through runOnUiThread.
            ThreadUtils.runInBackground(() -> {
                AppDatabase.getInstance().getDaoSession().deleteAll(TimeStampRecord.class);
                ThreadUtils.runOnUiThread(() -> {
                    // Updates whichever adapter is attached when the delete finishes: the plain
                    // list is emptied, while in keyword mode only the history group (type 1) is
                    // removed and suggestions stay.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter instanceof BrowserSearchAdapter) {
                        historyAdapter.setHistoryItems(null);
                    } else if (adapter instanceof SearchGroupAdapter) {
                        groupAdapter.removeGroup(1);
                    }
                });
            });
            // Sent as soon as confirm is pressed, without waiting for the background delete.
            StatisticsReporter.getInstance().sendStatistic("private_brower", "address_click_history_clear", false);
        })
                .create().show();
    }

    /**
     * Removes one record from the database, then from the list on screen; a null record does
     * nothing.
     */
    private void deleteHistoryRecord(TimeStampRecord record) {
        if (record == null) {
            return;
        }
        ThreadUtils.runInBackground(() -> {
            AppDatabase.getInstance().getDaoSession().delete(record);
            ThreadUtils.runOnUiThread(() -> {
                // Checks the attached adapter instead of the keyword, because the mode may have
                // changed while the delete ran.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter instanceof SearchGroupAdapter) {
                    groupAdapter.removeHistoryRecord(record);
                } else if (adapter instanceof BrowserSearchAdapter) {
                    historyAdapter.removeHistoryById(record.getId());
                    // removeHistoryById already reports the removed row; this full refresh also
                    // rebinds the header, so its history title hides once the last record is gone.
                    historyAdapter.notifyDataSetChanged();
                }
                StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower", "address_click_history_del", record.getName(), false);
            });
        });
    }

    /**
     * Creates the group adapter on first use and wires its listeners once; it takes
     * itemClickListener as the field holds it at that moment.
     */
    private void ensureGroupAdapter() {
        if (groupAdapter == null) {
            groupAdapter = new SearchGroupAdapter(null);
            groupAdapter.setItemClickListener(itemClickListener);
            // The per-row delete and the group clear button both route back into this class's
            // delete and dialog methods.
            groupAdapter.setHistoryClickListener((position, record) -> deleteHistoryRecord(record));
            groupAdapter.setGroupClickListener(group -> showClearAllDialog());
        }
    }

    private void initViews() {
        context = rootView.getContext();
        recyclerView = rootView.findViewById(R.id.history_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(layoutManager);
        // The history adapter exists from construction, so setItemClickListener and
        // setHotLabelClickListener may be called before any data loads.
        historyAdapter = new BrowserSearchAdapter();
        historyAdapter.setHistoryClickListener((position, record) -> deleteHistoryRecord(record));
    }

    /**
     * Drops a pending hot-label load, if any, before queuing a fresh one.
     */
    public void refreshHotLabels() {
        ThreadUtils.removeCallbacks(loadHotLabelsTask);
        ThreadUtils.runInBackground(loadHotLabelsTask);
    }

    public boolean isRootVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Kept in a field as well so the group adapter, built later, can pick it up in
     * ensureGroupAdapter.
     */
    public void setItemClickListener(ItemClickListener<String> itemClickListener) {
        this.itemClickListener = itemClickListener;
        historyAdapter.setItemClickListener(itemClickListener);
    }

    /**
     * Ignored while the panel is hidden, leaving the previous keyword in place; keyword must be
     * non-null because replace is called on it.
     */
    public void onSearchTextChanged(String keyword) {
        if (getRootView().getVisibility() != View.VISIBLE) {
            return;
        }

        // Every space is removed, not only the ends, so "a b c" searches as "abc".
        this.keyword = keyword.replace(" ", "");

        // Both the queued debounce and any pending section build are cancelled, so each keystroke
        // restarts the 100 ms wait.
        ThreadUtils.removeCallbacks(buildSectionsTask);
        ThreadUtils.removeCallbacks(searchTask);

        // This tests the stripped field, not the raw parameter. Input of only spaces therefore
        // reloads the hot labels.
        if (TextUtils.isEmpty(this.keyword)) {
            refreshHotLabels();
        } else {
            // The search runs only if no further text change cancels it within 100 ms.
            ThreadUtils.postDelayed(searchTask, 100L);
        }
    }

    /**
     * Cancels all three tasks, detaches adapter and layout manager, clears recycled views and
     * hides the list.
     */
    public void reset() {
        ThreadUtils.removeCallbacks(loadHotLabelsTask);
        ThreadUtils.removeCallbacks(buildSectionsTask);
        ThreadUtils.removeCallbacks(searchTask);
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);
        recyclerView.getRecycledViewPool().clear();
        recyclerView.setVisibility(View.GONE);
    }

    public void setHotLabelClickListener(ItemClickListener<BrowserHotLabelResponse.Label> hotLabelClickListener) {
        historyAdapter.setHotLabelClickListener(hotLabelClickListener);
    }
    /**
     * Callback for a tapped row, given its position and item (a search string or a hot label).
     */
    public interface ItemClickListener<T> {
        void onItemClick(int position, T item);
    }

    /**
     * Fired by a group header's clear button with that group.
     */
    public interface GroupClickListener {
        void onClearClick(SearchResultGroup group);
    }

    /**
     * Fired by a history row's delete button with that row's record.
     */
    public interface HistoryClickListener {
        void onHistoryClick(int position, TimeStampRecord record);
    }

    /**
     * Header row of a result group: a title plus a clear button that is shown only for history
     * groups.
     */
    private static class GroupTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView clearButton;
        private static final int layoutRes = R.layout.suggestion_search_title_item_layout;

        public GroupTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            clearButton = itemView.findViewById(R.id.clear_history);
        }
    }

    /**
     * Row for one history record or suggestion; both adapters use it.
     */
    private static class HistoryItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView labelView;
        private ImageView deleteButton;
        private static final int layoutRes = R.layout.search_history_item;

        public HistoryItemViewHolder(@NonNull View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.label);
            deleteButton = itemView.findViewById(R.id.delete);
            iconView = itemView.findViewById(R.id.icon);
        }

        // Short keywords bold each of their characters in order; longer ones bold the whole match.
        private static CharSequence highlightMatch(String keyword, String text) {
            // Null or empty input returns the text unchanged, so the plain history list, which
            // passes "", gets no bolding.
            if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(text)) {
                return text;
            }
            String lowerKeyword = keyword.toLowerCase();
            String lowerText = text.toLowerCase();
            SpannableStringBuilder spanWord = new SpannableStringBuilder(text);
            // Short path example: keyword "ab" in "Cab Ab" bolds the 'a' at index 1, searches
            // again from index 2 and bolds the 'b' there; each character must occur after the
            // previous match.
            if (lowerKeyword.length() <= 3) {
                int start = 0;
                for (int i = 0; i < lowerKeyword.length(); i++) {
                    int firstIndex = lowerText.indexOf(lowerKeyword.charAt(i), start);
                    if (firstIndex > -1) {
                        spanWord.setSpan(new StyleSpan(Typeface.BOLD), firstIndex, firstIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        start = firstIndex + 1;
                    } else {
                        // One missing character clears every span set so far, so a partial match
                        // shows no bold at all; e.g. "az" in "Cab" ends unbolded.
                        spanWord.clearSpans();
                        break;
                    }
                }
            } else {
                // Longer keywords bold only the first case-insensitive occurrence; "goog" in
                // "Google" bolds indices 0 up to 4.
                int firstIndex = lowerText.indexOf(lowerKeyword);
                if (firstIndex > -1) {
                    spanWord.setSpan(new StyleSpan(Typeface.BOLD), firstIndex, firstIndex + lowerKeyword.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            return spanWord;
        }

        /**
         * Listeners are set again on every bind because holders are reused for other rows; a null
         * record leaves the holder as it was.
         */
        private void bindRecord(TimeStampRecord record, String keyword, int position, BrowserSearchHistoryView.HistoryClickListener historyClickListener, BrowserSearchHistoryView.ItemClickListener<String> itemClickListener) {
            if (record == null) {
                return;
            }
            String name = record.getName();
            // The icon depends on whether GoogleSearcher accepts the trimmed name; the name must
            // be non-null for trim.
            if (!GoogleSearcher.INSTANCE.isSearchKey(name.trim())) {
                iconView.setImageResource(R.drawable.icon_browser_search);
            } else {
                iconView.setImageResource(R.drawable.browser_search);
            }
            labelView.setText(highlightMatch(keyword, name));
            itemView.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, record.getName());
                }
            });
            deleteButton.setOnClickListener(view -> {
                if (historyClickListener != null) {
                    historyClickListener.onHistoryClick(position, record);
                }
            });
        }
    }

    /**
     * Top row of the plain history list: hot labels in a flex layout plus the history title and
     * clear-all button.
     */
    private static class HotLabelViewHolder extends RecyclerView.ViewHolder {
        public static int layoutRes = R.layout.browser_search_history_top;
        private FlexBoxLayout hotLabelLayout;
        private ViewGroup hotContainer;
        private ViewGroup historyTitle;
        private ImageView clearHistoryButton;
        private Context context;

        public HotLabelViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            hotContainer = itemView.findViewById(R.id.hot_container);
            hotLabelLayout = itemView.findViewById(R.id.hot_message_layout);
            historyTitle = itemView.findViewById(R.id.history_list_title);
            clearHistoryButton = itemView.findViewById(R.id.clear_history);
        }

        /**
         * A null response, null list or empty list hides the whole hot container.
         */
        private void bindHotLabels(BrowserHotLabelResponse response, BrowserSearchHistoryView.ItemClickListener<BrowserHotLabelResponse.Label> listener) {
            if (response == null || response.getList() == null || response.getList().isEmpty()) {
                hotContainer.setVisibility(View.GONE);
            } else {
                hotContainer.setVisibility(View.VISIBLE);
                // Old label views are removed first, so rebinding the header never duplicates
                // labels.
                hotLabelLayout.removeAllViews();
                hotLabelLayout.setHorizontalSpace(DensityUtils.dp2px(context, 5.0F));
                hotLabelLayout.setMaxLines(PrivacySettings.getSearchHotShowMaxLines());
                hotLabelLayout.setVerticalSpace(DensityUtils.dp2px(context, 5.0F));
                int i = 0;
                for (BrowserHotLabelResponse.Label label : response.getList()) {
                    TextView lineView = (TextView) LayoutInflater.from(context).inflate(R.layout.browser_hot_search_label_item, null);
                    // Copies the loop index into a final local so each label's listener reports
                    // its own position.
                    final int finalI = i;
                    lineView.setOnClickListener(view -> {
                        if (listener != null) {
                            listener.onItemClick(finalI, label);
                        }
                    });
                    lineView.setText(label.getKey());
                    hotLabelLayout.addView(lineView);
                    i++;
                }
            }
        }
    }

    /**
     * Adapter for keyword mode; groups live in mGroups, and each one gets a title holder and child
     * holders through the create and bind overrides below.
     */
    private static class SearchGroupAdapter extends GroupRecyclerAdapter<SearchResultGroup, GroupTitleViewHolder, HistoryItemViewHolder> {

        private ItemClickListener<String> itemClickListener;
        private HistoryClickListener historyClickListener;
        private GroupClickListener groupClickListener;
        /**
         * Keyword of the current data, used to highlight children and in click statistics; set by
         * updateData.
         */
        private String keyword;

        public SearchGroupAdapter(List<SearchResultGroup> groups) {
            super(groups);
        }


        /**
         * Removes every group of the given type, recounts rows, then refreshes the whole list.
         */
        private void removeGroup(int type) {
            Iterator<SearchResultGroup> it = mGroups.iterator();
            while (it.hasNext()) {
                SearchResultGroup group = it.next();
                if (group.getType() == type) {
                    it.remove();
                }
            }
            updateItemCount();
            notifyDataSetChanged();
        }

        @Override
        protected HistoryItemViewHolder onCreateChildViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(HistoryItemViewHolder.layoutRes, parent, false);
            return new HistoryItemViewHolder(view);
        }

        @Override
        protected GroupTitleViewHolder onCreateGroupViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(GroupTitleViewHolder.layoutRes, parent, false);
            return new GroupTitleViewHolder(view);
        }

        @Override
        protected void onBindGroupViewHolder(GroupTitleViewHolder viewHolder, int position) {
            SearchResultGroup group = mGroups.get(position);
            viewHolder.titleView.setText(group.getTitle());
            // The listener is set on every group, but the button is hidden below for anything but
            // history groups.
            viewHolder.clearButton.setOnClickListener(v -> {
                if (groupClickListener != null) {
                    groupClickListener.onClearClick(group);
                }
            });
            if (group.getType() == 1) {
                viewHolder.clearButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.clearButton.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onBindChildViewHolder(HistoryItemViewHolder viewHolder, int groupPosition, int childPosition, boolean isLastChild) {
            SearchResultGroup group = mGroups.get(groupPosition);
            // Listener position is child index plus group index, e.g. child 2 of group 1 gives 3.
            int position = childPosition + groupPosition;
            if (group.getType() == 1) {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
                // History rows go through bindRecord, which sets the label, icon and delete
                // handler; the wrapping listener adds the relevant-history statistic.
                viewHolder.bindRecord((TimeStampRecord) group.getItem(childPosition), keyword, position, historyClickListener, (clickedPosition, item) -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(clickedPosition, item);
                    }
                    StatisticsReporter.getInstance().sendStatisticWithExpands("private_brower", "search_relevanthistory_click", new String[]{group.getItemLabel(childPosition), keyword}, false);
                });
            } else {
                // Suggestion rows have no record to delete, so the button is hidden and the click
                // handler and highlighted label are set here directly.
                viewHolder.deleteButton.setVisibility(View.GONE);
                viewHolder.itemView.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, group.getItemLabel(childPosition));
                    }
                    StatisticsReporter.getInstance().sendStatisticWithExpands("private_brower", "search_suggestion_click", new String[]{group.getItemLabel(childPosition), keyword}, false);
                });
                viewHolder.labelView.setText(HistoryItemViewHolder.highlightMatch(keyword, group.getItemLabel(childPosition)));
            }
        }

        /**
         * History groups show at most 5 rows, e.g. 8 matches give 5; suggestion groups show every
         * item.
         */
        @Override
        protected int getChildCount(SearchResultGroup searchResultGroup) {
            if (searchResultGroup.getType() == 1) {
                return Math.min(searchResultGroup.getCount(), 5);
            } else {
                return searchResultGroup.getCount();
            }
        }

        /**
         * The keyword is stored before the data swap, so rows bound during the refresh already
         * highlight with it.
         */
        public void updateData(String keyword, List<SearchResultGroup> groups) {
            this.keyword = keyword;
            super.updateAdapterData(groups);
        }

        private void setItemClickListener(ItemClickListener<String> itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        private void setHistoryClickListener(HistoryClickListener historyClickListener) {
            this.historyClickListener = historyClickListener;
        }

        private void setGroupClickListener(GroupClickListener groupClickListener) {
            this.groupClickListener = groupClickListener;
        }

        /**
         * Removes the record from history groups, drops any group of either type that is left
         * empty, then recounts rows and refreshes.
         */
        private void removeHistoryRecord(TimeStampRecord record) {
            Iterator<SearchResultGroup> it = mGroups.iterator();
            while (it.hasNext()) {
                SearchResultGroup group = it.next();
                if (group.getType() == 1) {
                    group.removeItem(record);
                }
                if (group.getCount() == 0) {
                    it.remove();
                }
            }
            updateItemCount();
            notifyDataSetChanged();
        }
    }

    /**
     * Non-static so it can open the outer clear-all dialog; row 0 is always the hot-label header
     * and every later row is a history record.
     */
    private class BrowserSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private BrowserSearchHistoryView.ItemClickListener<String> itemClickListener;

        private BrowserSearchHistoryView.HistoryClickListener historyClickListener;
        private BrowserSearchHistoryView.ItemClickListener<BrowserHotLabelResponse.Label> hotLabelClickListener;

        private BrowserHotLabelResponse hotLabelResponse;

        private List<TimeStampRecord> historyItems = new ArrayList<>();

        private final static int TYPE_HOT_HEADER = 3;
        private final static int TYPE_HISTORY_ITEM = 4;

        @Override
        public int getItemCount() {
            // The extra row is the header, which is present even with no history.
            return historyItems.size() + 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == TYPE_HISTORY_ITEM) {
                // Row positions are shifted by one because the header sits at 0; the empty keyword
                // passed to bindRecord means no highlighting.
                TimeStampRecord record = historyItems.get(position - 1);
                ((HistoryItemViewHolder) holder).bindRecord(record, "", position, historyClickListener, (clickedPosition, item) -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(clickedPosition, item);
                    }
                    StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower", "address_click_history", item, false);
                });
            } else if (type == TYPE_HOT_HEADER) {
                HotLabelViewHolder viewHolder = (HotLabelViewHolder) holder;
                bindHotLabelHeader(viewHolder, hotLabelResponse, hotLabelClickListener);
                // The history title is hidden while there are no records, leaving only the hot
                // labels.
                if (historyItems.isEmpty()) {
                    viewHolder.historyTitle.setVisibility(View.GONE);
                } else {
                    viewHolder.historyTitle.setVisibility(View.VISIBLE);
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HISTORY_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(HistoryItemViewHolder.layoutRes, parent, false);
                return new HistoryItemViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(HotLabelViewHolder.layoutRes, parent, false);
                return new HotLabelViewHolder(view);
            }
        }

        private void setItemClickListener(BrowserSearchHistoryView.ItemClickListener<String> itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        /**
         * Copies the records into this adapter's own list; null or empty input leaves the list
         * empty.
         */
        public void setHistoryItems(List<TimeStampRecord> historyItems) {
            this.historyItems.clear();
            if (historyItems != null && !historyItems.isEmpty()) {
                this.historyItems.addAll(historyItems);
            }
            notifyDataSetChanged();
        }

        private void setHotLabelResponse(BrowserHotLabelResponse hotLabelResponse) {
            this.hotLabelResponse = hotLabelResponse;
            notifyDataSetChanged();
        }

        /**
         * Counting starts at 1 because the header occupies row 0, so removing the third record
         * reports row 3; only the first record with that id is removed.
         */
        private void removeHistoryById(long id) {
            Iterator<TimeStampRecord> it = historyItems.iterator();
            int position = 1;
            while (it.hasNext()) {
                TimeStampRecord record = it.next();
                if (record.getId() == id) {
                    it.remove();
                    notifyItemRemoved(position);
                    break;
                }
                position++;
            }
        }

        private void setHistoryClickListener(BrowserSearchHistoryView.HistoryClickListener historyClickListener) {
            this.historyClickListener = historyClickListener;
        }

        private void setHotLabelClickListener(BrowserSearchHistoryView.ItemClickListener<BrowserHotLabelResponse.Label> hotLabelClickListener) {
            this.hotLabelClickListener = hotLabelClickListener;
        }

        /**
         * The clear button opens the dialog only while there are history records; otherwise taps
         * do nothing.
         */
        private void bindHotLabelHeader(HotLabelViewHolder viewHolder, BrowserHotLabelResponse response, BrowserSearchHistoryView.ItemClickListener<BrowserHotLabelResponse.Label> listener) {
            viewHolder.clearHistoryButton.setOnClickListener(view -> {
                if (!historyItems.isEmpty()) {
                    showClearAllDialog();
                }
            });
            viewHolder.bindHotLabels(response, listener);
        }

        @Override
        public int getItemViewType(int position) {
            // Only row 0 is the header; every other position is a history item.
            return position == 0 ? TYPE_HOT_HEADER : TYPE_HISTORY_ITEM;
        }
    }
}
