/*
 * Adapts a list of ContactItem objects to the draggable grid, drawing each cell with a photo, a
 * name and a delete button. getView reuses cells through ViewHolder, and a delete tap passes the
 * cell's position to the ContactItemDraggableListener given to setContactItemDraggableListener,
 * which must be set before any cell is tapped.
 */
package com.almevia.voicemessaging.fragment.arrangecontact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.customview.OnOneClickListener;
import com.almevia.voicemessaging.fragment.contactlist.ContactItem;
import com.squareup.picasso.Picasso;

import common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class ContactItemDraggableAdapter extends BaseDynamicGridAdapter {

    private int resID = R.layout.griditem_draggablecontacts;
    private LayoutInflater layoutInflater;

    private Context context;
    private ArrayList<ContactItem> contactItemsArray;
    private ContactItemDraggableListener contactItemDraggableListener;

    public ContactItemDraggableAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);

        try {
            // The cast succeeds only for an ArrayList; any other list type throws here and falls
            // back to an empty list, while the base class still gets the original items.
            contactItemsArray = (ArrayList<ContactItem>) items;
        } catch (Exception ex) {
            ex.printStackTrace();
            contactItemsArray = new ArrayList<ContactItem>();
        }

        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setContactItemDraggableListener(ContactItemDraggableListener contactItemDraggableListener) {
        this.contactItemDraggableListener = contactItemDraggableListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactItem contactItem = (ContactItem) getItem(position);
        ViewHolder holder;

        // A null convertView means no recycled cell is available, so a new one is inflated and its
        // ViewHolder attached as a tag; recycled cells reuse their tag to skip findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(resID, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String contactPhotoURI = contactItem.getPhotoURL();
        // An empty URL loads the ic_no_avatar drawable instead, so a recycled cell never keeps the
        // previous contact's photo.
        if (!StringUtils.isStringEmpty(contactPhotoURI)) {
            Picasso.with(context).load(contactPhotoURI).into(holder.ivContactPhoto);
        } else {
            Picasso.with(context).load(R.drawable.ic_no_avatar).into(holder.ivContactPhoto);
        }

        // The server name wins; the local name is shown only when the server name is empty.
        String contactName = contactItem.getNameOnServer();
        if (StringUtils.isStringEmpty(contactName)) {
            contactName = contactItem.getName();
        }
        holder.tvContactName.setText(contactName);

        // A new listener is set on every bind, replacing the one from the cell's earlier position,
        // so a tap reports the position this cell currently shows.
        holder.btnDeleteContact.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                contactItemDraggableListener.onDeleteButtonClick(position);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView tvContactName;
        ImageView ivContactPhoto;
        ImageButton btnDeleteContact;

        public ViewHolder(View v) {
            tvContactName = (TextView) v.findViewById(R.id.griditem_draggablecontacts_textview_contactname);
            ivContactPhoto = (ImageView) v.findViewById(R.id.griditem_draggablecontacts_imageview_contactimage);
            btnDeleteContact = (ImageButton) v.findViewById(R.id.griditem_draggablecontacts_button_deletecontact);
        }
    }

}
