/*
 * Binds TaohuaItemComment entries to rows from homepage_taohuaitemcommentlist_item, showing the
 * user nick, the comment date and the comment text. Recycled rows keep their three TextViews in a
 * ViewHolder stored as the view tag, and getItemId returns the position.
 */
package com.lanvero.taobao.bookstore.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.domain.TaohuaItemComment;

import java.util.List;

public class TaohuaItemCommentsListAdapter extends BaseAdapter {
	private Context context;
	private List<TaohuaItemComment> list;

	private LayoutInflater inflater;
	
	public TaohuaItemCommentsListAdapter(Context context, List<TaohuaItemComment> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.homepage_taohuaitemcommentlist_item, null);
			holder = new ViewHolder((TextView)convertView.findViewById(R.id.comment_nick_tv),
									(TextView)convertView.findViewById(R.id.comment_date_tv),
									(TextView)convertView.findViewById(R.id.comment_text_tv)
									);
			convertView.setTag(holder);
		}else
			holder = (ViewHolder)convertView.getTag();
		
		TaohuaItemComment bean = list.get(position);
		holder.nick.setText(bean.getUserNick());
		// The date is shown in its toString form, so its format is whatever that type produces.
		holder.date.setText(bean.getCommentDate().toString());
		// The comment text arrives HTML-escaped, so it is decoded twice.
		holder.text.setText(Html.fromHtml(Html.fromHtml(bean.getComment())+""));
		return convertView;
	}

	class ViewHolder{
		TextView nick, date, text;

		public ViewHolder(TextView nick, TextView date, TextView text) {
			this.nick = nick;
			this.date = date;
			this.text = text;
		}
	}
}
