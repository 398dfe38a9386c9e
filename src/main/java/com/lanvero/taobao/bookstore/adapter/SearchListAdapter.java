/*
 * Binds search results, as TaohuaBookBean items, to the same row layout as the common book list,
 * with the same switching between book and show-more rows and the same recycled ViewHolder. Title
 * and author pass through getKeyWord, which strips HTML and colours the first match of
 * SearchActivity.mKeyword red. That keyword is read from a static field at bind time, so rows
 * already on screen keep their old highlighting until they are bound again.
 */
package com.lanvero.taobao.bookstore.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.activity.homepage.SearchActivity;
import com.lanvero.taobao.bookstore.domain.TaohuaBookBean;
import com.lanvero.taobao.bookstore.imagemanager.ImageLoader;

import java.util.List;

public class SearchListAdapter extends BaseAdapter{
	private Context context;
	private List<TaohuaBookBean> list;
	private LayoutInflater inflater;
	private ImageLoader imageDownloader;
	/**
	 * Chooses publisher or description, with the matching label, for the text field in book rows.
	 */
	private boolean isTaohuaIF;
	
	public SearchListAdapter(Context context, List<TaohuaBookBean> list, boolean isTaohuaIF) {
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
			
			holder.showMore = (TextView)convertView.findViewById(R.id.showMore);
			holder.hideAll = (LinearLayout)convertView.findViewById(R.id.hideAll);
			holder.jiantou = (ImageView)convertView.findViewById(R.id.jiantou);
			convertView.setTag(holder);
		}else
			holder = (ViewHolder)convertView.getTag();
		
		TaohuaBookBean bean = list.get(position);
		// All three visibility calls sit in each branch so a recycled row from the other item kind
		// is reset.
		if(bean.isBook()){
			holder.hideAll.setVisibility(View.VISIBLE);
			holder.jiantou.setVisibility(View.VISIBLE);
			holder.showMore.setVisibility(View.GONE);
			imageDownloader.download(bean.getPicUrl(), holder.coverImg);
			// Only author and title are highlighted; descr is set as plain text.
			holder.author.setText(getKeyWord(SearchActivity.mKeyword, bean.getAuthor()));
			holder.likeNum.setText(bean.getFavorite()+"");	
			holder.title.setText(getKeyWord(SearchActivity.mKeyword, bean.getTitle()));
			holder.desc_or_publisher.setText(context.getString( (isTaohuaIF ? R.string.s_book_info_publisher_label : R.string.s_book_info_descr_label) ));
			holder.descr.setText( isTaohuaIF ? bean.getPublisher() : bean.getDescription());
			
		}else{
			holder.hideAll.setVisibility(View.GONE);
			holder.jiantou.setVisibility(View.GONE);
			holder.showMore.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	// Strips HTML from the text and colours the first occurrence of the keyword red.
	private CharSequence getKeyWord(String keyword, String des){
		// Appending an empty string turns the Spanned from fromHtml into a plain String and drops
		// its styling, so matching runs on the visible text and only the red span is applied.
		String formatString = Html.fromHtml(des)+"";
		SpannableStringBuilder sp = new SpannableStringBuilder(formatString);
		// indexOf is case-sensitive and finds only the first match; later matches stay uncoloured.
		int start = formatString.indexOf(keyword);
		int end = 0;
		if(-1 == start)
			return formatString;
		// Example: des "<b>Java</b> Guide" with keyword "Guide" gives formatString "Java Guide",
		// start 5 and end 5 + 5 = 10, so characters 5 to 9 turn red.
		end = start + keyword.length();
		sp.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Returns a copy of the whole builder text with its span; when there is no match the plain
		// String was already returned above.
		return sp.subSequence(0, formatString.length());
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
