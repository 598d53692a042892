/*
 * Binds a RemoteListDataModel to a list view and lays out positions as an optional header, then
 * either the data rows or one empty or error placeholder, then an optional more row, then an
 * optional footer. Subclasses only choose the cell class for each row. Cells are created by
 * reflection, stored on the row view's tag and reused while the class matches. setDataModel must
 * run before anything that reads listData, and setListView must run before rows are drawn, so that
 * the placeholders exist. The adapter registers itself with the model to hear about loads, and
 * release removes that registration.
 */
package com.bralalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bralalin.cell.ListCell;
import com.bralalin.desafinado.R;
import com.peltanix.data.DataCallback;
import com.peltanix.data.RemoteListDataModel;

/**
 * 异步加载及切换
 * 刷新／加载更多监听
 * 独立布局的header footer等辅助view的获取
 * 刷新／加载更多／无数据／错误 等显示，以及data显示的切换
 */
public abstract class ListDataAdapter extends BaseAdapter
        implements DataCallback, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * Given to each newly created cell, so the cell can ask the host for the data it needs.
     */
    AdapterListener adapterListener;

    RemoteListDataModel listData;
    ViewGroup listView;
    View emptyView;
    View errorView;
    View moreView;
    View headerView;
    View footerView;

    /**
     * After registration, each load result arrives in onDataReceived, which redraws the list.
     */
    public void setDataModel(RemoteListDataModel dataModel) {
        listData = dataModel;
        listData.addCallback(this);
    }

    public void setAdapterListener(AdapterListener listener) {
        adapterListener = listener;
    }

    /**
     * When the list is wrapped in a PullToRefreshListView, views are inflated against the inner
     * ListView so that they get its layout params; attachToRoot is false, so they are only created
     * and not added.
     */
    public void setListView(ViewGroup listView) {
        this.listView = listView;
        ViewGroup rootView = listView;
        if (listView instanceof PullToRefreshListView) {
            rootView = ((PullToRefreshListView) listView).getRefreshableView();
        }
        LayoutInflater inflater = LayoutInflater.from(listView.getContext());
        // A layout id of 0 means that view is not created, and the getCount and getView branches
        // for it never match.
        if (getEmptyViewRes() != 0) {
            emptyView = inflater.inflate(getEmptyViewRes(), rootView, false);
        }
        if (getErrorViewRes() != 0) {
            errorView = inflater.inflate(getErrorViewRes(), rootView, false);
        }
        if (getMoreViewRes() != 0) {
            moreView = inflater.inflate(getMoreViewRes(), rootView, false);
        }
        if (getHeaderViewRes() != 0) {
            headerView = inflater.inflate(getHeaderViewRes(), rootView, false);
        }
        if (getFooterViewRes() != 0) {
            footerView = inflater.inflate(getFooterViewRes(), rootView, false);
        }
    }

    public void release() {
        listData.removeCallback(this);
    }

    public void loadData() {
        listData.load();
    }

    @Override
    public int getCount() {
        int count = getRowCount();
        // When the list is empty, the placeholder takes the place of the more row. For example, 0
        // rows with a header gives 2; 10 rows with more pending, a header and a footer gives 13.
        if (count == 0 && (emptyView != null || errorView != null)) count++;//0 or 1
        else if (moreView != null && listData.hasMore()) count++;

        if (headerView != null) {
            count++;
        }
        if (footerView != null) {
            count++;
        }

        return count;
    }

    /**
     * the list data count, used by `getCount`.
     * subclasses may override this function.
     */
    int getRowCount() {
        return listData.getListSize();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Override these to swap the layouts. Header and footer return 0, so they stay absent unless a
     * subclass overrides them or setHeaderView or setFooterView is called.
     */
    int getEmptyViewRes() {
        return R.layout.empty_view;
    }

    int getErrorViewRes() {
        return R.layout.error_view;
    }

    int getMoreViewRes() {
        return R.layout.more_view;
    }

    int getHeaderViewRes() {
        return 0;
    }

    int getFooterViewRes() {
        return 0;
    }

    /**
     * The height left under the header, so that a placeholder fills the visible list. For example,
     * a list of 800 with a header of 200 gives 600; the result is 0 before setListView.
     */
    int getListContentHeight() {
        if (listView == null) return 0;
        int height = listView.getHeight();
        if (headerView != null) height -= headerView.getHeight();
        return height;
    }

    public void adjustHeight(View view) {
        // The view must already carry layout params, which inflating with a root provides.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = getListContentHeight();
        view.setLayoutParams(lp);
    }

    public void setHeaderView(View view) {
        // The count changes with the header, so the list is notified to lay out again.
        headerView = view;
        notifyDataSetChanged();
    }

    public void setFooterView(View view) {
        footerView = view;
        notifyDataSetChanged();
    }

    /**
     * something about data empty here, if you wanna change the emptyView's content.
     *
     * @param view emptyView
     */
    protected void onEmpty(View view) {

    }

    /**
     * something about data error here, if you wanna change the errorView's content.
     *
     * @param view errorView
     */
    protected void onError(View view, int errCode) {

    }

    /**
     * Overridable hook for the more view; it does nothing by default.
     */
    protected void onMore(View view) {

    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        View view = null;
        if (headerView != null && position == 0) {
            view = headerView;
        } else if (getRowCount() == 0 && (footerView == null || position < getCount() - 1)) {
            if (listData.getDataState() == RemoteListDataModel.STATE_ERROR) {
                adjustHeight(errorView);
                onError(errorView, listData.getErrorCode());
                view = errorView;
            } else {
                adjustHeight(emptyView);
                onEmpty(emptyView);
                view = emptyView;
            }
        } else {
            // From here, position indexes the data list.
            if (headerView != null) position--;
            // Positions past the data rows go to the more view, then to the footer.
            if (getRowCount() == position && moreView != null && listData.hasMore()) {
                view = moreView;
            } else if (footerView != null && getRowCount() <= position) {
                view = footerView;
            } else {
                // The special views are single shared instances, so they must never be reused as a
                // cell's row.
                if (convertView == emptyView ||
                        convertView == errorView ||
                        convertView == moreView ||
                        convertView == headerView ||
                        convertView == footerView) {
                    convertView = null;
                }
                Class<? extends ListCell> cellType = getCellType(getJsonItemAt(position), position);
                ListCell cell = null;

                if (convertView != null) {

                    cell = (ListCell) convertView.getTag(R.id.tag_cell);

                    // A recycled row built by a different cell class is discarded, so a row is
                    // never bound by the wrong cell type.
                    if (cell != null && cell.getClass() != cellType) {
                        cell = null;
                        convertView = null;
                    }
                }

                if (cell == null) {
                    try {
                        // newInstance needs an accessible no-argument constructor on the cell
                        // class.
                        cell = cellType.newInstance();
                        convertView = cell.loadView(parent, position);
                        convertView.setTag(R.id.tag_cell, cell);
                        //为Cell添加adapterListener, 用于接收Cell所需要的远程数据
                        cell.adapterListener = adapterListener;
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }

                Object data = getJsonItemAt(position);

                // Both new and reused cells are rebound here, so the cell must fully reset its
                // view from data.
                cell.setData(data, position);
                view = convertView;

            }
        }

        return view;
    }

    /**
     * @param position index in the data list, without the headerView.
     */
    Object getJsonItemAt(int position) {
        return listData.getJsonItemAt(position);
    }

    /**
     * decides which type of cell shows the data at the position
     */
    abstract Class<? extends ListCell> getCellType(Object json, int position);

    /**
     * #region DataCallback
     */


    @Override
    public void onDataReceived(RemoteListDataModel dataModel, Object obj) {
        // The pull spinner is stopped before the redraw, so it does not keep spinning after a
        // load.
        if (listView instanceof PullToRefreshListView) {
            ((PullToRefreshListView) listView).onRefreshComplete();
        }
        notifyDataSetChanged();
    }

    /**
     * #endregion
     */

    /**
     * #region Refresh & LoadMore listener
     */


    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshData();
    }

    /**
     * #endregion
     */

    /**
     * #region cell click release
     */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The index is reduced twice when a header is set and once otherwise. With a header,
        // position 2 maps to row 0; without one, position 1 maps to row 0. Positions outside the
        // rows (placeholder, more or footer) are ignored.
        if (headerView != null) position--;
        if (--position < 0 || position >= getRowCount()) return;
        ListCell cell = (ListCell) view.getTag(R.id.tag_cell);
        cell.onCellClick(parent, view, position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (headerView != null) position--;
        // The same mapping as for a click; returning false leaves a long press outside the rows
        // unconsumed.
        if (--position < 0 || position >= getRowCount()) return false;
        ListCell cell = (ListCell) view.getTag(R.id.tag_cell);
        return cell.onCellLongClick(parent, view, position);
    }

    /**
     * #endregion
     */

    /**
     * #region PullToRefreshBase.OnLastItemVisibleListener
     */

    @Override
    public void onLastItemVisible() {
        // Loading more is requested only while the model reports that more pages exist.
        if (listData.hasMore()) {
            listData.loadMore();
        }
    }

    /**
     * #endregion
     */

    public void refreshData() {
        listData.refresh();
    }

}
