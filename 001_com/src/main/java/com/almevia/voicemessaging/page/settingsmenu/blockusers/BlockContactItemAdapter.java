/*
 * Binds block-list items to rows of a list view, showing each contact's photo, name and a blocked
 * icon. getView reuses recycled rows through a ViewHolder kept in the view's tag, so the
 * child-view lookups run once per inflated row, and photos are loaded with Picasso.
 */
package com.almevia.voicemessaging.page.settingsmenu.blockusers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevia.voicemessaging.R;
import com.squareup.picasso.Picasso;

import common.utils.StringUtils;

import java.util.List;

public class BlockContactItemAdapter extends ArrayAdapter<BlockContactItem> {
    private Context context = null;
    private int resLayoutId;
    private LayoutInflater layoutInflater;

    public BlockContactItemAdapter(Context context, int resource, List<BlockContactItem> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resLayoutId = resource;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;

        if (view == null) {
            // Passing the parent with attachToRoot false applies the row's layout params while
            // leaving it to the ListView to add the row.
            view = layoutInflater.inflate(resLayoutId, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        BlockContactItem item = getItem(position);

        // With no URL the default avatar is loaded directly; otherwise the default avatar stands
        // in as placeholder while the remote photo loads.
        if (StringUtils.isStringEmpty(item.getPhotoUrl())) {
            Picasso.with(context).load(R.drawable.ic_no_avatar).into(holder.ivPhoto);
        } else {
            Picasso.with(context).load(item.getPhotoUrl()).placeholder(R.drawable.ic_no_avatar).into(holder.ivPhoto);
        }
        holder.tvName.setText(StringUtils.getSafeString(item.getName(), " "));
        // Both branches set visibility because a recycled row still carries the icon state of the
        // item it last showed.
        if (item.isBlocked()) {
            holder.ivBlockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.ivBlockIcon.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Caches the three child views found once when a row is inflated.
     */
    private static final class ViewHolder {
        private ImageView ivBlockIcon;
        private TextView tvName;
        private ImageView ivPhoto;

        public ViewHolder(View root) {
            ivBlockIcon = (ImageView) root.findViewById(R.id.listitem_blockcontact_imageview_blockicon);
            tvName = (TextView) root.findViewById(R.id.listitem_blockcontact_textview_name);
            ivPhoto = (ImageView) root.findViewById(R.id.listitem_blockcontact_imageview_photo);
        }
    }
}
