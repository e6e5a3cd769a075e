/*
 * Screen where the user picks which contacts to block and sends the choice to the server.
 * setupPage builds the list from stored contacts, drops rows that share a phone hash and the
 * user's own contact, then shows a blocked/total count. Row clicks toggle an item's flag and
 * refresh the count; Done collects the hashes of flagged items and sendBlockUsers posts them. On
 * success it stores the hashes and matching contact ids in SharedPreferencesManager and finishes
 * with RESULT_OK. A failed send offers a retry that resends the same hashes; the back key finishes
 * with RESULT_CANCELED.
 */
package com.almevia.voicemessaging.page.settingsmenu.blockusers;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseActivity;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.database.PhoneNumber;
import com.almevia.voicemessaging.database.helper.DatabaseQueryHelper;
import com.almevia.voicemessaging.server.WebServerConnection;

import common.utils.PopupUtils;

import java.util.ArrayList;
import java.util.List;

public class BlockUsersActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ImageButton btnBack, btnDone;
    private TextView txtBlockCount;
    private ListView lvBlockContact;

    private Dialog loadingDialog, retryDialog;
    private BlockContactItemAdapter blockContactItemAdapter;
    private ArrayList<BlockContactItem> blockContactItemArrayList;
    /**
     * totalUsersCount is fixed after setupPage because rows are only toggled, never added or
     * removed; blockedUsersCount is recomputed on each toggle.
     */
    private int blockedUsersCount, totalUsersCount;
    /**
     * Kept in a field so a retry from the error dialog resends exactly the hashes collected on
     * Done.
     */
    private ArrayList<String> blockListHash = null;
    /**
     * Resolved from blockListHash after a successful send; several contacts can share a hash, so
     * it may hold more ids than there are hashes.
     */
    private ArrayList<Long> blockListId = null;

    /**
     * Decides the result passed back in goToSettingMenu; set to true only in the send's success
     * callback.
     */
    private boolean isChange;

    @Override
    public int getResourceLayout() {
        return R.layout.activity_block_users;
    }

    @Override
    public void onActivityCreate() {
        //Do nothing
    }

    @Override
    public void getReferencesToViews() {
        btnBack = (ImageButton) findViewById(R.id.activity_block_users_button_back);
        btnDone = (ImageButton) findViewById(R.id.activity_block_users_button_done);
        txtBlockCount = (TextView) findViewById(R.id.activity_block_users_count);
        lvBlockContact = (ListView) findViewById(R.id.activity_block_users_listview_blocklist);
        // The on-screen back button is hidden, leaving the hardware back key in onPageKeyDown as
        // the way out without sending.
        btnBack.setVisibility(View.GONE);

    }

    @Override
    public void setListener() {
        btnBack.setOnClickListener(getOnOneClickListener());
        btnDone.setOnClickListener(getOnOneClickListener());
        lvBlockContact.setOnItemClickListener(this);
    }

    @Override
    public void setupPage() {
        loadingDialog = PopupUtils.createLoadingDialog(getContext());
        // Retry closes the dialog and resends blockListHash unchanged; cancel only closes it and
        // stays on this screen.
        retryDialog = PopupUtils.createSendingErrorDialog(getContext(), new PopupUtils.SendingErrorDialogListener() {

            @Override
            public void onRetryButtonClick() {
                hideRetryDialog();
                sendBlockUsers();
            }

            @Override
            public void onCancelButtonClick() {
                hideRetryDialog();
            }
        });


        // The list must exist before the two counts below, which both read it; the adapter is
        // backed by this same list, so toggles in onItemClick show after notifyDataSetChanged.
        blockContactItemArrayList = getBlockContactItemArrayList();
        blockContactItemAdapter = new BlockContactItemAdapter(getContext(), R.layout.listitem_blockcontact, blockContactItemArrayList);
        lvBlockContact.setAdapter(blockContactItemAdapter);
        blockedUsersCount = getBlockedUsersCount();
        totalUsersCount = getTotalUsersCount();
        PopupUtils.showDebugLog("justtest", "==== " + blockedUsersCount + "/" + totalUsersCount);
        // Title reads blocked/total, e.g. 3 flagged rows out of 10 gives " (3/10)".
        txtBlockCount.setText(" (" + blockedUsersCount + "/" + totalUsersCount + ")");
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Leaves without sending, so the caller gets RESULT_CANCELED and any toggles are
        // discarded.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isChange = false;
            goToSettingMenu();
            result = true;
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialog so none stays attached to the destroyed activity's window.
        hideLoadingDialog();
        hideRetryDialog();
    }

    public void goToSettingMenu() {
        // RESULT_OK tells the caller the stored block list changed.
        if (isChange) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    private ArrayList<BlockContactItem> getBlockContactItemArrayList() {
        ArrayList<BlockContactItem> resultList = BlockContactItem.convertToBlockContactItem(getContext(), phoneNumberDao, DatabaseQueryHelper.getVozContactList(contactDao));

        // drop later items that share a phone hash with an earlier one
        int listResultSize = resultList.size();
        // After a removal, j steps back and the size bound shrinks so the item shifted into slot j
        // is checked too; hashes A,B,A,A leave A,B. Items with a null hash are neither removed nor
        // used as a match.
        for (int i = 0; i < listResultSize - 1; i++) {
            BlockContactItem contactItem = resultList.get(i);
            if (contactItem.getPhoneHash() != null) {
                for (int j = i + 1; j < listResultSize; j++) {
                    BlockContactItem nextContactItem = resultList.get(j);
                    if (nextContactItem.getPhoneHash() != null && contactItem.getPhoneHash().equals(nextContactItem.getPhoneHash())) {
                        resultList.remove(j);
                        j--;
                        listResultSize--;
                    }
                }
            }
        }

        return removeMyself(resultList);
    }

    private ArrayList<BlockContactItem> removeMyself(ArrayList<BlockContactItem> resultList) {
        int listResultSize = resultList.size();
        long selfId = SharedPreferencesManager.getSelfContactID(getContext());

        for (int i = 0; i < listResultSize; i++) {
            // Only the first row with the own contact id is removed; the break also stops the loop
            // from running on the size read before the removal.
            if (resultList.get(i).getContactId() == selfId) {
                resultList.remove(i);
                break;
            }
        }
        return resultList;
    }

    @Override
    public void onOneClick(View v) {
        super.onOneClick(v);

        switch (v.getId()) {
            case R.id.activity_block_users_button_back:
                isChange = false;
                goToSettingMenu();
                break;

            case R.id.activity_block_users_button_done:
                // Rebuilt on each press, in list order, with one hash per flagged row.
                blockListHash = new ArrayList<>();
                int blockSize = blockContactItemArrayList.size();
                BlockContactItem item;
                for (int i = 0; i < blockSize; i++) {
                    item = blockContactItemArrayList.get(i);
                    if (item.isBlocked()) {
                        blockListHash.add(item.getPhoneHash());
                    }
                }

                sendBlockUsers();
                break;

            default:
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes blockContactItemArrayList directly because it is the adapter's backing
        // list.
        blockContactItemArrayList.get(position).changeBlocked();
        blockContactItemAdapter.notifyDataSetChanged();
        notifyDatasetChangeTittle();
    }

    public void sendBlockUsers() {
        // onStart shows the loading dialog, and both onCompleted and onError hide it before moving
        // on.
        WebServerConnection.blockUsers(getContext(), blockListHash, new WebServerConnection.RequestProgressListener() {

            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String result) {
                hideLoadingDialog();
                isChange = true;
                // Each hash may match several phone-number rows and every row's contact id is
                // kept, so contacts dropped as duplicates in getBlockContactItemArrayList are also
                // marked blocked the next time convertToBlockContactItem runs.
                blockListId = new ArrayList<>();
                for (String item : blockListHash) {
                    List<PhoneNumber> temp = DatabaseQueryHelper.getPhoneNumbersByPhoneHash(phoneNumberDao, item);
                    for (PhoneNumber t : temp) {
                        blockListId.add(t.getContactID());
                    }
                }
                // Both lists are stored before finishing; the id list is what
                // convertToBlockContactItem reads to mark rows.
                SharedPreferencesManager.storeBlockContactIdList(BlockUsersActivity.this.getContext(), blockListId);
                SharedPreferencesManager.storeBlockContactHashList(BlockUsersActivity.this.getContext(), blockListHash);
                goToSettingMenu();

            }

            @Override
            public void onError(String message, int code) {
                hideLoadingDialog();
                showRetryDialog();
            }
        });
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showLoadingDialog() {
        // The isFinishing check keeps a dialog from being shown on a closing activity, e.g. when a
        // callback arrives late.
        if (!isFinishing() && loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideRetryDialog() {
        if (retryDialog != null && retryDialog.isShowing()) {
            retryDialog.dismiss();
        }
    }

    public void showRetryDialog() {
        if (!isFinishing() && retryDialog != null && !retryDialog.isShowing()) {
            retryDialog.show();
        }
    }

    /**
     * Counts the deduplicated list, so the user's own contact and duplicate numbers are not
     * included.
     */
    public int getTotalUsersCount() {
        int result = 0;
        try {
            if (blockContactItemArrayList != null) {
                result = blockContactItemArrayList.size();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public int getBlockedUsersCount() {
        int result = 0;
        try {
            if (blockContactItemArrayList != null) {
                int listSize = blockContactItemArrayList.size();
                for (int index = 0; index < listSize; index++) {
                    if (blockContactItemArrayList.get(index).isBlocked()) {
                        result++;
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // An exception resets the count to 0 instead of returning a partial count.
            result = 0;
        }
        return result;
    }

    /**
     * Only the blocked count is recalculated; the total stays as set in setupPage.
     */
    public void notifyDatasetChangeTittle() {
        blockedUsersCount = getBlockedUsersCount();

        txtBlockCount.setText(" (" + blockedUsersCount + "/" + totalUsersCount + ")");
    }
}
