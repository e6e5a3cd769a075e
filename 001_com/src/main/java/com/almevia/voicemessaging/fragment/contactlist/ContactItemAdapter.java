/*
 * Draws one grid cell per ContactItem: name, photo, favourite star, unread and incoming message
 * icons, then the recording, playing, loading and focus overlays. Callers change state through the
 * setters, which only store flags and ids; nothing here calls notifyDataSetChanged, so a change
 * shows only when the grid next asks for its views. Recording, focus and favourites belong to one
 * adapter, while loading, playing, replaying and the label are static and shared by all adapters.
 * getView reads all of this state for each cell, so the order of its blocks decides which overlay
 * wins when several states are active.
 */
package com.almevia.voicemessaging.fragment.contactlist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.customview.ProgressWheel;
import com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

import common.utils.StringUtils;

/**
 * Grid adapter that draws each contact with recording, playing, loading and focus overlays, and
 * its favourite star while favourites are shown. Cells are recycled, so every branch below must
 * reset each view that another branch may have changed.
 */
public class ContactItemAdapter extends ArrayAdapter<ContactItem> {

    /**
     * Focus scale: a 200-pixel photo draws 190 pixels wide while touched.
     */
    private static final float SCALE_FACTOR = 0.95f;

    private Context context;
    private int resID;
    /**
     * This is the same list the base ArrayAdapter holds, so the positions passed to getView index
     * it directly.
     */
    private List<ContactItem> contactItemsArray;

    private MainTabHostActivity.TabNameList tabName;

    private boolean isRecording = false;
    /**
     * These fields are static, so loading, playing, replaying and the label are shared by every
     * adapter instance (one per tab). Their instance setters change all grids at once.
     */
    public static boolean isLoading = false;
    public static boolean isPlayingVoiceMessage = false;
    public static boolean isRePlayingVoiceMessage = false;
    /**
     * Focus belongs to this adapter; it only rescales the photo and, while set, skips the final
     * undim step.
     */
    private boolean isFocusing = false;
    private boolean isShowFavorite = false;
    /**
     * -1 matches no real contact.
     */
    private long currentInFocusContactItemID = -1;
    /**
     * Compared with ContactItem.getId in getView; it stays -1 while no contact is being recorded.
     */
    private long currentRecordingContactItemID = -1;
    /**
     * Public static with no setter here, so any value written to it applies to every adapter's
     * grid until it is written again.
     */
    public static long currentLoadingContactItemID = -1;
    public static long currentPlayingVoiceMessageContactItemID = -1;
    /**
     * Shown on the playing contact in place of its name; an empty value leaves the label's text
     * unchanged.
     */
    public static String itemLabel = "";

    /**
     * Read once from resources in the constructor, then reused for every spinning wheel.
     */
    private int spinBarColor;
    private int spinCircleRadius;

    private LayoutInflater layoutInflater;

    public ContactItemAdapter(Context context, int layoutResourceId, List<ContactItem> data, MainTabHostActivity.TabNameList tabName) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.resID = layoutResourceId;
        this.contactItemsArray = data;
        this.tabName = tabName;
        spinBarColor = context.getResources().getColor(R.color.common_blue);
        spinCircleRadius = (int) context.getResources().getDimension(R.dimen.griditem_contacts_loading_circle_radius);

        // Built once, so getView can inflate cells without looking it up each time.
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // No recycled view: inflate without attaching, since the grid adds the view itself, and
        // cache the child lookups in a ViewHolder stored as the tag.
        if (v == null) {
            v = layoutInflater.inflate(resID, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            // The tag set at inflation returns the same child views without new findViewById
            // calls.
            holder = (ViewHolder) v.getTag();
        }

        // Blocks run in this order: record, play, loading, focus. A later block can overwrite the
        // dim set by an earlier one.
        ContactItem contactItem = contactItemsArray.get(position);

        // The server name is preferred; the address-book name shows when it is empty.
        String contactName = contactItem.getNameOnServer();
        if (StringUtils.isStringEmpty(contactName)) {
            contactName = contactItem.getName();
        }
        holder.tvContactName.setText(contactName);

        // Loading the placeholder drawable for an empty URL replaces any photo a recycled cell
        // still shows.
        if (StringUtils.isStringEmpty(contactItem.getPhotoURL())) {
            Picasso.with(context).load(R.drawable.ic_no_avatar).into(holder.ivContactPhoto);
        } else {
            // The placeholder shows while the download is in progress.
            Picasso.with(context).load(contactItem.getPhotoURL()).placeholder(R.drawable.ic_no_avatar).into(holder.ivContactPhoto);
        }

        // The star follows the item's favourite flag and shows only while this adapter's favourite
        // mode is on.
        if (isShowFavorite) {
            holder.ivFavoriteIcon.setImageResource(contactItem.isFavorite() ? R.drawable.ic_star_on : R.drawable.ic_star_off);
            setViewVisible(holder.ivFavoriteIcon);
        } else {
            setViewGone(holder.ivFavoriteIcon);
        }

        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when the
        // count changes.
        if (contactItem.getUnreadSentMessageCount() > 0) {
            setViewVisible(holder.ivUnreadSentMessageIcon);
        } else {
            setViewInvisible(holder.ivUnreadSentMessageIcon);
        }

        // A count of 3 shows the full icon with "3". A count of 0 with a replay path shows the
        // faint icon with no count. With neither, the container is hidden.
        if (contactItem.getIncomingVoiceMessageCount() > 0) {
            if (contactItem.getIsPhoto()) {
                holder.ivIncomingMessageIcon.setImageResource(R.drawable.ic_image_message_photo);
            } else {
                holder.ivIncomingMessageIcon.setImageResource(R.drawable.ic_voice_message);
            }

            setViewVisible(holder.incomingMessageViewContainer);

            holder.tvIncomingMessageCount.setText(String.valueOf(contactItem.getIncomingVoiceMessageCount()));
        } else if (!StringUtils.isStringEmpty(contactItem.getReplayBufferPath())) {
            // No new message, but the last one can be replayed: the faint icon without a count.
            if (contactItem.getIsPhoto()) {
                holder.ivIncomingMessageIcon.setImageResource(R.drawable.ic_image_photo_message_tranparent);
            } else {
                holder.ivIncomingMessageIcon.setImageResource(R.drawable.ic_voice_message_transparent);
            }

            setViewVisible(holder.incomingMessageViewContainer);

            holder.tvIncomingMessageCount.setText("");
        } else {
            setViewInvisible(holder.incomingMessageViewContainer);
            // Cleared so a recycled cell does not keep another contact's count.
            holder.tvIncomingMessageCount.setText("");
        }

        /**
         * Recording: the recorded contact shows the record icon and the countdown; the others dim.
         */
        if (isRecording && currentRecordingContactItemID != contactItem.getId()) {
            setDimDisplay(holder.ivDimEffect);
            setViewGone(holder.ivRecordIcon);
        } else if (isRecording && currentRecordingContactItemID == contactItem.getId()) {
            setUndimDisplay(holder.ivDimEffect);
            setViewVisible(holder.ivRecordIcon);

            // The countdown text is not set here; this only makes it visible.
            setViewVisible(holder.tvRecordCountDown);
        } else if (!isRecording) {
            // Not recording: restore the small record drawable, hide the icon and clear the
            // countdown, so a recycled cell that showed a recording looks idle.
            holder.ivRecordIcon.setImageResource(R.drawable.ic_record_small);
            setViewGone(holder.ivRecordIcon);

            setViewInvisible(holder.tvRecordCountDown);
            holder.tvRecordCountDown.setText("");
        }

        /**
         * Playing: the played contact shows the play (or replay) icon and the message's label
         * instead of its name; the others dim.
         */
        if (isPlayingVoiceMessage && contactItem.getId() != currentPlayingVoiceMessageContactItemID) {
            setDimDisplay(holder.ivDimEffect);

            // Both icons are hidden, since this cell may have shown the played contact before
            // being recycled.
            setViewGone(holder.ivPlayIcon);
            setViewGone(holder.ivRePlayIcon);
        } else if (isPlayingVoiceMessage && contactItem.getId() == currentPlayingVoiceMessageContactItemID) {

            // An empty label leaves whatever text tvLabel already had.
            if (!StringUtils.isStringEmpty(itemLabel)) {
                holder.tvLabel.setText(itemLabel);
                // The selected state starts the TextView's marquee.
                holder.tvLabel.setSelected(true);
            }

            // Name and label share one spot: the name is hidden while the label shows.
            setViewGone(holder.tvContactName);
            setViewVisible(holder.tvLabel);

            setUndimDisplay(holder.ivDimEffect);
            if (isRePlayingVoiceMessage) {
                setViewGone(holder.ivPlayIcon);
                setViewVisible(holder.ivRePlayIcon);
            } else {
                setViewGone(holder.ivRePlayIcon);
                setViewVisible(holder.ivPlayIcon);
            }
        } else {
            // No playback: hide the play icons, stop the marquee and bring back the name, undoing
            // the playing branch on a recycled cell.
            setViewGone(holder.ivPlayIcon);
            setViewGone(holder.ivRePlayIcon);
            holder.tvLabel.setSelected(false);
            setViewGone(holder.tvLabel);
            setViewVisible(holder.tvContactName);
        }

        /**
         * Loading: the wheel spins on the contact whose message is fetched; the others dim.
         */
        if (isLoading && contactItem.getId() == currentLoadingContactItemID) {
            // Colour and radius are set on every redraw, because the same wheel may have been
            // reused from another cell.
            holder.circleProgress.setVisibility(View.VISIBLE);
            holder.circleProgress.setBarColor(spinBarColor);
            holder.circleProgress.setCircleRadius(spinCircleRadius);
            holder.circleProgress.spin();

            // This runs after the record and play blocks, so the loading contact stays bright even
            // when another contact is recorded or played. For example, with loading id 7 and
            // recording id 3, the record block dims cell 7 and this line undims it.
            setUndimDisplay(holder.ivDimEffect);
        } else if (isLoading && contactItem.getId() != currentLoadingContactItemID) {
            // Stops a wheel that this recycled cell may have left spinning before it is hidden.
            holder.circleProgress.stopSpinning();
            setViewGone(holder.circleProgress);

            setDimDisplay(holder.ivDimEffect);
        } else {
            holder.circleProgress.stopSpinning();
            setViewGone(holder.circleProgress);
        }

        /**
         * In focus: the touched contact's photo shrinks a little.
         */
        if (isFocusing && contactItem.getId() == currentInFocusContactItemID) {
            holder.ivContactPhoto.setScaleX(SCALE_FACTOR);
            holder.ivContactPhoto.setScaleY(SCALE_FACTOR);
        } else {
            // Any other cell gets scale 1.0, undoing a shrink left on a recycled view.
            holder.ivContactPhoto.setScaleX(1.0f);
            holder.ivContactPhoto.setScaleY(1.0f);
        }

        // Undim only when no state is active. Otherwise the dim left by the blocks above stands.
        if (!isRecording && !isPlayingVoiceMessage && !isLoading && !isFocusing) {
            setUndimDisplay(holder.ivDimEffect);
        }

        return v;
    }

    /**
     * Looks up the dim colour on each call; the overlay view's background colour is the whole dim
     * effect.
     */
    private void setDimDisplay(ImageView ivDimEffect) {
        ivDimEffect.setBackgroundColor(context.getResources().getColor(R.color.griditem_dimeffect));
    }

    private void setUndimDisplay(ImageView ivDimEffect) {
        ivDimEffect.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * These helpers call setVisibility only on a change, which skips redundant layout requests
     * during scrolling.
     */
    private void setViewGone(View view) {
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    private void setViewVisible(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void setViewInvisible(View view) {
        if (view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isShowFavorite() {
        return isShowFavorite;
    }

    public void setShowFavorite(boolean isShowFavorite) {
        this.isShowFavorite = isShowFavorite;
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Affects this adapter only; cells change only once the grid redraws them.
     */
    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    /**
     * Reads the static flag, so the result reflects a setLoading call made on any adapter.
     */
    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        ContactItemAdapter.isLoading = isLoading;
    }

    public void setPlayingVoiceMessage(boolean isPlayingVoiceMessage) {
        ContactItemAdapter.isPlayingVoiceMessage = isPlayingVoiceMessage;
    }

    public void setRePlayingVoiceMessage(boolean isRePlayingVoiceMessage) {
        ContactItemAdapter.isRePlayingVoiceMessage = isRePlayingVoiceMessage;
    }

    public void setFocusing(boolean isFocusing) {
        this.isFocusing = isFocusing;
    }

    /**
     * Use with setFocusing(true); the id alone changes nothing while focusing is off.
     */
    public void setCurrentInFocusContactItemID(long currentInFocusContactItemID) {
        this.currentInFocusContactItemID = currentInFocusContactItemID;
    }

    /**
     * Use with setRecording(true); getView compares this id with each item's id.
     */
    public void setCurrentRecordingContactItemID(long currentRecordingContactItemID) {
        this.currentRecordingContactItemID = currentRecordingContactItemID;
    }

    /**
     * Holds one cell's child views, so their lookups happen once per inflated view.
     */
    private class ViewHolder {
        TextView tvContactName;
        ImageView ivContactPhoto;
        ImageView ivDimEffect;
        ImageView ivFavoriteIcon;
        TextView tvIncomingMessageCount;
        ImageView ivUnreadSentMessageIcon;
        View incomingMessageViewContainer;
        ImageView ivIncomingMessageIcon;
        ImageView ivRecordIcon;
        TextView tvRecordCountDown;
        ImageView ivPlayIcon;
        ImageView ivRePlayIcon;
        ProgressWheel circleProgress;
        TextView tvLabel;

        /**
         * The layout passed as resID must contain all of these ids; a missing one leaves a null
         * field, and getView throws a NullPointerException on first use.
         */
        public ViewHolder(View v) {
            tvContactName = (TextView) v.findViewById(R.id.griditem_contacts_textview_contactname);
            ivContactPhoto = (ImageView) v.findViewById(R.id.griditem_contacts_imageview_contactimage);
            ivDimEffect = (ImageView) v.findViewById(R.id.griditem_contacts_imageview_dimeffect);
            ivFavoriteIcon = (ImageView) v.findViewById(R.id.griditem_contacts_favorite_icon);

            tvIncomingMessageCount = (TextView) v.findViewById(R.id.griditem_contacts_incomingvoicemessage_count);
            ivUnreadSentMessageIcon = (ImageView) v.findViewById(R.id.griditem_contacts_unreadsentmessage_icon);
            incomingMessageViewContainer = v.findViewById(R.id.griditem_contacts_incomingvoicemessage_container);
            ivIncomingMessageIcon = (ImageView) v.findViewById(R.id.griditem_contacts_incomingvoicemessage_icon);

            ivRecordIcon = (ImageView) v.findViewById(R.id.griditem_contacts_record_icon);
            tvRecordCountDown = (TextView) v.findViewById(R.id.griditem_contacts_textview_countdown);
            ivPlayIcon = (ImageView) v.findViewById(R.id.griditem_contacts_play_icon);
            ivRePlayIcon = (ImageView) v.findViewById(R.id.griditem_contacts_replay_icon);
            circleProgress = (ProgressWheel) v.findViewById(R.id.griditem_contacts_circle_progress);
            tvLabel = (TextView) v.findViewById(R.id.griditem_contacts_textview_label);
        }
    }
}
