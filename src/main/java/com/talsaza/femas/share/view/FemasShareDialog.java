/*
 * Bottom-anchored dialog that shows the given share platforms as a grid, with an optional image
 * preview above it. Static tables map each platform index to a label string and an icon drawable.
 * buildItems turns the platform list into cells through those tables, and setupRecycler sizes the
 * grid and binds the cells. The preview bitmap is read only in onCreate, so setBitmap must come
 * before the dialog is first shown. The listener gets onShow on attach, onClick on a cell tap and
 * onDismiss on detach.
 */
package com.talsaza.femas.share.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsaza.femas.common.view.BaseQuickAdapter;
import com.talsaza.femas.common.view.BaseViewHolder;
import com.talsaza.femas.share.bean.ShareDialogItem;
import com.talsaza.femas.share.bean.SharePlatform;

import femas.share.res.values.ShareDrawables;
import femas.share.res.values.ShareIds;
import femas.share.res.values.ShareLayouts;
import femas.share.res.values.ShareStrings;
import femas.share.res.values.ShareStyles;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class FemasShareDialog extends Dialog {
    /**
     * Both tables are keyed by SharePlatform index and filled once, in the static block, before
     * any dialog exists.
     */
    private static final SparseArray<Integer> labelResIds = new SparseArray<>();
    private static final SparseArray<Integer> iconResIds = new SparseArray<>();

    static {
        // Each constant has its own case, so every index gets both a label and an icon. buildItems
        // needs an entry for every platform it receives, because a missing icon entry cannot be
        // unboxed to int.
        for (SharePlatform platform : SharePlatform.values()) {
            switch (platform) {
                case QQ:
                    labelResIds.put(platform.getIndex(), ShareStrings.share_qq);
                    iconResIds.put(platform.getIndex(), ShareDrawables.share_qq);
                    break;
                case QQ_ZONE:
                    labelResIds.put(platform.getIndex(), ShareStrings.share_qq_zone);
                    iconResIds.put(platform.getIndex(), ShareDrawables.share_qq_zone);
                    break;
                case WEIXIN:
                    labelResIds.put(platform.getIndex(), ShareStrings.share_weixin);
                    iconResIds.put(platform.getIndex(), ShareDrawables.share_weixin);
                    break;
                case WEIXIN_PYQ:
                    labelResIds.put(platform.getIndex(), ShareStrings.share_weixin_pyq);
                    iconResIds.put(platform.getIndex(), ShareDrawables.share_weixin_pyq);
                    break;
                case WEIBO:
                    labelResIds.put(platform.getIndex(), ShareStrings.share_weibo);
                    iconResIds.put(platform.getIndex(), ShareDrawables.share_weibo);
                    break;
                case SAVE_PIC:
                    labelResIds.put(platform.getIndex(), ShareStrings.share_save_pic);
                    iconResIds.put(platform.getIndex(), ShareDrawables.share_save_pic);
                    break;
            }
        }
    }

    /**
     * The list order sets the grid order, and duplicates produce duplicate cells. The list must
     * not be null because buildItems iterates it.
     */
    private final List<SharePlatform> platforms;
    private final IDialogListener listener;

    private RecyclerView recyclerView;
    private Bitmap bitmap;

    public FemasShareDialog(Context context, List<SharePlatform> platforms, IDialogListener listener) {
        super(context, ShareStyles.share_dialog);
        this.platforms = platforms;
        this.listener = listener;
    }

    private List<ShareDialogItem> buildItems() {
        List<ShareDialogItem> items = new ArrayList<>();
        for (SharePlatform platform : platforms) {
            // The label is resolved to text here through the dialog's context, while the icon
            // stays a resource id for the adapter to load.
            String label = getContext().getString(labelResIds.get(platform.getIndex()));
            int icon = iconResIds.get(platform.getIndex());
            items.add(new ShareDialogItem(label, icon, platform));
        }
        return items;
    }

    /**
     * With no listener, a tap neither reports nor closes the dialog. With one, the callback runs
     * before dismiss, so onClick precedes onDismiss.
     */
    private void onItemClick(View view, int position, ShareDialogItem item) {
        if (listener != null) {
            listener.onClick(item.getSharePlatform());
            dismiss();
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void setupRecycler() {
        List<ShareDialogItem> items = buildItems();
        // Clamps the column count to between 1 and 4. For example, 0 items give 1 column, 3 give
        // 3, and 6 give 4 columns over two rows.
        int columnCount = Math.min(4, Math.max(1, items.size()));
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columnCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setHasFixedSize(true);

        BaseQuickAdapter<ShareDialogItem, BaseViewHolder> adapter = new BaseQuickAdapter<ShareDialogItem, BaseViewHolder>(items, ShareLayouts.item_share) {
            @Override
            protected void onBindViewHolder(BaseViewHolder holder, ShareDialogItem item) {
                holder.setText(ShareIds.item_text, item.getText());
                holder.setImageResource(ShareIds.item_icon, item.getDrawableResId());
            }
        };

        // The adapter passes the view, position and item of the tapped cell straight to
        // onItemClick.
        adapter.setClickListener(this::onItemClick);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            // onShow fires each time the window attaches, that is, on every show.
            listener.onShow();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply cancel_button, close_button, image_panel, share_image and
        // recycler_view, since each lookup below is used without a null check.
        setContentView(ShareLayouts.dialog_share);
        // dialog region
        findViewById(ShareIds.cancel_button).setOnClickListener(this::onCancelClick);
        findViewById(ShareIds.close_button).setOnClickListener(this::onCloseClick);
        View panelImg = findViewById(ShareIds.image_panel);
        // With no bitmap, the whole preview panel is removed from the layout rather than just
        // hidden.
        if (bitmap != null) {
            ImageView imageView = findViewById(ShareIds.share_image);
            imageView.setImageBitmap(bitmap);
            panelImg.setVisibility(View.VISIBLE);
        } else {
            panelImg.setVisibility(View.GONE);
        }
        // recycler region
        recyclerView = findViewById(ShareIds.recycler_view);
        // dialog region
        getWindow().setGravity(Gravity.BOTTOM);
        // Pins the window to the bottom edge at full width, with height following the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Must run after recyclerView is assigned above, since setupRecycler uses it directly.
        setupRecycler();
    }

    @Override
    public void onDetachedFromWindow() {
        if (listener != null) {
            // Fires before the superclass detaches, once per dismissal, including after an item
            // tap.
            listener.onDismiss();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Has an effect only if called before onCreate runs, which happens on the first show.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public interface IDialogListener {

        void onClick(SharePlatform platform);

        void onShow();

        void onDismiss();
    }
}
