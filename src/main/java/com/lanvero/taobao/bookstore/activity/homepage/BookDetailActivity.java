/*
 * Shows the details of one book that arrives in the launching intent's extras as a serialized
 * TaohuaBookBean under "book_item". onCreate binds the text views first, then either fills them
 * through _setBookInfo or shows a toast and finishes when the extras or the bean are missing.
 */
package com.lanvero.taobao.bookstore.activity.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.activity.basic.TaobaoBookStoreActivity;
import com.lanvero.taobao.bookstore.domain.TaohuaBookBean;
import com.lanvero.taobao.bookstore.util.CommonUtil;

public class BookDetailActivity extends TaobaoBookStoreActivity {
	private final String tag="BookDetailActivity";
	private TaohuaBookBean mTaohuaBookBean;

	private TextView mTitle_tv;
	private TextView mAuthor_tv;
	private TextView mPublisher_tv;
	private TextView mFileType_tv;
	private TextView mPubTime_tv;
	private TextView mRenqi_tv;
	private TextView mPrice_tv;
	private TextView mFenlei_tv;
	private TextView mDesc_tv;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_bookdetail_activity);
		mTitle.setText(getString(R.string.title_bookdetail));
		// The right title button gets the price background but stays invisible; _setBookInfo later
		// sets its label to the price without showing it.
		mTitleButton_right.setVisibility(View.INVISIBLE);
		mTitleButton_right.setBackgroundResource(R.drawable.btn_price);
		_initViews();
		displayBackBtn();
		
		// A missing bundle and a missing bean both end the activity, and the return stops onCreate
		// from going further.
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			TaohuaBookBean bstorebean=(TaohuaBookBean)bundle.getSerializable("book_item");
			if(bstorebean!=null){
				mTaohuaBookBean=bstorebean;
				_setBookInfo(mTaohuaBookBean);
			}else{
				CommonUtil.showToast(mContext, "没有图书数据!");
				finish();
				return;
			}
		}else{
			CommonUtil.showToast(mContext, "没有图书数据!");
			finish();
			return;
		}
		
	}
	
	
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
	
	private void _initViews(){
		mAuthor_tv=(TextView)findViewById(R.id.bookdetail_author);
		mTitle_tv=(TextView)findViewById(R.id.bookdetail_title);
		mFenlei_tv=(TextView)findViewById(R.id.bookdetail_fenlei);
		mFileType_tv=(TextView)findViewById(R.id.bookdetail_filetype);
		mPublisher_tv=(TextView)findViewById(R.id.bookdetail_publisher);
		mPubTime_tv=(TextView)findViewById(R.id.bookdetail_pubtime);
		mRenqi_tv=(TextView)findViewById(R.id.bookdetail_renqi);
		mPrice_tv=(TextView)findViewById(R.id.bookdetail_price);
		mDesc_tv=(TextView)findViewById(R.id.bookdetail_desc_tv);
		
	}
	
	/**
	 * Copies each bean field into its view. Because _initViews runs first in onCreate, every view
	 * is bound before this is called.
	 */
	private void _setBookInfo(TaohuaBookBean bookinfo){
		if(bookinfo==null)return;
		
		mAuthor_tv.setText(bookinfo.getAuthor());
		mTitle_tv.setText(bookinfo.getTitle());
		mFenlei_tv.setText(bookinfo.getLeafCateName());
		mFileType_tv.setText(bookinfo.getFileType());
		mPublisher_tv.setText(bookinfo.getPublisher());
		mPubTime_tv.setText(bookinfo.getPublishDate());
		// Concatenating with "" turns the favorite value into text before it is set.
		mRenqi_tv.setText(bookinfo.getFavorite()+"");
		mPrice_tv.setText(bookinfo.getPrice());
		mDesc_tv.setText(bookinfo.getDescription());
		
		// The label is a string resource followed directly by the price, with no separator added.
		mTitleButton_right.setText(getString(R.string.s_book_info_cash_label_onbtn)+bookinfo.getPrice());
	}
	
}
