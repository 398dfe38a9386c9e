/*
 * Shows a screen of presses with a gallery of top presses above a list of common presses, both
 * filled from the getPressList wireless API call. onCreate wires the tap handlers and starts the
 * common-list load, and onResume starts the top-press load whenever the top list is empty. Both
 * loads run LoadPressListDataTask, told apart by isTop. The task parses each "epressList" entry
 * into a PressInfoBean, then either rebinds the gallery or refills the common list in place. A tap
 * on either view opens SearchSortListActivity with the tapped press.
 */
package com.lanvero.taobao.bookstore.activity.homepage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.activity.basic.TaobaoBookStoreActivity;
import com.lanvero.taobao.bookstore.adapter.CommonPressListAdapter;
import com.lanvero.taobao.bookstore.domain.PressInfoBean;
import com.lanvero.taobao.bookstore.http.TaobaoHttpClient;
import com.lanvero.taobao.bookstore.http.TaobaoHttpConstant;
import com.lanvero.taobao.bookstore.imagemanager.ImageLoader;
import com.lanvero.taobao.bookstore.log.Log;
import com.lanvero.taobao.bookstore.util.CommonUtil;
import com.lanvero.taobao.bookstore.util.WirelessApiPraseUtil;
import com.lanvero.taobao.bookstore.widget.CustomGallery;
import com.lanvero.taobao.bookstore.widget.TaobaoProgressDilog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinpaishudianActivity extends TaobaoBookStoreActivity
{

    /**
     * Log tag used by onPostExecute when it reports the size of each fetched list.
     */
    private final String tag = "PinpaishudianActivity";

    /**
     *
     * 滚动图片
     */

    private CustomGallery mGallery;

    private ImageAdapter adapter;

    /**
     * Page number sent with the common-list request; nothing in this class changes it from 1.
     */
    private int mCurrentPage = 1;

    /**
     * Number of top presses requested for the gallery; the top request always asks for page 1 of
     * this size.
     */
    private final int DEFAULT_TOP_PRESS_PAGESIZE = 3;

    /**
     * Created once in onCreate and refilled with clear and addAll, so every ImageAdapter built by
     * adapter() reads this same object.
     */
    private ArrayList<PressInfoBean> mTopPressInfoBeanList;

    /**
     * Shared by reference with mCommonPressListAdapter, so onPostExecute only has to refill it and
     * call notifyDataSetChanged.
     */
    private ArrayList<PressInfoBean> mCommonPressInfoBeanList;

    private CommonPressListAdapter mCommonPressListAdapter;

    private ListView mCommonPressListView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.homepage_pinpaishudian_activity);
        displayBackBtn();
        mTitle.setText(getString(R.string.channel_name_pinpai));

        // 初始化Gallery
        mGallery = (CustomGallery) findViewById(R.id.homepage_gallery_recom);

        // The position indexes mTopPressInfoBeanList, the list the gallery's ImageAdapter draws
        // from, so gallery positions and list entries line up.
        mGallery.getGallery().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                PressInfoBean pressInfoBean = mTopPressInfoBeanList.get(position);
                if (pressInfoBean != null)
                {
                    // The press is passed as a serializable extra, with its name and a press
                    // action marker as strings.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("from_action", "com.lanvero.taobao.bookstore.action.PRESS");
                    bundle.putString("category_name", pressInfoBean.getName());
                    bundle.putSerializable("press_item", pressInfoBean);
                    intent.putExtras(bundle);
                    intent.setClass(mContext, SearchSortListActivity.class);
                    startActivity(intent);
                }

            }
        });

        // Both lists must exist before the click listeners or a finished task touch them.
        mTopPressInfoBeanList = new ArrayList<PressInfoBean>();
        mCommonPressInfoBeanList = new ArrayList<PressInfoBean>();

        _initViews();
        // AsyncTask delivers onPostExecute on the main thread, which cannot happen until onCreate
        // returns, so the adapter created below already exists when the task calls
        // notifyDataSetChanged.
        _startLoadDataTask();

        mCommonPressListAdapter = new CommonPressListAdapter(mContext, mCommonPressInfoBeanList);
        mCommonPressListView.setAdapter(mCommonPressListAdapter);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onResume also runs right after onCreate, so the first top load starts here. Later
        // resumes try again while the top list is still empty, for example after an empty reply or
        // a failed request.
        if (mTopPressInfoBeanList.size() <= 0)
        {
            _startLoadTopPressDataTask();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private void _initViews()
    {
        mCommonPressListView = (ListView) findViewById(R.id.press_listview);
        // Same navigation as the gallery tap, but the position indexes the common list that
        // CommonPressListAdapter shows.
        mCommonPressListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                PressInfoBean pressInfoBean = mCommonPressInfoBeanList.get(position);
                if (pressInfoBean != null)
                {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("from_action", "com.lanvero.taobao.bookstore.action.PRESS");
                    bundle.putString("category_name", pressInfoBean.getName());
                    bundle.putSerializable("press_item", pressInfoBean);
                    intent.putExtras(bundle);
                    intent.setClass(mContext, SearchSortListActivity.class);
                    startActivity(intent);
                }

            }
        });
    }

    private void _startLoadDataTask()
    {
        // false selects the common request and a progress dialog. The task is registered with
        // addTask here and unregistered with removeTask in onPostExecute.
        LoadPressListDataTask task = new LoadPressListDataTask(false);
        task.execute("");
        addTask(task);
    }

    private void _startLoadTopPressDataTask()
    {
        // true selects the top request, which runs without a progress dialog.
        LoadPressListDataTask task = new LoadPressListDataTask(true);
        task.execute("");
        addTask(task);
    }

    /**
     * A new ImageAdapter is built over the current top list each time top data arrives, instead of
     * notifying an existing adapter.
     */
    private void adapter()
    {
        adapter = new ImageAdapter(mContext, mTopPressInfoBeanList);
        mGallery.setAdapter(adapter);
    }

    /**
     * Gallery adapter in which each cell is an ImageView showing a press's logoPic through one
     * shared ImageLoader.
     */
    class ImageAdapter extends BaseAdapter
    {
        private Context context;

        private List<PressInfoBean> list;

        private ImageLoader imageDownloader;

        private boolean isDefault;

        public ImageAdapter(Context context, List<PressInfoBean> list)
        {
            this.context = context;
            // One loader per adapter, so all cells of this gallery share it.
            imageDownloader = new ImageLoader(this.context, ImageLoader.TYPE_CACHE, R.drawable.white_pic);
            if (list != null)
            {
                list.size();
            }
            this.list = list;
        }

        public int getCount()
        {
            return list.size();
        }

        public Object getItem(int position)
        {
            return list.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {

            ImageView imgView = null;
            // A recycled convertView is reused as is. Otherwise a new ImageView is built with
            // FIT_CENTER scaling that fills the gallery cell.
            if (convertView == null)
            {
                imgView = new ImageView(context);
                imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Gallery.LayoutParams param = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
                imgView.setLayoutParams(param);

            }
            else
            {

                imgView = (ImageView) convertView;

            }

            // Called for recycled views too, so each reuse is pointed at the logo of its new
            // position.
            imageDownloader.download(list.get(position).getLogoPic(), imgView);
            imgView.setPadding(10, 10, 15, 15);
            return imgView;
        }
    }

    /**
     *
     *  加载书店列表
     */
    class LoadPressListDataTask extends AsyncTask<String, String, String>
    {
        /**
         * Created only for common loads. For top loads it stays null, which the dismiss check in
         * onPostExecute relies on.
         */
        TaobaoProgressDilog dialog;

        /**
         * Set on the background thread by doWirelessApiPost; it keeps its default if that call
         * throws first.
         */
        int httpResponseCode;

        /**
         * Chooses the request parameters, whether a dialog is shown, and which list and view the
         * result replaces.
         */
        boolean isTop;

        public LoadPressListDataTask(boolean isTop)
        {
            this.isTop = isTop;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
            if (!isTop)
            {
                dialog = new TaobaoProgressDilog(mContext, this, null);
                dialog.show();
            }
        }

        protected String doInBackground(String... params)
        {
            String response = null;
            TaobaoHttpClient httpClient = new TaobaoHttpClient();
            try
            {
                JSONObject postData = new JSONObject();
                // Top: type TAOBAO_PRESS_TOP_ID, page 1, pageSize 3. Common: type
                // TAOBAO_PRESS_COMMON_ID, page mCurrentPage, pageSize 15.
                if (isTop)
                {
                    postData.put("type", TaobaoHttpConstant.TAOBAO_PRESS_TOP_ID);
                    postData.put("page", 1); // 当前页
                    postData.put("pageSize", DEFAULT_TOP_PRESS_PAGESIZE);
                }
                else
                {
                    postData.put("type", TaobaoHttpConstant.TAOBAO_PRESS_COMMON_ID);
                    postData.put("page", mCurrentPage); // 当前页
                    postData.put("pageSize", 15L);// 页面大小
                }

                // 调用httpclient post 提交
                httpResponseCode = httpClient.doWirelessApiPost("com.taobao.wireless.ebook.getPressList", postData);

                // The body is read only after the post returns; if anything above throws, response
                // stays null.
                response = httpClient.getResponseData();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }

            return response;
        }

        protected void onPostExecute(String response)
        {
            super.onPostExecute(response);
            // The task is unregistered before any result handling, so a retry started below
            // registers a fresh task.
            removeTask(this);

            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }

            // A success code with a body is parsed, and a success code with a null or empty body
            // shows a toast. A network exception offers a retry, and any other code ends without a
            // message.
            if (httpResponseCode == TaobaoHttpClient.RESPONSE_CODE_SUC)
            {
                if (response != null && !response.equals(""))
                {
                    ArrayList<PressInfoBean> pressList = new ArrayList<PressInfoBean>();
                    WirelessApiPraseUtil wirelessApiPraseUtil = new WirelessApiPraseUtil(response);

                    // If the API reports failure, pressList stays empty and neither list nor view
                    // changes.
                    if (wirelessApiPraseUtil.isDoWirelessApiSuc())
                    {
                        String content = wirelessApiPraseUtil.getData();
                        try
                        {
                            JSONObject dataObj = new JSONObject(content);
                            // optJSONArray gives null when the key is missing or is not an array,
                            // and optJSONObject gives null for non-object entries, which are
                            // skipped.
                            JSONArray pressArray = dataObj.optJSONArray("epressList");
                            if (pressArray != null)
                            {
                                int pressArraySize = pressArray.length();
                                for (int index = 0; index < pressArraySize; index++)
                                {
                                    JSONObject pressObj = pressArray.optJSONObject(index);
                                    if (pressObj != null)
                                    {
                                        PressInfoBean pressInfoBean = new PressInfoBean();
                                        // The opt getters fill missing fields with 0 or an empty
                                        // string instead of throwing.
                                        pressInfoBean.setId(pressObj.optLong("id"));
                                        pressInfoBean.setName(pressObj.optString("name"));
                                        pressInfoBean.setKeyword(pressObj.optString("keyword"));
                                        pressInfoBean.setLogoPic(pressObj.optString("logo_pic"));

                                        pressList.add(pressInfoBean);
                                    }
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            // Only the JSONObject constructor above can throw here, so a malformed
                            // data string leaves pressList empty.
                            e.printStackTrace();
                        }
                    }

                    Log.i(tag, "get press list , type = " + (isTop ? "top" : "common") + "and list.size = " + pressList.size());
                    // An empty result keeps the lists already shown. For the top list, an empty
                    // result leaves it empty, so the next onResume tries again.
                    if (pressList != null && pressList.size() > 0)
                    {
                        if (isTop)
                        {
                            // Refilling in place keeps the list object the gallery tap handler
                            // indexes; adapter() then binds a fresh ImageAdapter to it.
                            mTopPressInfoBeanList.clear();
                            mTopPressInfoBeanList.addAll(pressList);
                            // 绑定适配器
                            adapter();
                        }
                        else
                        {
                            mCommonPressInfoBeanList.clear();
                            mCommonPressInfoBeanList.addAll(pressList);
                            mCommonPressListAdapter.notifyDataSetChanged();
                        }

                    }
                }
                else
                {
                    CommonUtil.showToast(mContext, "获取书店列表失败");
                }
            }
            else if (httpResponseCode == TaobaoHttpClient.RESPONSE_CODE_NWEXCEPTION)
            {
                // The retry button restarts the same kind of load. For example, a failed top load
                // runs _startLoadTopPressDataTask again, still without a dialog, while cancel has
                // no listener.
                CommonUtil.creatAlertDialog(mContext, getString(R.string.dialog_title_info), getString(R.string.dialog_msg_network_exception), null, true,
                        getString(R.string.dialog_btn_retry), getString(R.string.dialog_cancel), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // 继续加载数据
                                if (isTop)
                                {
                                    _startLoadTopPressDataTask();
                                }
                                else
                                {
                                    _startLoadDataTask();
                                }
                            }
                        }, null, 2).show();
            }
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }
    }
}
