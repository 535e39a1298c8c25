/*
 * Backs the product picture grid, where each ImageInfo becomes a cell showing either its picture
 * or an add icon, plus move-left and delete buttons. The adapter only draws cells and reports
 * taps: its three listener interfaces pass the tapped position back to the owning screen, which
 * decides what to do. deleteItem is the one change it makes itself, and it keeps an add cell at
 * the end while the list is shorter than maxImage.
 */
package com.sytebex.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.aliyun.video.common.utils.image.ImageLoaderImpl;
import com.aliyun.video.common.utils.image.ImageLoaderOptions;
import com.sytebex.goods.R;
import com.sytebex.goods.model.ImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品图片九宫格：图片、左移、删除，最后一项可以是添加按钮.
 */
public class ImageGridAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Upper bound on grid cells; deleteItem appends an add cell only while the list is shorter
     * than this.
     */
    private int maxImage;
    private List<ImageInfo> mList = new ArrayList<>();
    private onClickImageView mOnClickImageView;
    private onClickMoveLeftView mOnClickMoveLeftView;
    private onClickDeleteView mOnClickDeleteView;

    public ImageGridAdapter(Context context, int maxImage) {
        this.mContext = context;
        this.maxImage = maxImage;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so removals made by deleteItem show up in
     * that list too.
     */
    public void setList(List<ImageInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * 删除一张图片，列表不足最大数量时补上添加按钮.
     */
    public void deleteItem(int position) {
        mList.remove(position);
        // Scans the whole list rather than only the last cell, so a second add cell is never
        // appended. For example, with a maximum of 6 and six pictures, deleting one leaves five
        // and no add cell, so one is appended and the count stays 6; with three pictures plus an
        // add cell, deleting leaves two pictures and the existing add cell.
        boolean hasAddButton = false;
        for (ImageInfo imageInfo : mList) {
            hasAddButton |= imageInfo.isAddButton();
        }
        if (!hasAddButton && mList.size() < maxImage) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setAddButton(true);
            mList.add(imageInfo);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ImageInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Cells are recycled, so every child below is reset on each call rather than only when the
        // view is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_grid, parent, false);
        }
        ImageView iv_image = convertView.findViewById(R.id.iv_image);
        ImageView iv_move_left = convertView.findViewById(R.id.iv_move_left);
        ImageView iv_delete = convertView.findViewById(R.id.iv_delete);

        ImageInfo imageInfo = mList.get(position);
        if (imageInfo.isAddButton()) {
            iv_image.setImageResource(R.drawable.ic_add);
        } else {
            new ImageLoaderImpl().loadImage(mContext, imageInfo.getSource_image(), new ImageLoaderOptions.Builder()
                    .centerCrop()
                    .placeholder(R.drawable.camerasdk_pic_loading)
                    .build())
                    .into(iv_image);
        }
        // The first cell has nothing to its left, and the add cell can be neither moved nor
        // deleted.
        iv_move_left.setVisibility(imageInfo.isAddButton() || position == 0 ? View.GONE : View.VISIBLE);
        iv_delete.setVisibility(imageInfo.isAddButton() ? View.GONE : View.VISIBLE);

        // Listeners are replaced on every bind so that a recycled view reports its current
        // position, not the one it was built for.
        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickImageView != null) {
                    mOnClickImageView.imageViewClick(position);
                }
            }
        });
        iv_move_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickMoveLeftView != null) {
                    mOnClickMoveLeftView.moveLeftViewClick(position);
                }
            }
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickDeleteView != null) {
                    mOnClickDeleteView.deleteViewClick(position);
                }
            }
        });
        return convertView;
    }

    public void setOnClickImageView(onClickImageView listener) {
        mOnClickImageView = listener;
    }

    public void setOnClickMoveLeftView(onClickMoveLeftView listener) {
        mOnClickMoveLeftView = listener;
    }

    public void setOnClickDeleteView(onClickDeleteView listener) {
        mOnClickDeleteView = listener;
    }

    public interface onClickImageView {
        void imageViewClick(int position);
    }

    public interface onClickMoveLeftView {
        void moveLeftViewClick(int position);
    }

    public interface onClickDeleteView {
        void deleteViewClick(int position);
    }
}
