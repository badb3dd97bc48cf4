// Replacement of BaseRecyclerViewAdapterHelper's BaseQuickAdapter for this build: only the members the app calls.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.IExpandable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over a live data list: optional header row (all header views stacked),
 * the items (convert binds each), a load-more footer, and an empty view shown alone while the
 * data is empty. Positions given to listeners and getItem are data indexes.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    static final int HEADER_VIEW = 0x00000111;
    static final int LOADING_VIEW = 0x00000222;
    static final int EMPTY_VIEW = 0x00000555;

    private static final int LOAD_DEFAULT = 1;
    private static final int LOAD_LOADING = 2;
    private static final int LOAD_FAIL = 3;
    private static final int LOAD_END = 4;

    protected Context mContext;
    protected List<T> mData;
    private final int layoutResId;
    private RecyclerView recyclerView;
    private LinearLayout headerLayout;
    private View emptyView;
    private OnItemClickListener itemClickListener;
    private OnItemChildClickListener itemChildClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable;
    private int loadMoreStatus = LOAD_DEFAULT;

    public BaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        this.layoutResId = layoutResId;
        mData = data == null ? new ArrayList<>() : data;
    }

    protected abstract void convert(K helper, T item);

    /** Binds one data row; sectioned adapters split headers from items here. */
    protected void bindItem(K helper, T item) {
        convert(helper, item);
    }

    /** The view type of the data row at index; 0 unless a subclass has several. */
    protected int getDefItemViewType(int index) {
        return 0;
    }

    /** The row layout for a data view type. */
    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    @NonNull
    public List<T> getData() {
        return mData;
    }

    @Nullable
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Replaces the data; load-more starts over. */
    public void setNewData(@Nullable List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        loadMoreEnable = loadMoreListener != null;
        loadMoreStatus = LOAD_DEFAULT;
        notifyDataSetChanged();
    }

    public void addData(@NonNull Collection<? extends T> newData) {
        mData.addAll(newData);
        // This stub redraws every row; the library notifies only the inserted range.
        notifyDataSetChanged();
    }

    public void bindToRecyclerView(RecyclerView view) {
        recyclerView = view;
        view.setAdapter(this);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        itemChildClickListener = listener;
    }

    void dispatchChildClick(View view, int adapterPosition) {
        if (itemChildClickListener != null) {
            itemChildClickListener.onItemChildClick(this, view, adapterPosition - getHeaderLayoutCount());
        }
    }

    // ---------------------------------------------------------------- header and empty view

    public void addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
        }
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    public void removeHeaderView(View header) {
        if (headerLayout == null) return;
        headerLayout.removeView(header);
        notifyDataSetChanged();
    }

    private int getHeaderLayoutCount() {
        return headerLayout != null && headerLayout.getChildCount() > 0 ? 1 : 0;
    }

    /** Shown instead of every row while the data is empty. */
    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    private boolean showsEmptyView() {
        return emptyView != null && mData.isEmpty();
    }

    // ---------------------------------------------------------------- load more

    /** The listener is called when the footer comes into view, once per loadMoreComplete/Fail. */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView view) {
        loadMoreListener = listener;
        loadMoreEnable = true;
        loadMoreStatus = LOAD_DEFAULT;
        if (recyclerView == null) recyclerView = view;
    }

    private int getLoadMoreViewCount() {
        return loadMoreListener != null && loadMoreEnable && !mData.isEmpty() ? 1 : 0;
    }

    private void setLoadMoreStatus(int status) {
        loadMoreStatus = status;
        if (getLoadMoreViewCount() == 1) notifyItemChanged(getHeaderLayoutCount() + mData.size());
    }

    public void loadMoreComplete() {
        setLoadMoreStatus(LOAD_DEFAULT);
    }

    public void loadMoreEnd() {
        setLoadMoreStatus(LOAD_END);
    }

    public void loadMoreFail() {
        setLoadMoreStatus(LOAD_FAIL);
    }

    /** Hides the footer now, and brings it back once laid out if the rows overflow the view. */
    public void disableLoadMoreIfNotFullPage() {
        setLoadMoreEnable(false);
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) return;
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.post(() -> {
            boolean fullPage = manager.findLastCompletelyVisibleItemPosition() + 1 != getItemCount()
                    || manager.findFirstCompletelyVisibleItemPosition() != 0;
            if (fullPage) setLoadMoreEnable(true);
        });
    }

    private void setLoadMoreEnable(boolean enable) {
        int before = getLoadMoreViewCount();
        loadMoreEnable = enable;
        int after = getLoadMoreViewCount();
        int footer = getHeaderLayoutCount() + mData.size();
        if (before == 1 && after == 0) {
            notifyItemRemoved(footer);
        } else if (before == 0 && after == 1) {
            loadMoreStatus = LOAD_DEFAULT;
            notifyItemInserted(footer);
        }
    }

    private void bindLoadMore(K holder) {
        TextView text = (TextView) holder.itemView;
        if (loadMoreStatus == LOAD_DEFAULT) {
            loadMoreStatus = LOAD_LOADING;
            if (recyclerView != null) {
                recyclerView.post(loadMoreListener::onLoadMoreRequested);
            } else {
                loadMoreListener.onLoadMoreRequested();
            }
        }
        text.setText(loadMoreStatus == LOAD_FAIL ? "加载失败，点击重试"
                : loadMoreStatus == LOAD_END ? "没有更多数据了" : "正在加载...");
        text.setOnClickListener(loadMoreStatus != LOAD_FAIL ? null : v -> setLoadMoreStatus(LOAD_DEFAULT));
    }

    // ---------------------------------------------------------------- expandable items

    /** Shows the sub items of the item at index right after it (and theirs, where expanded). */
    @SuppressWarnings("unchecked")
    public int expand(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable) || ((IExpandable<?>) item).isExpanded()) return 0;
        IExpandable<?> expandable = (IExpandable<?>) item;
        expandable.setExpanded(true);
        List<T> shown = new ArrayList<>();
        addShownSubItems(expandable, shown);
        mData.addAll(position + 1, shown);
        notifyDataSetChanged();
        return shown.size();
    }

    @SuppressWarnings("unchecked")
    private void addShownSubItems(IExpandable<?> parent, List<T> out) {
        if (parent.getSubItems() == null) return;
        for (Object sub : parent.getSubItems()) {
            out.add((T) sub);
            if (sub instanceof IExpandable && ((IExpandable<?>) sub).isExpanded()) {
                addShownSubItems((IExpandable<?>) sub, out);
            }
        }
    }

    /** Removes the rows shown under the item at index. */
    public int collapse(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable) || !((IExpandable<?>) item).isExpanded()) return 0;
        IExpandable<?> expandable = (IExpandable<?>) item;
        List<T> shown = new ArrayList<>();
        addShownSubItems(expandable, shown);
        int count = Math.min(shown.size(), mData.size() - position - 1);
        mData.subList(position + 1, position + 1 + count).clear();
        expandable.setExpanded(false);
        notifyDataSetChanged();
        return count;
    }

    /**
     * The index of the item's parent: the nearest earlier item of a lower level. A top-level
     * item gives its own index; level -1 or an item not in the data gives -1.
     */
    public int getParentPosition(@NonNull T item) {
        int position = mData.indexOf(item);
        if (position == -1) return -1;
        int level = item instanceof IExpandable ? ((IExpandable<?>) item).getLevel() : Integer.MAX_VALUE;
        if (level == 0) return position;
        if (level == -1) return -1;
        for (int i = position - 1; i >= 0; i--) {
            T before = mData.get(i);
            if (before instanceof IExpandable) {
                int beforeLevel = ((IExpandable<?>) before).getLevel();
                if (beforeLevel >= 0 && beforeLevel < level) return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- RecyclerView.Adapter

    @Override
    public int getItemCount() {
        if (showsEmptyView()) return 1;
        return getHeaderLayoutCount() + mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmptyView()) return EMPTY_VIEW;
        int headers = getHeaderLayoutCount();
        if (position < headers) return HEADER_VIEW;
        int index = position - headers;
        return index < mData.size() ? getDefItemViewType(index) : LOADING_VIEW;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == HEADER_VIEW || viewType == EMPTY_VIEW) {
            view = new FrameLayout(mContext);
            int height = viewType == EMPTY_VIEW ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else if (viewType == LOADING_VIEW) {
            // This stub's footer is a plain centred text with fixed messages, whereas the
            // library's default footer is a LoadMoreView inflated from its own layout, with a
            // progress indicator.
            TextView footer = new TextView(mContext);
            footer.setGravity(Gravity.CENTER);
            footer.setTextColor(0xFF888888);
            int height = (int) (40 * mContext.getResources().getDisplayMetrics().density);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            view = footer;
        } else {
            view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        }
        // This stub always creates a plain BaseViewHolder and casts it to K, whereas the library
        // creates an instance of the adapter's K subclass by reflection; a subclass holder type
        // fails here with a ClassCastException wherever it is used as that subclass.
        BaseViewHolder holder = new BaseViewHolder(view);
        holder.adapter = this;
        return (K) holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
                putInto((ViewGroup) holder.itemView, headerLayout);
                break;
            case EMPTY_VIEW:
                putInto((ViewGroup) holder.itemView, emptyView);
                break;
            case LOADING_VIEW:
                bindLoadMore(holder);
                break;
            default:
                if (itemClickListener != null) {
                    holder.itemView.setOnClickListener(v -> {
                        int adapterPosition = holder.getAdapterPosition();
                        if (itemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                            itemClickListener.onItemClick(this, v, adapterPosition - getHeaderLayoutCount());
                        }
                    });
                }
                bindItem(holder, mData.get(position - getHeaderLayoutCount()));
        }
    }

    /** Moves the shared header/empty view into this holder's frame. */
    private static void putInto(ViewGroup frame, View view) {
        if (view.getParent() == frame) return;
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        frame.removeAllViews();
        frame.addView(view);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView view) {
        super.onAttachedToRecyclerView(view);
        mContext = view.getContext();
        if (view.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) view.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    boolean full = type == HEADER_VIEW || type == EMPTY_VIEW || type == LOADING_VIEW;
                    return full ? manager.getSpanCount() : 1;
                }
            });
        }
    }
}
