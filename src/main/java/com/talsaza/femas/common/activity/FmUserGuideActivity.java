/*
 * Shows a swipeable series of full-screen guide images whose drawable ids come in an int array
 * extra, and closes with RESULT_OK when the finish button or the last image is tapped. The adapter
 * builds one ImageView per id and recycles its bitmap when a page is destroyed. The page listener
 * hides the finish button on the last page, where the image itself takes the tap. Back steps to
 * the previous page and leaves only from the first one.
 */
package com.talsaza.femas.common.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talsaza.femas.common.R;

/**
 * 用户指引页
 */
public class FmUserGuideActivity extends FmBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * The splash sends its ids under this same literal.
     */
    public static final String PARAMS_KEY_IMAGE_RES = "image_res_ids";
    private Button finishButton;
    private ViewPager viewPager;
    private int[] imageResIds;
    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            ImageView imageView = new ImageView(FmUserGuideActivity.this);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(imageResIds[position]);
            // Only the last page's image gets the click listener, so a tap there finishes the
            // guide.
            if (position == imageResIds.length - 1) {
                imageView.setOnClickListener(FmUserGuideActivity.this);
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Recycles the page bitmap unless it is already recycled; other drawable types are
            // left alone.
            if (object instanceof ImageView) {
                Drawable drawable = ((ImageView)object).getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
                }
            }
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return imageResIds.length;
        }

    };

    @Override
    protected boolean isKeepScreenOn() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected int setContentView() {
        return R.layout.f_activity_user_guide;
    }

    @Override
    public void onBackPressed() {
        // Back moves one page left with animation; on the first page, or before the pager exists,
        // it falls back to the default back handling without setting a result.
        int currentItem = viewPager != null ? viewPager.getCurrentItem() : 0;
        if (currentItem > 0) {
            viewPager.setCurrentItem(currentItem - 1, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The extra must be present; a null array fails when its length is read below.
        imageResIds = intent.getIntArrayExtra(PARAMS_KEY_IMAGE_RES);
        viewPager = findViewById(R.id.f_view_pager);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every page alive, so their views and bitmaps are
        // not torn down during swipes.
        viewPager.setOffscreenPageLimit(imageResIds.length);
        viewPager.addOnPageChangeListener(this);
        finishButton = findViewById(R.id.f_finish_button);
        finishButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // With 3 images the button shows on pages 0 and 1 and hides on page 2.
        finishButton.setVisibility(position == imageResIds.length - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Both the finish button and the last image end here with RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

}
