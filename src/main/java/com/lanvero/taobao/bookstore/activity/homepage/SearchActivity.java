/*
 * Searches book items by keyword and pages through the results in one list. Tapping the search
 * icon stores the trimmed keyword in the static mKeyword and starts TaohuaSearBookTask. The task
 * compares mKeyword with lastKeyword to choose between a fresh first page and the next page. When
 * a page comes back full, a trailing non-book row is appended, and tapping that row loads the next
 * page. Tapping a book opens BookInfoActivity with its list position as request code, which
 * onActivityResult uses to raise that book's favorite count.
 */
package com.lanvero.taobao.bookstore.activity.homepage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.activity.basic.TaobaoBookStoreActivity;
import com.lanvero.taobao.bookstore.adapter.SearchListAdapter;
import com.lanvero.taobao.bookstore.common.TaobaoBookStoreConstant;
import com.lanvero.taobao.bookstore.domain.TaohuaBookBean;
import com.lanvero.taobao.bookstore.http.TaobaoHttpClient;
import com.lanvero.taobao.bookstore.http.request.TaohuaItemsSearchRequest;
import com.lanvero.taobao.bookstore.http.response.TaohuaItemsSearchResponse;
import com.lanvero.taobao.bookstore.http.response.base.ITaobaoBookStroeResponse;
import com.lanvero.taobao.bookstore.log.Log;
import com.lanvero.taobao.bookstore.util.CommonUtil;
import com.lanvero.taobao.bookstore.widget.TaobaoProgressDilog;

import java.util.ArrayList;

public class SearchActivity extends TaobaoBookStoreActivity
{

    private final String tag = "SearchActivity";

    /**
     * Requested on every page; a page of exactly this many items means more may follow, so the
     * trailing load-more row is kept or added.
     */
    private final long mPageSize = TaobaoBookStoreConstant.DEFAULT_BOOKLIST_PAGESIZE;

    /**
     * Reset to 1 for a new keyword and raised by one after each successful page.
     */
    private long mCurrentPage = 1;

    private final long mLeisiPageSize = 10;

    /**
     * Null until a page succeeds, so the first search never equals it and is always handled as a
     * new keyword.
     */
    private String lastKeyword;

    private boolean isFirstSerch = true;

    private View mSearch_text_ll;

    private ImageView mSearch_iv;

    private EditText mSearch_key_et;

    /**
     * Static, so it is shared by all instances and keeps its value after this activity is gone.
     */
    public static String mKeyword;

    private TextView mNoData_tv;

    private Long mCategoryId;

    private String titleName;

    private SearchListAdapter adapter;

    private ArrayList<TaohuaBookBean> list;

    private ListView mListView;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before _initViews, which hands mContext to the adapter, the Intents and the search
        // task.
        mContext = this;
        setContentView(R.layout.homepage_search_activity);

        mTitle.setText(getString(R.string.title_search));

        displayBackBtn();

        _initViews();
        mHandler = new Handler();
    }

    private void _initViews()
    {
        mListView = (ListView) findViewById(R.id.search_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A row is either a book or the trailing non-book row. Tapping that row reruns the
                // search with the same keyword, which the task treats as a request for the next
                // page.
                TaohuaBookBean bookBean = list.get(position);
                if (bookBean.isBook())
                {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("book_item", bookBean);
                    intent.putExtras(bundle);
                    intent.setClass(mContext, BookInfoActivity.class);
                    // The list position doubles as the request code; onActivityResult indexes the
                    // list with it, so the list must not be reordered while BookInfoActivity is
                    // open.
                    SearchActivity.this.startActivityForResult(intent, position);
                }
                else
                {
                    _startLoadTaohuaDataTask();
                }

            }
        });
        list = new ArrayList<TaohuaBookBean>();
        adapter = new SearchListAdapter(mContext, list, true);
        mListView.setAdapter(adapter);

        mNoData_tv = (TextView) findViewById(R.id.no_data_tv);
        mSearch_key_et = (EditText) findViewById(R.id.search_text_et);
        mSearch_iv = (ImageView) findViewById(R.id.search_iv);
        mSearch_text_ll = findViewById(R.id.search_text_ll);
        mSearch_iv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mKeyword = mSearch_key_et.getText().toString().trim();
                // Whitespace-only input trims to empty and only shakes the input area with a
                // prompt; no request is sent.
                if (mKeyword.equals(""))
                {
                    CommonUtil.sharkView(mContext, mSearch_text_ll, "请输入搜索关键字");

                }
                else
                {
                    _startLoadTaohuaDataTask();
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // The static flag is cleared right after use, so a later return from another book does not
        // count the like again.
        if (TaobaoBookStoreConstant.LIKE_SUCCESS)
        {
            TaohuaBookBean likedBook = list.get(requestCode);
            likedBook.setFavorite(likedBook.getFavorite() + 1L);
            TaobaoBookStoreConstant.LIKE_SUCCESS = false;
            adapter.notifyDataSetChanged();
        }

    }

    private void _startLoadTaohuaDataTask()
    {
        TaohuaSearBookTask task = new TaohuaSearBookTask(mContext);
        task.execute("");
        addTask(task);
    }

    class TaohuaSearBookTask extends AsyncTask<String, Void, TaohuaItemsSearchResponse>
    {

        private Context context;

        TaobaoProgressDilog dialog;

        private int responseCode;

        /**
         * Constructor
         * 
         * @param context Context
         */
        public TaohuaSearBookTask(Context context)
        {
            super();
            this.context = context;

        }

        @Override
        protected TaohuaItemsSearchResponse doInBackground(String... params)
        {

            TaobaoHttpClient taobaoHttpClient = new TaobaoHttpClient();

            TaohuaItemsSearchRequest taohuaItemsSearchRequest = new TaohuaItemsSearchRequest();
            // A new keyword starts over. For example, a first search for "a" fetches page 1 and
            // leaves page 2 pending, so tapping the more row fetches page 2; searching "b" next
            // resets to page 1.
            if (!mKeyword.equals(lastKeyword))
            {
                mCurrentPage = 1;
            }
            taohuaItemsSearchRequest.setPageNo(mCurrentPage);
            taohuaItemsSearchRequest.setPageSize(mPageSize);
            taohuaItemsSearchRequest.setKeywords(mKeyword);
            TaohuaItemsSearchResponse tabaoResponse = new TaohuaItemsSearchResponse();
            try
            {
                // The client fills tabaoResponse in place, so the same object is returned whether
                // or not the call throws.
                responseCode = taobaoHttpClient.doTopApiPost(taohuaItemsSearchRequest, tabaoResponse);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return tabaoResponse;
        }

        @Override
        protected void onPostExecute(TaohuaItemsSearchResponse response)
        {
            removeTask(this);
            // Hidden at the start of each result; the unsuccessful branch below shows it again.
            mNoData_tv.setVisibility(View.INVISIBLE);
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
            if (responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC)
            {
                Log.i(tag, "TaohuaChildcatesGetResponse ===responseCode == TaobaoHttpClient.RESPONSE_CODE_SUC");
                if (response != null && response.getResponseCode() == ITaobaoBookStroeResponse.TaobaoApiResponseCode.SUCESS)
                {
                    ArrayList<TaohuaBookBean> returnList = response.getTaohuaBookBeanList();

                    // Same keyword means a next page. The new items are inserted before the last
                    // element, the load-more row, so that row stays last. With page size P, P
                    // books plus the row become 2P books plus the row.
                    if (mKeyword.equals(lastKeyword))
                    {

                        if (returnList != null && returnList.size() > 0)
                        {
                            list.addAll(list.size() - 1, returnList);
                        }

                        // A page shorter than mPageSize is taken as the last one, so the trailing
                        // load-more row is removed.
                        if (returnList.size() != mPageSize && list != null && list.size() > 0 && !list.get(list.size() - 1).isBook())
                        {
                            list.remove(list.size() - 1);
                        }
                    }
                    else
                    {
                        // A new keyword replaces the whole list, and the load-more row is appended
                        // only when the page is full.
                        list.clear();
                        list.addAll(returnList);
                        if (returnList.size() == mPageSize)
                        {
                            TaohuaBookBean taohuaBookBean = new TaohuaBookBean();
                            taohuaBookBean.setBook(false);
                            list.add(taohuaBookBean);
                        }
                    }
                    mCurrentPage++;
                    // Only a successful page records the keyword, so a retry after a failed first page
                    // is again a first page, and the next run with this keyword asks for the next page.
                    lastKeyword = mKeyword;
                }
                else
                {
                    // An unsuccessful answer empties the list for a new keyword, drops the "load
                    // more" row for a next page, and shows the no-data text.
                    if (!mKeyword.equals(lastKeyword))
                    {
                        list.clear();
                    }
                    else if (list.size() > 0 && !list.get(list.size() - 1).isBook())
                    {
                        list.remove(list.size() - 1);
                    }
                    mNoData_tv.setVisibility(View.VISIBLE);
                }
                // Called after both the successful and the unsuccessful branch, since either may
                // have changed the list.
                adapter.notifyDataSetChanged();

            }
            else
            {
                // 数据获取失败，弹出提示框

                String msg = getString(R.string.dialog_msg_network_exception);
                // The server-failure code gets its own message; every other non-success code is
                // reported as a network problem.
                if (responseCode == TaobaoHttpClient.RESPONSE_CODE_SERVER_FAIL)
                {
                    msg = getString(R.string.dialog_msg_server_exception);
                }

                // Retry reuses mKeyword, mCurrentPage and lastKeyword, none of which a failed
                // request changes, so it asks for the same page again.
                CommonUtil.creatAlertDialog(mContext, getString(R.string.dialog_title_info), msg, null, true, getString(R.string.dialog_btn_retry),
                        getString(R.string.dialog_cancel), new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // 继续加载数据
                                _startLoadTaohuaDataTask();
                            }
                        }, null, 2).show();
            }

        }

        @Override
        protected void onPreExecute()
        {
            // A progress dialog is shown for every search, first page or next page, and is
            // dismissed in onPostExecute.
            dialog = new TaobaoProgressDilog(mContext, this, null);
            dialog.show();

        }
    }
}
