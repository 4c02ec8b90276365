/*
 * Shows one page of up to six order models in a grid. The constructor copies that page's slice out
 * of the full list, and getCount, getItem and getView all work on that slice. Each cell is a
 * freshly inflated layout with an image and the model's name. The image is picked from a fixed
 * drawable array by the item's position in the full list, not its position on the page.
 */
package com.valrerex.jm2gpsmonitor.pagescroll;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrerex.jm2gpsmonitor.R;
import com.valrerex.jm2gpsmonitor.models.OrderSmsModel;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends BaseAdapter {
	// 定义Context对象
	private Context mContext;

	private List<OrderSmsModel> mList;

	private int page;
	public final static int APP_PAGE_SIZE = 6;

	public AppAdapter(Context c, List<OrderSmsModel> list, int page) {
		mContext = c;
		this.page = page;
		this.mList = new ArrayList<OrderSmsModel>();
		// Copies indices from page*6 up to but not including (page+1)*6, stopping at the list end.
		// For example, page 2 of a 15-item list copies indices 12 to 14, which is three items. A
		// page past the end leaves the slice empty, so getCount returns 0.
		for (int i = page * APP_PAGE_SIZE; i < list.size()
				&& i < (page + 1) * APP_PAGE_SIZE; i++) {
			mList.add(list.get(i));
		}
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// The id is the position within this page, so ids repeat across pages.
		return position;
	}

	// 定义一个Integer数组
	private Integer[] mThumbIds = { R.drawable.order_01, R.drawable.order_02,
			R.drawable.order_03, R.drawable.order_04, R.drawable.order_05,
			R.drawable.order_06, R.drawable.order_07, R.drawable.order_08,
			R.drawable.order_09, R.drawable.order_10, R.drawable.order_11,
			R.drawable.order_12, R.drawable.order_13, R.drawable.order_15,
			R.drawable.order_16, R.drawable.order_17, R.drawable.order_18,
			R.drawable.order_19, R.drawable.order_20, R.drawable.order_21,
			R.drawable.order_21 };

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderSmsModel orderModel = mList.get(position);
		// 重新设置convertView
		convertView = View.inflate(mContext, R.layout.activity_relagrid, null);
		RelativeLayout rl = (RelativeLayout) convertView
				.findViewById(R.id.relaGrid);

		ImageView image = (ImageView) rl.findViewById(R.id.chooseImage);
		TextView text = (TextView) rl.findViewById(R.id.chooseText);

		// Turns the page position into an index in the full list: page 1, position 2 gives index
		// 8.
		image.setImageResource(mThumbIds[page * APP_PAGE_SIZE + position]);
		text.setText(orderModel.name);

		return rl;

	}

}
