/*
 * Binds Product_Entity rows to list_item_user_fav views, each showing a name, a thumbnail and a
 * button that asks the server to remove that product from the user's favourites. Rows are recycled
 * through a ViewHolder stored as the view's tag. getView rebinds the entity and position on every
 * call, so the click listener, installed only once, acts on the row currently shown. On a reply
 * with what == 1, the adapter reports the position through OnRemoveListItem and leaves any change
 * to the list to the caller.
 */
package com.cybefen.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cybefen.android.apps.R;
import com.cybefen.comm.SoapDataHandler_SingleRequest;
import com.cybefen.comm.CybeFen_UserInfo;
import com.cybefen.util.AsyncImageLoader;
import com.cybefen.web.GetDataBySoap;
import com.cybefen.xml.entity.Product_Entity;

import java.util.List;
import java.util.Map;

/**
 * 用户收藏列表适配器
 */
public class UserFavListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The adapter reads this list but never modifies it, so a removal reaches the screen only when
     * the caller changes the list after onRemove.
     */
    private List<Product_Entity> productEntities;
    private ListView listView;

    public UserFavListAdapter(Context c, List<Product_Entity> productEntities, ListView listView) {
        mContext = c;
        this.productEntities = productEntities;
        this.listView = listView;
        mInflater = LayoutInflater.from(mContext);
    }

    public int getCount() {
        return productEntities.size();
    }

    public Object getItem(int position) {
        return productEntities.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * 如果已有缓存图片则直接显示；否则先显示自带星安卓标志，
     * 同时通过AsyncImageLoader异步下载，完成后按tag找到对应的ImageView重新设置图片。
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder and click listener are set up only here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_user_fav, null);
            viewHolder = new ViewHolder();
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            viewHolder.applicationName = (TextView) convertView.findViewById(R.id.application_name);
            viewHolder.remove_fav = (ImageView) convertView.findViewById(R.id.remove_fav);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
            viewHolder.setListener();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Product_Entity entity = productEntities.get(position);
        // Rebinding here keeps the listener from setListener pointed at the row now shown, not the
        // row the view was first inflated for.
        viewHolder.entity = entity;
        viewHolder.itemPosition = position;
        viewHolder.applicationName.setText(entity.getmProductName());
        // The thumbnail is tagged with its image URL so the async callback can find it. A recycled
        // view gets the new URL, so a late image for its old row is not set on it.
        viewHolder.thumbnail.setTag(entity.getmImage());
        Drawable drawable = AsyncImageLoader.loadDrawable(entity.getmImage(),
                new AsyncImageLoader.ImageCallback() {
                    public void imageloaded(Drawable imageDrawable, String imageUrl) {
                        ImageView imageViewByTag = (ImageView) listView
                                .findViewWithTag(imageUrl);
                        if (imageViewByTag != null) {
                            imageViewByTag.setImageDrawable(imageDrawable);

                        }
                    }

                });

        // A null result leaves the default logo in place until the callback sets the downloaded
        // image.
        if (drawable == null) {
            viewHolder.thumbnail.setImageResource(R.drawable.cybefen_default);
        } else {
            viewHolder.thumbnail.setImageDrawable(drawable);
        }
        return convertView;
    }

    /**
     * Receives the position of a row the server confirmed as removed. While it is null, a success
     * only shows a toast.
     */
    private OnRemoveListItem removeListItem = null;

    public void setOnRemoveListItem(OnRemoveListItem removeListItem){
        this.removeListItem = removeListItem;
    }

    public interface OnRemoveListItem {
        public void onRemove(int position);
    }

    private class ViewHolder {
        ImageView thumbnail;
        TextView applicationName;
        ImageView remove_fav;
        ProgressBar progressBar;
        Product_Entity entity;
        int itemPosition;
        /**
         * Each holder has one handler, reused for every tap on that row's button, and its fields
         * are overwritten on each click.
         */
        private RemoveAppFromFavList_Handler remove_handler = new RemoveAppFromFavList_Handler();
        public void setListener() {
            remove_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copying the entity and position before process() ties the request to the
                    // tapped row, even if the holder is rebound before the reply.
                    remove_handler.entity = entity;
                    remove_handler.itemPosition = itemPosition;
                    remove_handler.process();
                    remove_fav.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }

        private class RemoveAppFromFavList_Handler extends SoapDataHandler_SingleRequest {
            // the row tapped: the holder may be bound to another one by the time the reply comes
            Product_Entity entity;
            int itemPosition;

            @Override
            protected void handle(Message msg) {
                progressBar.setVisibility(View.GONE);
                remove_fav.setVisibility(View.VISIBLE);
                // Only what == 1 counts as success. Any other value shows the failure toast and
                // does not call the listener.
                if (msg.what == 1) {
                    Toast.makeText(mContext, R.string.success, Toast.LENGTH_SHORT).show();
                    if(removeListItem!=null){
                        removeListItem.onRemove(itemPosition);
                    }
                } else
                    Toast.makeText(mContext, R.string.failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public Map<String, String> getSoapData() {
                String username = CybeFen_UserInfo.getUserName(mContext);
                // The entity is the one of the row tapped.
                return GetDataBySoap.removeAppFromFavList(username, entity.getmProductID());
            }
        }
    }

}
