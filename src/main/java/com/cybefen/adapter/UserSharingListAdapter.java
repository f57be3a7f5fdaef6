/*
 * Binds Sharing_Entity records to rows showing the product name, the shared text, a formatted time
 * and a thumbnail loaded through AsyncImageLoader. getView creates and wires a ViewHolder only for
 * newly inflated rows, then passes every bind to initViewHolder. initViewHolder is protected and
 * ViewHolder is public static, so a subclass can change the binding. Tapping a thumbnail converts
 * the row's entity to a Product_Entity and opens the detail page with it.
 */
package com.cybefen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybefen.android.apps.R;
import com.cybefen.detailview.CybeFen_DetailPage;
import com.cybefen.util.AsyncImageLoader;
import com.cybefen.util.ClassConvertUtil;
import com.cybefen.xml.entity.Product_Entity;
import com.cybefen.xml.entity.Sharing_Entity;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 用户星什么列表适配器
 */
public class UserSharingListAdapter extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    private List<Sharing_Entity> sharingEntities;//星什么实体
    private ListView listView;
    /**
     * One formatter is shared by all rows. Its pattern gives month/day and 24-hour hour:minute,
     * with no year.
     */
    private SimpleDateFormat sdf;

    public UserSharingListAdapter(Context c, List<Sharing_Entity> sharingEntities, ListView listView) {
        mContext = c;
        this.sharingEntities = sharingEntities;
        this.listView = listView;

        mInflater = LayoutInflater.from(mContext);
        // This constructor form of SimpleDateFormat uses the default locale and time zone.
        sdf = new SimpleDateFormat("MM/dd HH:mm");
    }

    public int getCount() {
        return sharingEntities.size();
    }

    public Object getItem(int position) {
        return sharingEntities.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    /**
     * 如果已有缓存图片则直接显示；否则先显示自带星安卓标志，
     * 同时通过AsyncImageLoader异步下载，完成后按tag找到对应的ImageView重新设置图片。
     * 单击图片进入应用详情页面
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_user_sharinging, null);
            viewHolder = new ViewHolder(convertView);
            // The listener is attached once per inflated view and reads the holder's entity when
            // tapped. The setEntity call on each bind keeps it correct for recycled rows.
            viewHolder.setListener(mContext);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        initViewHolder(position, viewHolder);
        return convertView;
    }

    protected void initViewHolder(final int position,ViewHolder viewHolder){
        Sharing_Entity entity = sharingEntities.get(position);
        // This must run on every bind. Otherwise a recycled holder would open the product of the
        // row it showed before.
        viewHolder.setEntity(entity);
        viewHolder.applicationName.setText(entity.getmProductName());
        viewHolder.sharingContent.setText(entity.getmContent());
        // DateFormat.format accepts a Date or a Number of epoch milliseconds and throws
        // IllegalArgumentException for any other object.
        viewHolder.sharingTime.setText(sdf.format(entity.getmSharingTime()));
        // The load callback matches views against this URL tag, so a recycled row does not receive
        // the image meant for its previous item.
        viewHolder.thumbnail.setTag(entity.getmProductImage());
        Drawable drawable = AsyncImageLoader.loadDrawable(entity
                .getmProductImage(), new AsyncImageLoader.ImageCallback() {
            public void imageloaded(Drawable imageDrawable, String imageUrl) {
                ImageView imageViewByTag = (ImageView) listView
                        .findViewWithTag(imageUrl);
                if (imageViewByTag != null) {
                    imageViewByTag.setImageDrawable(imageDrawable);

                }
            }

        });
        // A null from loadDrawable leaves the default logo showing until the callback sets the
        // loaded image.
        if (drawable == null) {
            viewHolder.thumbnail.setImageResource(R.drawable.cybefen_default);
        } else {
            viewHolder.thumbnail.setImageDrawable(drawable);
        }
    }

    public static class ViewHolder {
        ImageView thumbnail;
        TextView applicationName;
        TextView sharingContent;
        TextView sharingTime;

        Sharing_Entity entity;
        public ViewHolder(View convertView){
            applicationName = (TextView) convertView.findViewById(R.id.application_name);
            sharingContent = (TextView) convertView.findViewById(R.id.sharing_content);
            sharingTime = (TextView) convertView.findViewById(R.id.sharing_time);
            thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
        }

        public void setEntity(Sharing_Entity entity) {
            this.entity = entity;
        }

        public void setListener(final Context context) {
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Product_Entity productEntity = ClassConvertUtil.convertSharingEntiy_to_ProductEntity(entity);
                    Bundle b = new Bundle();
                    // The detail page receives the converted product in the extras bundle under
                    // the key "product_entity".
                    b.putSerializable("product_entity", productEntity);
                    Intent intent = new Intent(context, CybeFen_DetailPage.class);
                    intent.putExtras(b);
                    context.startActivity(intent);
                }
            });
        }
    }
}
