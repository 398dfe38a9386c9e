/*
 * Binds TaohuaBookBean items to rows from homepage_common_booklist_item, switching each row
 * between a full book entry and a show-more placeholder. Book rows load the cover through a
 * cache-mode ImageLoader and fill in title, author, like count and a labelled text field whose
 * content the isTaohuaIF flag picks. Recycled rows keep their ViewHolder in the view tag, so views
 * are looked up once per inflated row.
 */
package com.lanvero.taobao.bookstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.domain.TaohuaBookBean;
import com.lanvero.taobao.bookstore.imagemanager.ImageLoader;

import java.util.List;

public class CommonBookListAdapter extends BaseAdapter{
	private Context context;
	private List<TaohuaBookBean> list;
	private LayoutInflater inflater;
	private ImageLoader imageDownloader;
	/**
	 * When true, book rows show the publisher under the publisher label; when false, the
	 * description under the description label.
	 */
	private boolean isTaohuaIF;
	
	public CommonBookListAdapter(Context context, List<TaohuaBookBean> list, boolean isTaohuaIF) {
		this.context = context;
		this.list = list;
		this.isTaohuaIF = isTaohuaIF;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDownloader = new ImageLoader(context, ImageLoader.TYPE_CACHE);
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
			convertView = inflater.inflate(R.layout.homepage_common_booklist_item, null);
			holder = new ViewHolder((ImageView)convertView.findViewById(R.id.bookinfo_img_iv), 
					(TextView)convertView.findViewById(R.id.bookinfo_title_tv),
					(TextView)convertView.findViewById(R.id.bookinfo_author_tv),
					(TextView)convertView.findViewById(R.id.bookinfo_desc_tv),
					(TextView)convertView.findViewById(R.id.bookinfo_likenum_tv),
					(TextView)convertView.findViewById(R.id.bookinfo_desc_or_publisher_tv)
					);
			
			// These three are looked up outside the constructor but still once per inflated row,
			// then reached through the tag.
			holder.showMore = (TextView)convertView.findViewById(R.id.showMore);
			holder.hideAll = (LinearLayout)convertView.findViewById(R.id.hideAll);
			holder.jiantou = (ImageView)convertView.findViewById(R.id.jiantou);
			convertView.setTag(holder);
		}else
			holder = (ViewHolder)convertView.getTag();
		
		TaohuaBookBean bean = list.get(position);
		// Both branches set all three visibilities because a recycled row may come from the other
		// kind of item; a non-book row only hides the detail views and leaves their old text in
		// place.
		if(bean.isBook()){
			holder.hideAll.setVisibility(View.VISIBLE);
			holder.jiantou.setVisibility(View.VISIBLE);
			holder.showMore.setVisibility(View.GONE);
			imageDownloader.download(bean.getPicUrl(), holder.coverImg);
			holder.author.setText(bean.getAuthor());
			holder.likeNum.setText(bean.getFavorite()+"");	
			holder.title.setText(bean.getTitle());
			// Label and content test the same flag, so a row never pairs the publisher label with
			// a description, or the reverse.
			holder.desc_or_publisher.setText(context.getString( (isTaohuaIF ? R.string.s_book_info_publisher_label : R.string.s_book_info_descr_label) ));
			holder.descr.setText( isTaohuaIF ? bean.getPublisher() : bean.getDescription());
			
		}else{
			holder.hideAll.setVisibility(View.GONE);
			holder.jiantou.setVisibility(View.GONE);
			holder.showMore.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder{
		ImageView coverImg;
		TextView title,author,descr,likeNum,desc_or_publisher,showMore;
		LinearLayout hideAll;
		ImageView jiantou;
		RelativeLayout categoryItemLayout;
		
		public ViewHolder(ImageView coverImg, TextView title,
				TextView author, TextView descr, TextView likeNum,TextView desc_or_publisher) {
			super();
			this.coverImg = coverImg;
			this.title = title;
			this.author = author;
			this.descr = descr;
			this.likeNum = likeNum;
			this.desc_or_publisher=  desc_or_publisher;
		}
		
	}
}
