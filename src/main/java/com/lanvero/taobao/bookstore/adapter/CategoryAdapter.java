/*
 * List adapter that turns a list of TaohuaCategory into rows, each showing only the category name.
 * getView inflates the category row layout only for a new row and keeps its views in a ViewHolder
 * set as the row's tag, so recycled rows skip the findViewById lookups. Item ids are simply the
 * positions, not the category ids.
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
import com.lanvero.taobao.bookstore.domain.TaohuaCategory;

import java.util.List;

/**
 * @ClassName: CategoryAdapter
 * @Description: 分类列表的适配器, 每行显示一个分类名称
 * 
 * 
 */
public class CategoryAdapter extends BaseAdapter {
	private Context context;
	private List<TaohuaCategory> list;
	private LayoutInflater inflater;
	
	/**
	 * The caller's list is kept by reference, so later edits to it show after
	 * notifyDataSetChanged. It must not be null, because getCount calls size on it.
	 */
	public CategoryAdapter(Context context, List<TaohuaCategory> list) {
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
		// The ListView passes null only for a row it has no spare view for; otherwise convertView
		// is a row built here, so its tag is a ViewHolder.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.homepage_category_item, null);
			holder = new ViewHolder((TextView)convertView.findViewById(R.id.category_name), 
					(RelativeLayout)convertView.findViewById(R.id.category_item_rl));
			convertView.setTag(holder);
		}else
			holder = (ViewHolder)convertView.getTag();
		
		// position is in 0..getCount()-1, so get does not go out of range while the list is left
		// unchanged.
		TaohuaCategory bean = list.get(position);
		holder.categoryName.setText(bean.getName());
		return convertView;
	}

	class ViewHolder{
		TextView categoryName;
		RelativeLayout categoryItemLayout;
		
		public ViewHolder(TextView categoryName,RelativeLayout categoryItemLayout) {
			this.categoryName = categoryName;
			this.categoryItemLayout = categoryItemLayout;
		}
	}
}
