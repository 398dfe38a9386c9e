/*
 * Binds a list of ChannelBean items to rows inflated from homepage_channel_item, one row per item
 * in list order. getView reuses recycled rows through a ViewHolder kept in the view tag, so
 * findViewById runs only when a row is first inflated. Each bind sets the channel name text and
 * uses the bean's resource id as the row background.
 */
package com.lanvero.taobao.bookstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.domain.ChannelBean;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference, not copied: getCount and getView read it on every call, so the caller's
	 * later edits show once the list is redrawn.
	 */
	private List<ChannelBean> list;
	private LayoutInflater inflater;
	
	public ChannelAdapter(Context context, List<ChannelBean> list) {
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
		// The id is just the position, so it does not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.homepage_channel_item, null);
			holder = new ViewHolder((TextView)convertView.findViewById(R.id.channel_name), 
					(RelativeLayout)convertView.findViewById(R.id.channel_item_rl));
			convertView.setTag(holder);
		}else
			holder = (ViewHolder)convertView.getTag();
		
		ChannelBean bean = list.get(position);
		holder.channelName.setText(bean.getChannelName());
		holder.channelItemLayout.setBackgroundResource(bean.getIconId());
		return convertView;
	}

	class ViewHolder{
		TextView channelName;
		RelativeLayout channelItemLayout;
		
		public ViewHolder(TextView channelName,RelativeLayout channelItemLayout) {
			this.channelName = channelName;
			this.channelItemLayout = channelItemLayout;
		}
	}
}
