/*
 * Holds the views of one map bubble so their text can be set without looking them up again. Which
 * fields are set depends on the constructor used: the five-view form leaves tvSumCount null, and
 * the navigation form leaves tvSumCount and the three image views null.
 */
package com.gd.ddqc.uexgdbaidu;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one bubble: its title, the free count (style4 only), the three buttons (style4
 * and style6) or the navigation button (style5).
 */
public class PopOverViewHolder {
	public TextView tvTitle;
	public TextView tvSumCount;
	public ImageView imageView1;
	public ImageView imageView2;
	public ImageView imageView3;
	public ImageView daohang;

	public PopOverViewHolder(Context context, TextView tvTitle, ImageView imageView1, ImageView imageView2, ImageView imageView3) {
		this(context, tvTitle, null, imageView1, imageView2, imageView3);
	}

	public PopOverViewHolder(Context context, TextView tvTitle, TextView tvSumCount, ImageView imageView1, ImageView imageView2, ImageView imageView3) {
		this.tvTitle = tvTitle;
		this.tvSumCount = tvSumCount;
		this.imageView1 = imageView1;
		this.imageView2 = imageView2;
		this.imageView3 = imageView3;
	}

	public PopOverViewHolder(Context context, TextView tvTitle, ImageView daohang) {
		this.tvTitle = tvTitle;
		this.daohang = daohang;
	}

	/**
	 * Only the title text changes.
	 */
	public void updateData(String id, String title) {
		tvTitle.setText(title);
	}

	/**
	 * sumCount is shown only when the holder was built with tvSumCount; otherwise only the title
	 * changes.
	 */
	public void updateData(String id, String title, String sumCount) {
		tvTitle.setText(title);
		if (tvSumCount != null) {
			tvSumCount.setText(sumCount);
		}
	}
}
