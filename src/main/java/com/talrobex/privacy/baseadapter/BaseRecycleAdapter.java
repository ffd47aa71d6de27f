package com.talrobex.privacy.baseadapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter whose rows are chosen by the item's class: each registered class has a
 * view creator and a presenter factory. Subclasses register in registerMVP (called before the
 * first row is made) or in their own constructor.
 */
public abstract class BaseRecycleAdapter<T> extends RecyclerView.Adapter<BaseRecycleAdapter.Holder> {

    public interface ViewCreator<V extends View> {
        V create(ViewGroup parent);
    }

    public interface ItemHolderFactory<V extends View, M> {
        BaseDataPresenter<V, M> create(V view);
    }

    private final List<Class<?>> classes = new ArrayList<>();
    private final List<ViewCreator<?>> creators = new ArrayList<>();
    private final List<ItemHolderFactory<?, ?>> factories = new ArrayList<>();
    private boolean registered;

    protected List<T> dataList = new ArrayList<>();

    protected abstract void registerMVP();

    public <V extends View, M> void register(Class<M> cls, ViewCreator<V> creator, ItemHolderFactory<V, M> factory) {
        classes.add(cls);
        creators.add(creator);
        factories.add(factory);
    }

    private void ensureRegistered() {
        if (!registered) {
            registered = true;
            registerMVP();
        }
    }

    public List<T> getData() {
        return dataList;
    }

    /**
     * Rows of several registered classes may share one list, so any list is taken.
     */
    @SuppressWarnings("unchecked")
    public void setData(List<?> data) {
        dataList = data == null ? new ArrayList<>() : new ArrayList<>((List<T>) data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * The index of the item's registered class: the exact class first, else a superclass.
     */
    @Override
    public int getItemViewType(int position) {
        ensureRegistered();
        Object item = dataList.get(position);
        int type = classes.indexOf(item.getClass());
        if (type < 0) {
            for (int i = 0; i < classes.size(); i++) {
                if (classes.get(i).isInstance(item)) {
                    return i;
                }
            }
            throw new IllegalStateException("No view registered for " + item.getClass());
        }
        return type;
    }

    @NonNull
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ensureRegistered();
        View view = creators.get(viewType).create(parent);
        BaseDataPresenter presenter = ((ItemHolderFactory) factories.get(viewType)).create(view);
        return new Holder(view, presenter);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // A model registered with no presenter (a blank cell) binds nothing.
        if (holder.presenter != null) {
            holder.presenter.bind(dataList.get(position));
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final BaseDataPresenter<View, Object> presenter;

        Holder(View view, BaseDataPresenter<View, Object> presenter) {
            super(view);
            this.presenter = presenter;
        }
    }
}
