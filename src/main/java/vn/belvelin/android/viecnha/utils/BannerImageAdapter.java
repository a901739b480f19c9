/*
 * ViewPager adapter that creates a center-cropped ImageView for each bitmap in the given list,
 * adding it to the container when a page is instantiated and removing it when the page is
 * destroyed.
 */
package vn.belvelin.android.viecnha.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One page per banner image.
 */
public class BannerImageAdapter extends PagerAdapter {
	Context context;
	ArrayList<Bitmap> images;

	public BannerImageAdapter(Context context, ArrayList<Bitmap> images) {
		this.context = context;
		// The list is kept by reference, so callers that change it must call notifyDataSetChanged.
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, since instantiateItem returns the ImageView.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		// CENTER_CROP fills the page, cutting off the edges of images whose aspect ratio differs.
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageBitmap(images.get(position));
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
