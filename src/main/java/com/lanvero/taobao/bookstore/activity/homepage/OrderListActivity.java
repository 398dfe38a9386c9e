/*
 * Lists the user's orders page by page, with a trailing placeholder Order whose isBook is false
 * and which is drawn as a "show more" row. Each OrderListTask fetches page pageNo with 15 orders,
 * parses the JSON, inserts the results before the placeholder and then increments pageNo; tapping
 * the placeholder starts the next task. Tapping a real order row opens OrderDetailsActivity with
 * that Order. orderDataList is shared by the adapter and the task, and it is changed only in
 * onPostExecute on the UI thread, followed by notifyDataSetChanged.
 */
package com.lanvero.taobao.bookstore.activity.homepage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.activity.basic.TaobaoBookStoreActivity;
import com.lanvero.taobao.bookstore.domain.Order;
import com.lanvero.taobao.bookstore.http.TaobaoHttpClient;
import com.lanvero.taobao.bookstore.http.request.TaohuaGetOrderListRequest;
import com.lanvero.taobao.bookstore.imagemanager.ImageLoader;
import com.lanvero.taobao.bookstore.util.CommonUtil;
import com.lanvero.taobao.bookstore.util.OrderListJsonPraseUtil;
import com.lanvero.taobao.bookstore.widget.TaobaoProgressDilog;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends TaobaoBookStoreActivity {

	private ListView orderList_ListView;
	private List<Order> orderDataList;
	private LayoutInflater inflater;
	private MyOrderListAdapter myOrderListAdapter;
	/**
	 * Starts at 1 and advances only after a page with orders is received, so a failed request asks
	 * for the same page again.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);
		mTitle.setText(R.string.title_OrderList);
		displayBackBtn();

		init();

		OrderListTask olt = new OrderListTask();
		olt.execute("");
		addTask(olt);
	}

	/**
	 * Used by the retry dialog; each call needs a new task, because an AsyncTask runs only once.
	 */
	private void reRequestOrderListTask() {
		OrderListTask olt = new OrderListTask();
		olt.execute("");
		addTask(olt);
	}

	private void init() {
		orderList_ListView = (ListView) findViewById(R.id.orderList_ListView);
		// While the placeholder exists it is always the last entry; onPostExecute relies on this
		// when it inserts at size() - 1.
		orderDataList = new ArrayList<Order>();
		/**
		 * 给orderDataList放任意的单位值，以便在getCount()方法中将+1
		 */
		Order order = new Order();
		order.setBook(false);
		orderDataList.add(order);

		inflater = getLayoutInflater();
		myOrderListAdapter = new MyOrderListAdapter();
		orderList_ListView.setAdapter(myOrderListAdapter);
	}

	@Override
	protected void displayBackBtn() {
		mTitleButton_left.setVisibility(View.VISIBLE);
		mTitleButton_left.setBackgroundResource(R.drawable.btn_back);
		mTitleButton_left.setText("返回");
		mTitleButton_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class MyOrderListAdapter extends ArrayAdapter<Order> {

		public MyOrderListAdapter() {
			// The adapter wraps the same list object, so edits to orderDataList appear after
			// notifyDataSetChanged.
			super(OrderListActivity.this, R.layout.for_order_list_listview,
					orderDataList);
		}

		@Override
		public int getCount() {
			// Counts the placeholder, so a list holding 15 orders and the placeholder reports 16
			// rows.
			return orderDataList.size();
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Rows are recycled, and a reused row may have been the placeholder before, so both
			// branches set the visibility of all four parts.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.for_order_list_listview,
						null);
				holder.order_bookName = (TextView) convertView
						.findViewById(R.id.order_book_name);
				holder.book_img = (ImageView) convertView
						.findViewById(R.id.book_img);

				holder.book_TotalMoney = (TextView) convertView
						.findViewById(R.id.book_totalMoney);
				holder.order_Status = (TextView) convertView
						.findViewById(R.id.order_status);
				holder._top = (LinearLayout) convertView.findViewById(R.id._top);
				holder.a_line = (ImageView) convertView.findViewById(R.id.a_line);

				holder.orderdetails = (RelativeLayout) convertView
						.findViewById(R.id.orderdetails);
				holder.showMore = (TextView) convertView
						.findViewById(R.id.showMore);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Order order = orderDataList.get(position);

			if (order.isBook()) {
				holder._top.setVisibility(View.VISIBLE);
				holder.a_line.setVisibility(View.VISIBLE);
				holder.orderdetails.setVisibility(View.VISIBLE);
				holder.showMore.setVisibility(View.GONE);
				
				ImageLoader imageLoader = new ImageLoader(OrderListActivity.this, ImageLoader.TYPE_BOOK_COVER);

				holder.order_bookName.setText(order.getTitle());
				imageLoader.download(order.getPic_url(), holder.book_img);
				holder.book_TotalMoney.setText(order.getPrice());
				holder.order_Status.setText(order.getPay_status());

				RelativeLayout rl = (RelativeLayout) convertView
						.findViewById(R.id.orderdetails);

				// The listener is set again on every bind, so it captures the position this row
				// shows now and not a recycled one.
				rl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bun = new Bundle();
						// Uses the keys OrderDetailsActivity reads.
						bun.putSerializable("order", orderDataList.get(position));
						Intent intent = new Intent(OrderListActivity.this,
								OrderDetailsActivity.class);
						intent.putExtra("orderBundle", bun);

						startActivity(intent);
					}
				});
			} else {
				holder._top.setVisibility(View.GONE);
				holder.a_line.setVisibility(View.GONE);
				holder.orderdetails.setVisibility(View.GONE);
				holder.showMore.setVisibility(View.VISIBLE);

				holder.showMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrderListTask olt = new OrderListTask();
						olt.execute("");
						addTask(olt);
					}
				});
			}
			return convertView;
		}
	}

	class OrderListTask extends AsyncTask<String, Void, String> {

		TaobaoProgressDilog dialog;
		int httpResponseCode;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new TaobaoProgressDilog(mContext, this, "加载订单数据...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			TaobaoHttpClient client = new TaobaoHttpClient();
			TaohuaGetOrderListRequest request = new TaohuaGetOrderListRequest();
			request.setPage_no(pageNo);
			// Fixed page size of 15, with all trade statuses requested.
			request.setPage_size(15);
			request.setTrade_status("all");

			try {
				client.getOrderList(mContext, request);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Read even after an exception, so onPostExecute can tell a network failure from
			// success.
			httpResponseCode = client.getResponseCode();
			return client.getResponseData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			dialog.dismiss();
			removeTask(this);

			/**
			 * 下面表示正常接收到正确的JSON格式的数据
			 */
			if (httpResponseCode == TaobaoHttpClient.RESPONSE_CODE_SUC) {
				// A null body with a success code changes nothing and shows no message.
				if (result != null) {
					OrderListJsonPraseUtil parser = new OrderListJsonPraseUtil(
							result);
					if (parser.isSuccess()) {
						if (parser.getOrderSize() > 0) {
							if (parser.getOrderList() != null) {
								// Inserting at size() - 1 keeps the placeholder last. From [P], a
								// page of 15 orders gives 15 orders then P, 16 entries in total.
								orderDataList.addAll(orderDataList.size() - 1,
										parser.getOrderList());
							} else {
								// A positive count with no list drops the placeholder, so no
								// further pages can be requested.
								orderDataList.remove(orderDataList.size() - 1);
							}
							// The placeholder is removed once the list holds getOrderSize() orders
							// plus the placeholder. With getOrderSize() 20, pages of 15 and 5 give
							// 21 entries, so the "show more" row goes away.
							if (orderDataList.size() == parser.getOrderSize() + 1) {
								orderDataList.remove(orderDataList.size() - 1);
							}
							myOrderListAdapter.notifyDataSetChanged();
							pageNo++;
						} else {
							// No orders: the placeholder is removed and a toast is shown.
							orderDataList.remove(orderDataList.size() - 1);
							CommonUtil.showToast(OrderListActivity.this,
									"没有订单信息");
							myOrderListAdapter.notifyDataSetChanged();
						}
					} else {
						// 当收到的ResultJason异常处理
						orderDataList.remove(orderDataList.size() - 1);
						CommonUtil.showToast(OrderListActivity.this, "没有订单信息");
						myOrderListAdapter.notifyDataSetChanged();
					}
				}
			}
			else if (httpResponseCode == TaobaoHttpClient.RESPONSE_CODE_NWEXCEPTION) {
				// Only a network exception offers a retry; any other failure code leaves the list
				// unchanged and shows nothing.
				CommonUtil.creatAlertDialog(
						mContext,
						getString(R.string.dialog_title_info),
						getString(R.string.dialog_msg_network_exception),
						null,
						true,
						getString(R.string.dialog_btn_retry),
						getString(R.string.dialog_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								reRequestOrderListTask();
							}
						}, null, 2).show();
			}

		}
	}

	/**
	 * Holds each row's looked-up views in the row's tag, so getView runs findViewById only when it
	 * inflates a new row.
	 */
	static class ViewHolder {
		TextView order_bookName;
		ImageView book_img;
		TextView book_TotalMoney;
		TextView order_Status;

		LinearLayout _top;
		ImageView a_line;

		RelativeLayout orderdetails;
		TextView showMore;
	}

}
