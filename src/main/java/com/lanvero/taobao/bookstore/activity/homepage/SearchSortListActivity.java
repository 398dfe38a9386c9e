/*
 * Shows book search results for either a category id or a press keyword, in three lists sorted by
 * sales, by price and by shelf date, with a tab row that picks which list is visible. Each list
 * ends with one shared placeholder bean whose isBook is false, and tapping it acts as a "load
 * more" row. A tap on that row runs TaohuaSearBookTask, which fetches the next page for that sort,
 * inserts the books before the placeholder, advances that list's page counter and drops the
 * placeholder once a page comes back short. onCreate must read the extras before the first task
 * starts, because doInBackground reads isPress, mKeyword and mCategoryId. Tapping a book opens
 * BookInfoActivity with the row position as request code, and on return the shared static
 * LIKE_SUCCESS flag decides whether that row's favorite count goes up by one.
 */
package com.lanvero.taobao.bookstore.activity.homepage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.activity.basic.TaobaoBookStoreActivity;
import com.lanvero.taobao.bookstore.adapter.CommonBookListAdapter;
import com.lanvero.taobao.bookstore.common.TaobaoBookStoreConstant;
import com.lanvero.taobao.bookstore.domain.PressInfoBean;
import com.lanvero.taobao.bookstore.domain.TaohuaBookBean;
import com.lanvero.taobao.bookstore.http.TaobaoHttpClient;
import com.lanvero.taobao.bookstore.http.request.TaohuaItemsSearchRequest;
import com.lanvero.taobao.bookstore.http.response.TaohuaItemsSearchResponse;
import com.lanvero.taobao.bookstore.http.response.base.ITaobaoBookStroeResponse;
import com.lanvero.taobao.bookstore.log.Log;
import com.lanvero.taobao.bookstore.util.CommonUtil;
import com.lanvero.taobao.bookstore.widget.TaobaoProgressDilog;

import java.util.ArrayList;

/**
 * @describe 书店搜索结果页
 */
public class SearchSortListActivity extends TaobaoBookStoreActivity {

    /**
     * Log tag used by the inner task when a request succeeds at the transport level.
     */
    private final String tag = "SearchSortListActivity";

    /**
     * Three tab labels, the layout whose background is swapped to mark the active tab, and one
     * ListView per sort order.
     */
    private TextView xiaoliang, jiage, shijian;
    private LinearLayout bg_layout;
    private ListView xiaoliang_lv, jiage_lv, shijian_lv;
    private View.OnClickListener listener;

    /**
     * Hold the most recently started task for each tab; load-more taps and retries create local
     * tasks instead and do not replace these.
     */
    private TaohuaSearBookTask mXiaoliangTask, mJiageTask, mShijianTask;
    private CommonBookListAdapter mXiaoliangAdapter, mJiageAdapter,
            mShijianAdapter;
    /**
     * Page numbers sent as pageNo. Each starts at 1, rises by one after every non-empty successful
     * response for its sort, and goes back to 1 when another tab is selected.
     */
    private long mCurrentPage_xiaoliang = 1, mCurrentPage_jiage = 1,
            mCurrentPage_shijian = 1;
    /**
     * Backing lists for the three adapters. They are mutated in place and the matching adapter is
     * notified afterward, and row positions from clicks and request codes index straight into
     * them.
     */
    private ArrayList<TaohuaBookBean> mXiaoliangList, mJiageList, mShijianList;

    /** 当前选重的按钮 */
    private int mCurrentBtnId;

    /**
     * Search mode: isPress means keyword search with mKeyword; otherwise the request filters by
     * mCategoryId.
     */
    private long mCategoryId;
    private boolean isPress;
    private PressInfoBean mPressInfoBean;

    /** 页面传递过来的字段 */
    private String mActionFrom, mKeyword;

    /**
     * The single placeholder bean used as the trailing "load more" row in all three lists; the
     * same instance is re-added whenever a list is reset.
     */
    private TaohuaBookBean tb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage_searchsort_activity);
        displayBackBtn();
        // Views, lists and adapters are set up before the extras are read, so they already exist
        // when the first task's onPostExecute writes into mXiaoliangList.
        _initViews();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // from_action picks the mode. A non-null value matching neither action skips both
            // branches, so isPress stays false and mCategoryId stays 0, and the search still
            // starts.
            mActionFrom = bundle.getString("from_action");
            String titleName = bundle.getString("category_name");
            mTitle.setText(titleName);
            if (mActionFrom != null) {
                if ("com.lanvero.taobao.bookstore.action.CATEGORY".equals(mActionFrom)) {

                    // 如果是分类
                    String tmp = bundle.getString("category_id");
                    try {
                        // Long.parseLong throws NumberFormatException for a missing or non-numeric
                        // id, for example "abc", which leads to a toast and closing the screen.
                        mCategoryId = Long.parseLong(tmp);
                    } catch (NumberFormatException e) {
                        CommonUtil.showToast(mContext, "该类目不存在!");
                        finish();
                        // finish() does not end onCreate, so this return (like the others below)
                        // is what stops the first search task from being started.
                        return;
                    }
                } else if ("com.lanvero.taobao.bookstore.action.PRESS".equals(mActionFrom)) {

                    // 如果是书店
                    isPress = true;
                    mPressInfoBean = (PressInfoBean) bundle
                            .getSerializable("press_item");
                    if (mPressInfoBean == null) {
                        CommonUtil.showToast(mContext, "书店信息不正确!");
                        finish();
                        return;
                    }
                    // In press mode the keyword alone drives the search; mCategoryId is never set
                    // on this path.
                    mKeyword = mPressInfoBean.getKeyword();
                }
            } else {
                CommonUtil.showToast(mContext, "页面来源不明确!");
                finish();
                return;
            }
        } else {
            CommonUtil.showToast(mContext, "信息不正确!");
            finish();
            return;
        }

        // 启动销量页面数据请求
        mXiaoliangTask = new TaohuaSearBookTask(mContext,
                TaohuaSearBookTask.TASK_TYPE_XIAOLIANG);
        // First load for the default sales tab, requesting page 1; doInBackground ignores the
        // string argument.
        mXiaoliangTask.execute("");
        addTask(mXiaoliangTask);
    }

    private void _initViews() {

        xiaoliang = (TextView) findViewById(R.id.searchsort_xiaoliang);
        jiage = (TextView) findViewById(R.id.searchsort_jiage);
        shijian = (TextView) findViewById(R.id.searchsort_shijian);
        bg_layout = (LinearLayout) findViewById(R.id.searchsort_layout);
        // 默认显示销量列表
        mCurrentBtnId = R.id.searchsort_xiaoliang;
        // One listener serves all three tabs. A click on the active tab returns early. Otherwise
        // it swaps the background and visibility, resets the two now-hidden lists to just the
        // placeholder with page 1, and requests the new tab's current page. For example, leaving
        // sales at page 3 for price clears sales to the placeholder and fetches price page 1,
        // because price was reset when it was last hidden.
        listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                case R.id.searchsort_xiaoliang:
                    // 销量
                    if (mCurrentBtnId == id) {
                        // 重复点击一个按钮，此处不处理
                        return;
                    }
                    mCurrentBtnId = id;
                    bg_layout.setBackgroundResource(R.drawable.paihang1);

                    // 动态切换显示列表
                    xiaoliang_lv.setVisibility(View.VISIBLE);
                    jiage_lv.setVisibility(View.INVISIBLE);
                    shijian_lv.setVisibility(View.INVISIBLE);

                    // 界面隐藏的清除数据
                    mJiageList.clear();
                    // Re-adding the placeholder keeps the hidden list in its starting state of one
                    // "load more" row, so the next fetch inserts at index 0.
                    mJiageList.add(tb);
                    mCurrentPage_jiage = 1;

                    mShijianList.clear();
                    mShijianList.add(tb);
                    mCurrentPage_shijian = 1;

                    // 启动数据请求
                    mXiaoliangTask = new TaohuaSearBookTask(mContext,
                            TaohuaSearBookTask.TASK_TYPE_XIAOLIANG);
                    mXiaoliangTask.execute("");

                    break;
                case R.id.searchsort_jiage:
                    // 价格
                    if (mCurrentBtnId == id) {
                        // 重复点击一个按钮，此处不处理
                        return;
                    }
                    mCurrentBtnId = id;
                    bg_layout.setBackgroundResource(R.drawable.paihang2);

                    // 动态切换显示列表
                    xiaoliang_lv.setVisibility(View.INVISIBLE);
                    jiage_lv.setVisibility(View.VISIBLE);
                    shijian_lv.setVisibility(View.INVISIBLE);

                    // 界面隐藏的清除数据
                    mXiaoliangList.clear();
                    mXiaoliangList.add(tb);
                    mCurrentPage_xiaoliang = 1;

                    mShijianList.clear();
                    mShijianList.add(tb);
                    mCurrentPage_shijian = 1;

                    // 启动数据请求

                    mJiageTask = new TaohuaSearBookTask(mContext,
                            TaohuaSearBookTask.TASK_TYPE_JIAGE);
                    mJiageTask.execute("");

                    break;
                case R.id.searchsort_shijian:
                    // 时间
                    if (mCurrentBtnId == id) {
                        // 重复点击一个按钮，此处不处理
                        return;
                    }
                    mCurrentBtnId = id;
                    bg_layout.setBackgroundResource(R.drawable.paihang3);

                    // 动态切换显示列表
                    xiaoliang_lv.setVisibility(View.INVISIBLE);
                    jiage_lv.setVisibility(View.INVISIBLE);
                    shijian_lv.setVisibility(View.VISIBLE);

                    // 界面隐藏的清除数据
                    mXiaoliangList.clear();
                    mXiaoliangList.add(tb);
                    mCurrentPage_xiaoliang = 1;

                    mJiageList.clear();
                    mJiageList.add(tb);
                    mCurrentPage_jiage = 1;

                    // 启动数据请求
                    mShijianTask = new TaohuaSearBookTask(mContext,
                            TaohuaSearBookTask.TASK_TYPE_SHIJIAN);
                    mShijianTask.execute("");

                    break;
                default:
                    break;
                }
            }
        };
        xiaoliang.setOnClickListener(listener);
        jiage.setOnClickListener(listener);
        shijian.setOnClickListener(listener);

        // The ListViews are looked up after the listener is built; this is fine because the
        // listener only touches them when a tab is clicked.
        xiaoliang_lv = (ListView) findViewById(R.id.searchsort_xiaoliang_listview);
        jiage_lv = (ListView) findViewById(R.id.searchsort_jiage_listview);
        shijian_lv = (ListView) findViewById(R.id.searchsort_shijian_listview);

        // setBook(false) is what makes the item-click handlers treat this row as "load more"
        // instead of opening book details.
        tb = new TaohuaBookBean();
        tb.setBook(false);
        mXiaoliangList = new ArrayList<TaohuaBookBean>();
        mXiaoliangList.add(tb);
        mXiaoliangAdapter = new CommonBookListAdapter(mContext,
                mXiaoliangList, false);
        xiaoliang_lv.setAdapter(mXiaoliangAdapter);

        mJiageList = new ArrayList<TaohuaBookBean>();
        mJiageList.add(tb);
        mJiageAdapter = new CommonBookListAdapter(mContext, mJiageList, false);
        jiage_lv.setAdapter(mJiageAdapter);

        mShijianList = new ArrayList<TaohuaBookBean>();
        mShijianList.add(tb);
        mShijianAdapter = new CommonBookListAdapter(mContext, mShijianList,
                false);
        shijian_lv.setAdapter(mShijianAdapter);

        xiaoliang_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position indexes mXiaoliangList directly, and that works because no header
                // rows are added to these ListViews.
                TaohuaBookBean bookBean = mXiaoliangList.get(position);
                if (bookBean.isBook()) {
                    // 书籍
                    _gotoBookInfoActivity(
                            mXiaoliangList.get(position), position);
                } else {
                    // 加载更多
                    TaohuaSearBookTask task = new TaohuaSearBookTask(
                            mContext, TaohuaSearBookTask.TASK_TYPE_XIAOLIANG);
                    task.execute("");
                    addTask(task);
                }
            }
        });
        jiage_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                TaohuaBookBean bookBean = mJiageList.get(position);
                if (bookBean.isBook()) {
                    // 书籍
                    _gotoBookInfoActivity(bookBean, position);
                } else {
                    // 加载更多
                    TaohuaSearBookTask task = new TaohuaSearBookTask(
                            mContext, TaohuaSearBookTask.TASK_TYPE_JIAGE);
                    task.execute("");
                    addTask(task);
                }
            }
        });

        shijian_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                TaohuaBookBean bookBean = mShijianList.get(position);
                if (bookBean.isBook()) {
                    // 书籍
                    _gotoBookInfoActivity(bookBean, position);
                } else {
                    // 加载更多
                    TaohuaSearBookTask task = new TaohuaSearBookTask(
                            mContext, TaohuaSearBookTask.TASK_TYPE_SHIJIAN);
                    task.execute("");
                    addTask(task);
                }
            }
        });
    }

    /**
     * 跳转书籍详情
     * @param tb
     */
    private void _gotoBookInfoActivity(TaohuaBookBean tb, int position) {
        // The row position is passed as the request code, so onActivityResult can find the same
        // row in whichever list is still visible.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("book_item", tb);
        intent.putExtras(bundle);
        intent.setClass(mContext, BookInfoActivity.class);
        startActivityForResult(intent, position);
    }

    /**
     * 获取书籍详情，对喜欢返回的
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The static LIKE_SUCCESS flag, not resultCode, decides whether a like happened. The
        // visible list is taken to be the one the book came from, and requestCode is its row; for
        // example, the fourth price row gives requestCode 3 and mJiageList.get(3) gets one more
        // favorite.
        if (TaobaoBookStoreConstant.LIKE_SUCCESS) {
            if (xiaoliang_lv.getVisibility() == View.VISIBLE) {
                TaohuaBookBean likedBook = mXiaoliangList.get(requestCode);
                likedBook.setFavorite(likedBook.getFavorite() + 1);
                mXiaoliangAdapter.notifyDataSetChanged();
            } else if (jiage_lv.getVisibility() == View.VISIBLE) {
                TaohuaBookBean likedBook = mJiageList.get(requestCode);
                likedBook.setFavorite(likedBook.getFavorite() + 1);
                mJiageAdapter.notifyDataSetChanged();
            } else {
                TaohuaBookBean likedBook = mShijianList.get(requestCode);
                likedBook.setFavorite(likedBook.getFavorite() + 1);
                mShijianAdapter.notifyDataSetChanged();
            }
        }
        // The flag is cleared on every return so a later return from the details screen does not
        // count the same like again.
        TaobaoBookStoreConstant.LIKE_SUCCESS = false;
    }

    /**
     * 获取搜索结果
     */
    class TaohuaSearBookTask extends
            AsyncTask<String, Void, TaohuaItemsSearchResponse> {

        /**
         * The type picks which page counter and which sort string the request uses, and which list
         * the result updates.
         */
        public final static int TASK_TYPE_XIAOLIANG = 1;
        public final static int TASK_TYPE_JIAGE = 2;
        public final static int TASK_TYPE_SHIJIAN = 3;

        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
         */
        TaobaoProgressDilog dialog;

        /**
         * Keeps its default value if doTopApiPost throws, and onPostExecute compares it against
         * the client's result constants.
         */
        private int responseCode;

        private int type;
        private Context context;

        public TaohuaSearBookTask(Context context, int type) {
            this.type = type;
            this.context = context;
        }

        @Override
        protected TaohuaItemsSearchResponse doInBackground(String... params) {
            TaobaoHttpClient client = new TaobaoHttpClient();
            TaohuaItemsSearchRequest request = new TaohuaItemsSearchRequest();

            // 每页15条
            request.setPageSize(TaobaoBookStoreConstant.DEFAULT_BOOKLIST_PAGESIZE);

            // Keyword and category are exclusive: a request carries one or the other, never both.
            if (isPress) {
                request.setKeywords(mKeyword);
            } else {
                request.setCid(mCategoryId);
            }

            switch (type) {
            case TASK_TYPE_XIAOLIANG:
                request.setPageNo(mCurrentPage_xiaoliang);
                // Sort orders are passed as plain strings: sales descending, price ascending, and
                // shelf date.
                request.setSort("saledesc");
                break;
            case TASK_TYPE_JIAGE:
                request.setPageNo(mCurrentPage_jiage);
                request.setSort("priceasc");
                break;
            case TASK_TYPE_SHIJIAN:
                request.setPageNo(mCurrentPage_shijian);
                request.setSort("shelvesdate");
                break;
            default:
                break;
            }

            // The response object is filled in by the client and returned even if the post throws,
            // so onPostExecute never receives null from here.
            TaohuaItemsSearchResponse tabaoResponse = new TaohuaItemsSearchResponse();
            try {
                responseCode = client.doTopApiPost(request, tabaoResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tabaoResponse;
        }

        @Override
        protected void onPostExecute(TaohuaItemsSearchResponse response) {
            // Takes the finished task off the base class's list before any UI updates.
            removeTask(this);

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // Two levels of success: the transport result in responseCode, then the API's own code
            // in the response.
            if (responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC) {
                Log.i(
                        tag,
                        "TaohuaChildcatesGetResponse ===responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC");
                if (response != null
                        && response.getResponseCode() == ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS) {

                    ArrayList<TaohuaBookBean> list = response
                            .getTaohuaBookBeanList();

                    // An empty or missing book list changes nothing, so the placeholder stays and
                    // the user can tap "load more" again.
                    if (list != null && list.size() > 0) {

                        // 插入到"加载更多"项之前，不足一整页时移除"加载更多"项
                        switch (type) {
                        case TASK_TYPE_XIAOLIANG:

                            // The insert goes at size() - 1 so the books land before the trailing
                            // placeholder. notifyDataSetChanged runs after the placeholder check
                            // below, so the list sees the insert and the removal together.
                            mXiaoliangList.addAll(mXiaoliangList.size() - 1,
                                    list);
                            mCurrentPage_xiaoliang++;

                            // Size minus the placeholder counts the loaded books. With a page size
                            // of 15, the first page makes 16 items: 15 % 15 is 0, so the
                            // placeholder stays. A second page of 7 makes 23: 22 % 15 is 7, so the
                            // placeholder is removed and loading ends. A last page that is exactly
                            // full keeps the placeholder, and the next tap gets an empty list.
                            if ((mXiaoliangList.size() - 1)
                                    % TaobaoBookStoreConstant.DEFAULT_BOOKLIST_PAGESIZE != 0) {
                                mXiaoliangList.remove(mXiaoliangList.size() - 1);
                            }
                            mXiaoliangAdapter.notifyDataSetChanged();

                            break;

                        case TASK_TYPE_JIAGE:

                            // Same insert-before-placeholder and page bookkeeping as the sales
                            // branch, applied to the price list.
                            mJiageList.addAll(mJiageList.size() - 1, list);

                            mCurrentPage_jiage++;

                            if ((mJiageList.size() - 1)
                                    % TaobaoBookStoreConstant.DEFAULT_BOOKLIST_PAGESIZE != 0) {
                                mJiageList.remove(mJiageList.size() - 1);
                            }
                            mJiageAdapter.notifyDataSetChanged();

                            break;
                        case TASK_TYPE_SHIJIAN:

                            // Same steps again for the shelf-date list.
                            mShijianList.addAll(mShijianList.size() - 1, list);

                            mCurrentPage_shijian++;

                            if ((mShijianList.size() - 1)
                                    % TaobaoBookStoreConstant.DEFAULT_BOOKLIST_PAGESIZE != 0) {
                                mShijianList.remove(mShijianList.size() - 1);
                            }
                            mShijianAdapter.notifyDataSetChanged();

                            break;
                        default:
                            break;
                        }

                    }
                } else {
                    switch (type) {
                    case TASK_TYPE_XIAOLIANG:
                        // An API-level failure removes the trailing item, which is the placeholder
                        // while the list still has one, so this list stops offering "load more"
                        // until a tab switch resets it.
                        mXiaoliangList.remove(mXiaoliangList.size() - 1);
                        mXiaoliangAdapter.notifyDataSetChanged();
                        CommonUtil.showToast(context, "没有相关书籍信息");
                        break;

                    case TASK_TYPE_JIAGE:
                        mJiageList.remove(mJiageList.size() - 1);
                        mJiageAdapter.notifyDataSetChanged();
                        CommonUtil.showToast(context, "没有相关书籍信息");
                        break;
                    case TASK_TYPE_SHIJIAN:
                        mShijianList.remove(mShijianList.size() - 1);
                        mShijianAdapter.notifyDataSetChanged();
                        CommonUtil.showToast(context, "没有相关书籍信息");
                        break;
                    default:
                        break;
                    }
                }
            } else {
                // A transport failure shows the network message by default, or the server message
                // for the server-fail code. Retry starts a new task of the same type, which reads
                // the page counter as it stands at that moment.
                String msg = getString(R.string.dialog_msg_network_exception);
                if (responseCode == TaobaoHttpClient.RESPONSE_CODE_SERVER_FAIL) { // 服务器异常

                    msg = getString(R.string.dialog_msg_server_exception);
                }
                CommonUtil.creatAlertDialog(
                        mContext,
                        getString(R.string.dialog_title_info),
                        msg,
                        null,
                        true,
                        getString(R.string.dialog_btn_retry),
                        getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // 重试按钮
                                new TaohuaSearBookTask(mContext, type)
                                        .execute("");
                            }
                        }, null, 2).show();
            }
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog exists by the time
         * onPostExecute checks it.
         */
        @Override
        protected void onPreExecute() {
            // 显示正在加载对话框

            dialog = new TaobaoProgressDilog(mContext, this, null);
            dialog.show();

        }
    }

    /**
     * The lifecycle overrides below only delegate to the base class.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
