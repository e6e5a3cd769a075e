/*
 * Binds ContactItem data to a recycled grid cell and layers recording, playback, loading and focus
 * states over each cell. Callers set the flags and target ids through the setters before the cells
 * are bound again. getView reads them on every bind and resets each property for untargeted items,
 * because a cell can come back holding another item's state. Loading, playback, replay, the
 * loading and playing ids and the label are static, so every adapter instance shares them, while
 * recording, focus and their ids belong to one adapter. Several blocks write the dim overlay in
 * turn, so the last one that applies wins.
 */
package com.almevia.voicemessaging.fragment.contactlist;

import android.app.Activity;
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
import com.almevia.voicemessaging.page.maintabhost.tab.MainActivity;
import com.utils.PopupUtils;
import com.utils.StringUtils;

import java.util.List;

public class ContactItemAdapter extends ArrayAdapter<ContactItem>{

    /**
     * Scale for the focused contact's photo; every other photo is drawn at 1.0.
     */
    private static final float SCALE_FACTOR = 0.95f;

    private Context context;
    private int resID;
    private List<ContactItem> contactItemsArray;

    private MainActivity.TabNameList tabName;

    private boolean isRecording = false;
    /**
     * Static, so setLoading on any adapter changes what every adapter instance draws.
     */
    public static boolean isLoading = false;
    public static boolean isPlayingVoiceMessage = false;
    public static boolean isRePlayingVoiceMessage = false;
    private boolean isFocusing = false;
    private boolean isShowFavorite = false;
    /**
     * -1 is the default for the target ids; it matches no cell unless an item also has id -1, as a
     * default-constructed ContactItem does.
     */
    private long currentInFocusContactItemID = -1;
    private long currentRecordingContactItemID = -1;
    /**
     * Public static with no setter here; getView compares it to each item's id whenever isLoading
     * is true.
     */
    public static long currentLoadingContactItemID = -1;
    public static long currentPlayingVoiceMessageContactItemID = -1;
    /**
     * Replaces the contact name in the cell being played, and is applied only when not empty.
     */
    public static String itemLabel = "";

    /**
     * Placeholders that the constructor replaces with a colour and a pixel radius read from
     * resources.
     */
    private int spinBarColor = 1;
    private int spinCircleRadius = 10;

    private LayoutInflater layoutInflater;

    /**
     * The list is held both by the superclass and as contactItemsArray; getView indexes
     * contactItemsArray, so changes to that list show on the next bind.
     */
    public ContactItemAdapter(Context context, int layoutResourceId, List<ContactItem> data, MainActivity.TabNameList tabName) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.resID = layoutResourceId;
        this.contactItemsArray = data;
        this.tabName = tabName;
        spinBarColor = context.getResources().getColor(R.color.common_blue);
        spinCircleRadius = (int) context.getResources().getDimension(R.dimen.griditem_contacts_loading_circle_radius);

        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuse a recycled cell and the ViewHolder cached in its tag; otherwise inflate the layout
        // and tag it with a new holder.
        View v = convertView;
        ViewHolder holder;
        if(v == null)
        {
            v = layoutInflater.inflate(resID, null);

            holder = new ViewHolder(v);

            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)v.getTag();
        }

        ContactItem contactItem = contactItemsArray.get(position);

        holder.tvContactName.setText(contactItem.getName());

        if(contactItem.getPhoto() != null) {
            holder.ivContactPhoto.setImageBitmap(contactItem.getPhoto());
        }
        else {
            holder.ivContactPhoto.setImageResource(R.drawable.ic_no_avatar);
        }

        if(contactItem.getUnreadSentMessageCount() > 0) {
            setViewVisible(holder.ivUnreadSentMessageIcon);
        }
        else {
            setViewInvisible(holder.ivUnreadSentMessageIcon);
        }

        // Three badge cases: new messages show a solid photo or voice icon with the count; no new
        // messages but a non-empty replay path shows the transparent variant with no count;
        // otherwise the badge is hidden.
        if(contactItem.getIncomingVoiceMessageCount() > 0) {
            if(contactItem.getIsPhoto()) {
                holder.ivIncomingMessageIcon.setImageResource(R.drawable.ic_image_message_photo);
            }
            else {
                holder.ivIncomingMessageIcon.setImageResource(R.drawable.ic_voice_message);
            }

            setViewVisible(holder.incomingMessageViewContainer);

            holder.tvIncomingMessageCount.setText(String.valueOf(contactItem.getIncomingVoiceMessageCount()));
        }
        else if(!StringUtils.isStringEmpty(contactItem.getReplayBufferPath())) {
            if(contactItem.getIsPhoto()) {
                holder.ivIncomingMessageIcon.setImageResource(R.drawable.ic_image_photo_message_tranparent);
            }
            else {
                holder.ivIncomingMessageIcon.setImageResource(R.drawable.ic_voice_message_transparent);
            }

            setViewVisible(holder.incomingMessageViewContainer);

            holder.tvIncomingMessageCount.setText("");
        }
        else {
            setViewInvisible(holder.incomingMessageViewContainer);
            holder.tvIncomingMessageCount.setText("");
        }

        /**
         * To show Recording active animation (it will include record icon and count down time)
         */
        if(isRecording && currentRecordingContactItemID != contactItem.getId()) {
            setDimDisplay(holder.ivDimEffect);
            setViewGone(holder.ivRecordIcon);
            setViewInvisible(holder.tvRecordCountDown);
        }
        else if(isRecording && currentRecordingContactItemID == contactItem.getId()){
            setUndimDisplay(holder.ivDimEffect);
            setViewVisible(holder.ivRecordIcon);

            setViewVisible(holder.tvRecordCountDown);
        }
        else if(!isRecording){
            // With no recording, the default record drawable is restored and the countdown text
            // cleared.
            holder.ivRecordIcon.setImageResource(R.drawable.ic_record_small);
            setViewGone(holder.ivRecordIcon);

            setViewInvisible(holder.tvRecordCountDown);
            holder.tvRecordCountDown.setText("");
        }

        /**
         * To show Playing message active animation
         */
        if(isPlayingVoiceMessage && contactItem.getId() != currentPlayingVoiceMessageContactItemID) {
            setDimDisplay(holder.ivDimEffect);

            setViewGone(holder.ivPlayIcon);
            setViewGone(holder.ivRePlayIcon);
            holder.tvLabel.setSelected(false);
            setViewGone(holder.tvLabel);
            setViewVisible(holder.tvContactName);
        }
        else if(isPlayingVoiceMessage && contactItem.getId() == currentPlayingVoiceMessageContactItemID) {

            // Text and selected state change only for a non-empty label; otherwise the label shows
            // whatever text it already held.
            if(!StringUtils.isStringEmpty(itemLabel)) {
                holder.tvLabel.setText(itemLabel);
                holder.tvLabel.setSelected(true);
            }

            setViewGone(holder.tvContactName);
            setViewVisible(holder.tvLabel);

            setUndimDisplay(holder.ivDimEffect);
            if (isRePlayingVoiceMessage) {
                PopupUtils.showDebugLog("justtest", "=====>REPLAY");
                setViewVisible(holder.ivRePlayIcon);
            } else {
                PopupUtils.showDebugLog("justtest", "=====>PLAY");
                setViewVisible(holder.ivPlayIcon);
            }
        }
        else {
            setViewGone(holder.ivPlayIcon);
            setViewGone(holder.ivRePlayIcon);
            holder.tvLabel.setSelected(false);
            setViewGone(holder.tvLabel);
            setViewVisible(holder.tvContactName);
        }

        /**
         * To show Loading active animation
         */
        if(isLoading && contactItem.getId() == currentLoadingContactItemID) {
            holder.circleProgress.setVisibility(View.VISIBLE);
            holder.circleProgress.setBarColor(spinBarColor);
            holder.circleProgress.setCircleRadius(spinCircleRadius);
            holder.circleProgress.spin();

            setUndimDisplay(holder.ivDimEffect);
        }
        else if(isLoading && contactItem.getId() != currentLoadingContactItemID){
            holder.circleProgress.stopSpinning();
            setViewGone(holder.circleProgress);

            setDimDisplay(holder.ivDimEffect);
        }
        else {
            holder.circleProgress.stopSpinning();
            setViewGone(holder.circleProgress);
        }

        /**
         * To show In Focus active animation
         */
        if(isFocusing) {
            if(contactItem.getId() != currentInFocusContactItemID) {
                float scalingFactor = 1.0f;
                holder.ivContactPhoto.setScaleX(scalingFactor);
                holder.ivContactPhoto.setScaleY(scalingFactor);
            }
            else {
                float scalingFactor = SCALE_FACTOR;
                holder.ivContactPhoto.setScaleX(scalingFactor);
                holder.ivContactPhoto.setScaleY(scalingFactor);
            }
        }
        else {
            float scalingFactor = 1.0f;
            holder.ivContactPhoto.setScaleX(scalingFactor);
            holder.ivContactPhoto.setScaleY(scalingFactor);
        }

        // Undim only when no dimming state is active (focus dims nothing). Otherwise the dim left
        // by the blocks above stands.
        if(!isRecording && !isPlayingVoiceMessage && !isLoading) {
            setUndimDisplay(holder.ivDimEffect);
        }

        return v;
    }

    /**
     * getContext() must be an Activity, or this cast throws ClassCastException.
     */
    private void setDimDisplay(ImageView ivDimEffect) {
        ivDimEffect.setBackgroundColor(((Activity)getContext()).getResources().getColor(R.color.griditem_dimeffect));
    }

    private void setUndimDisplay(ImageView ivDimEffect) {
        ivDimEffect.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * These visibility helpers call setVisibility only when the state actually changes.
     */
    private void setViewGone(View view) {
        if(view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    private void setViewVisible(View view) {
        if(view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void setViewInvisible(View view) {
        if(view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public String getItemLabel() {
        return itemLabel;
    }

    /**
     * Writes the static label, so every adapter instance shows the new text on its next bind.
     */
    public void setItemLabel(String itemLabel) {
        ContactItemAdapter.itemLabel = itemLabel;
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

    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Static like the playback flags, so this affects all adapter instances.
     */
    public void setLoading(boolean isLoading) {
        ContactItemAdapter.isLoading = isLoading;
    }

    public boolean isPlayingVoiceMessage() {
        return isPlayingVoiceMessage;
    }

    public void setPlayingVoiceMessage(boolean isPlayingVoiceMessage) {
        ContactItemAdapter.isPlayingVoiceMessage = isPlayingVoiceMessage;
    }

    /**
     * Only picks which icon the playing cell shows; it matters only while isPlayingVoiceMessage is
     * true.
     */
    public void setRePlayingVoiceMessage(boolean isRePlayingVoiceMessage) {
        ContactItemAdapter.isRePlayingVoiceMessage = isRePlayingVoiceMessage;
    }

    public boolean isFocusing() {
        return isFocusing;
    }

    public void setFocusing(boolean isFocusing) {
        this.isFocusing = isFocusing;
    }

    public long getCurrentInFocusContactItemID() {
        return currentInFocusContactItemID;
    }

    public void setCurrentInFocusContactItemID(long currentInFocusContactItemID) {
        this.currentInFocusContactItemID = currentInFocusContactItemID;
    }

    public long getCurrentRecordingContactItemID() {
        return currentRecordingContactItemID;
    }

    /**
     * Instance state, unlike the static loading and playing ids.
     */
    public void setCurrentRecordingContactItemID(long currentRecordingContactItemID) {
        this.currentRecordingContactItemID = currentRecordingContactItemID;
    }

    /**
     * Caches the cell's sub-views so each lookup runs once per inflated cell, not on every bind.
     */
    private class ViewHolder
    {
        TextView tvContactName;
        ImageView ivContactPhoto;
        ImageView ivDimEffect;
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
         * Find all reference to view here. The reference variables are inside above
         * @param v the view contains sub-views
         */
        public ViewHolder(View v) {
            tvContactName = (TextView)v.findViewById(R.id.griditem_contacts_textview_contactname);
            ivContactPhoto = (ImageView)v.findViewById(R.id.griditem_contacts_imageview_contactimage);
            ivDimEffect = (ImageView)v.findViewById(R.id.griditem_contacts_imageview_dimeffect);

            tvIncomingMessageCount = (TextView)v.findViewById(R.id.griditem_contacts_incomingvoicemessage_count);
            ivUnreadSentMessageIcon = (ImageView)v.findViewById(R.id.griditem_contacts_unreadsentmessage_icon);
            incomingMessageViewContainer = v.findViewById(R.id.griditem_contacts_incomingvoicemessage_container);
            ivIncomingMessageIcon = (ImageView)v.findViewById(R.id.griditem_contacts_incomingvoicemessage_icon);

            ivRecordIcon = (ImageView)v.findViewById(R.id.griditem_contacts_record_icon);
            tvRecordCountDown = (TextView)v.findViewById(R.id.griditem_contacts_textview_countdown);
            ivPlayIcon = (ImageView)v.findViewById(R.id.griditem_contacts_play_icon);
            ivRePlayIcon = (ImageView)v.findViewById(R.id.griditem_contacts_replay_icon);
            circleProgress = (ProgressWheel)v.findViewById(R.id.griditem_contacts_circle_progress);
            tvLabel = (TextView)v.findViewById(R.id.griditem_contacts_textview_label);
        }
    }
}
