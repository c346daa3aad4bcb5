/*
 * Shows an item's details and price, buys it, and shows a success screen. onCreate reads session
 * values from the intent unless ItemListActivity is the caller, then runs GetItemInfoTask behind a
 * wait layout; showItemInfo draws the screen from item and coinBalance. The buy button records the
 * item with ItemSelector and runs BuyItemTask. showUnderProcess and startChargeCoin are static
 * entry points for the in-progress view and for opening ChargeCoinActivity, whose results
 * onActivityResult turns into the success screen, a dialog, a pass-through finish or a redraw.
 * Every image view given a bitmap is kept in imageViews so onDestroy can recycle its bitmap.
 */
package com.norratro.purchase;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norratro.R;
import com.norratro.shop.ItemData;
import com.norratro.utils.support.AssetPaths;
import com.norratro.utils.common.Logger;
import com.norratro.utils.net.BufferHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;

public class ItemInfoActivity extends PurchaseActivityBase
        implements View.OnClickListener {
    /**
     * The task is kept in this field so the back key can be ignored while it is running.
     */
    private BuyItemTask buyTask;
    private Button buyButton, returnButton, succeededButton;
    /**
     * coinBalance is shown by showItemInfo and showSuccess; after a charge it is replaced by the
     * balance that ChargeCoinActivity returns.
     */
    String coinBalance, itemCode;
    ItemData item;
    /**
     * One entry is appended per screen drawn with an image, so the list can grow across redraws;
     * onDestroy walks all of it.
     */
    LinkedList imageViews = new LinkedList();
    /**
     * True when ItemListActivity started this activity for a result. It decides whether session
     * extras are read, and how errors and result 1 are passed back.
     */
    private boolean fromItemList;
    /**
     * Null until ChargeCoinActivity returns RESULT_OK; showSuccess compares it with "8" to show
     * the notice.
     */
    private String settlementType;
    private TextView termsView;

    /**
     * Shows a view while the purchase is in progress.
     */
    static void showUnderProcess(ItemInfoActivity activity) {
        // isOrientationPortrait is called here without an instance, so the orientation flag is
        // static state of the base class, set in onCreate or kept from an earlier screen.
        if (isOrientationPortrait()) {
            activity.setContentView(R.layout.ggee_purchase_item_info_under_process);
        } else {
            activity.setContentView(R.layout.ggee_purchase_item_info_under_process_land);
        }

        // No image view is touched when findItemImagePath gives null or an empty path.
        String loadPath = activity.findItemImagePath(activity.itemCode);

        if (null != loadPath && 0 != loadPath.length()) {
            // Sets an image.
            activity.imageViews.add(activity.findViewById(R.id.ggee_item_image));

            Bitmap bitmap = null;
            // Bitmap sources are tried in order: an asset mapped from the path, then the bytes
            // held by BufferHolder, then the file at loadPath. Each later source runs only if the
            // earlier ones gave null.
            String assetPath = AssetPaths.getAssetPath(loadPath);
            if (null != assetPath) {
                InputStream is = null;
                AssetManager am = activity.getResources().getAssets();

                // An IOException is printed and leaves bitmap null, so the next source is tried.
                try {
                    is = am.open(assetPath);
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null == bitmap) {
                byte[] iconBuf = BufferHolder.getBuffer();
                if (null != iconBuf){
                    bitmap = BitmapFactory.decodeByteArray(iconBuf, 0, iconBuf.length);
                }
            }

            if (null == bitmap) {
                bitmap = BitmapFactory.decodeFile(loadPath);
            }

            ((ImageView) activity.imageViews.getLast()).setImageBitmap(bitmap);
        }

        // Sets item's name.
        TextView nameView = (TextView) activity.findViewById(R.id.ggee_item_name);
        // item must already hold the loaded data; its name and price fill this view.
        nameView.setText(activity.item.getName());

        // The price string resource is a format pattern filled with item.getPrice().
        TextView quantityView = (TextView) activity.findViewById(R.id.ggee_item_coin_quantity);
        // Creates and sets the message.
        quantityView.setText(String.format(activity.getString(R.string.ggee_item_price), activity.item.getPrice()));

        Logger.info("Purchase Tracking: iteminfo_UnderProcess");
    }

    /**
     * Opens the coin charge view for the item.
     */
    static void startChargeCoin(ItemInfoActivity activity) {
        // The screen fades out first; onActivityResult then shows success, a dialog or a redraw,
        // or closes, depending on the result code.
        activity.fadeOut(activity.findViewById(R.id.ggee_all));
        Intent intent = new Intent(activity.getApplicationContext(), ChargeCoinActivity.class);
        // These are the two extras ChargeCoinActivity requires to be non-empty; without them it
        // finishes with result 2.
        intent.putExtra("itemCode", activity.item.getItemCode());
        intent.putExtra("itemName", activity.item.getName());
        // Request code 0 is used; onActivityResult switches on the result code alone.
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Shows a view after purchasing the item succeeded.
     */
    final void showSuccess() {
        // Shows a view to display complete information.
        if (this.isOrientationPortrait()) {
            setContentView(R.layout.ggee_purchase_item_info_success);
        } else {
            setContentView(R.layout.ggee_purchase_item_info_success_land);
        }

        Logger.info("Purchase Tracking: iteminfo_success");

        // Shows the image only when a path is found for the item.
        String loadPath = this.findItemImagePath(this.itemCode);

        if (null != loadPath && 0 != loadPath.length()) {
            // Sets an image.
            imageViews.add(findViewById(R.id.ggee_item_image));

            // The same three-source fallback as showUnderProcess is used: asset, then BufferHolder
            // bytes, then the file at loadPath.
            Bitmap bitmap = null;
            String assetPath = AssetPaths.getAssetPath(loadPath);
            if (null != assetPath) {
                InputStream is = null;
                AssetManager am = getResources().getAssets();

                try {
                    is = am.open(assetPath);
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null == bitmap) {
                byte[] iconBuf = BufferHolder.getBuffer();
                if (null != iconBuf){
                    bitmap = BitmapFactory.decodeByteArray(iconBuf, 0, iconBuf.length);
                }
            }

            if (null == bitmap) {
                bitmap = BitmapFactory.decodeFile(loadPath);
            }

            ((ImageView) imageViews.getLast()).setImageBitmap(bitmap);
        }

        // Sets item's name.
        TextView nameView = (TextView) this.findViewById(R.id.ggee_item_name);
        nameView.setText(item.getName());

        TextView purchaseView = (TextView) this.findViewById(R.id.ggee_item_purchased);
        // Creates and sets the message.
        String message = String.format(this.getString(R.string.ggee_item_purchased), item.getName());
        purchaseView.setText(message);

        // A non-null succeededButton also tells dispatchKeyEvent that the success screen is up, so
        // the back key finishes with RESULT_OK.
        this.succeededButton = (Button) this.findViewById(R.id.ggee_button_succeeded);
        this.succeededButton.setOnClickListener(this);

        TextView balanceView = (TextView) this.findViewById(R.id.ggee_balance);
        // The balance line is hidden when no balance came back, for example when the coinBalance
        // extra was missing from the result.
        if (this.coinBalance == null || this.coinBalance.length() == 0) {
            balanceView.setVisibility(View.GONE);
        } else {
            // Creates and sets the message.
            balanceView.setText(String.format(this.getString(R.string.ggee_balance), this.coinBalance));
        }

        // Settlement type "8" is handled by in-app billing.
        if ("8".equals(this.settlementType)) {
            findViewById(R.id.ggee_notice_in_app_billing).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Displays all information for the item.
     */
    protected final void showItemInfo() {
        // Also used as the redraw after ChargeCoinActivity returns a code other than RESULT_OK, 1
        // or 2.
        if (this.isOrientationPortrait()) {
            this.setContentView(R.layout.ggee_purchase_item_info);
        } else {
            this.setContentView(R.layout.ggee_purchase_item_info_land);
        }

        // Sets item's name.
        TextView nameView = (TextView) this.findViewById(R.id.ggee_item_name);
        nameView.setText(item.getName());

        // Shows the image only when a path is found for the item.
        String loadPath = this.findItemImagePath(this.itemCode);

        // The same fallback order is used here, and this view is added to imageViews again on each
        // redraw.
        if (null != loadPath && 0 != loadPath.length()) {
            // Sets an image.
            imageViews.add(findViewById(R.id.ggee_item_image));

            Bitmap bitmap = null;
            String assetPath = AssetPaths.getAssetPath(loadPath);
            if (null != assetPath) {
                InputStream is = null;
                AssetManager am = getResources().getAssets();

                try {
                    is = am.open(assetPath);
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null == bitmap) {
                byte[] iconBuf = BufferHolder.getBuffer();
                if (null != iconBuf){
                    bitmap = BitmapFactory.decodeByteArray(iconBuf, 0, iconBuf.length);
                }
            }

            if (null == bitmap) {
                bitmap = BitmapFactory.decodeFile(loadPath);
            }

            ((ImageView) imageViews.getLast()).setImageBitmap(bitmap);
        }

        TextView quantityView = (TextView) this.findViewById(R.id.ggee_item_coin_quantity);
        // Creates and sets the message.
        quantityView.setText(String.format(this.getString(R.string.ggee_item_price), item.getPrice()));

        // Sets details of the item.
        TextView detailView = (TextView) findViewById(R.id.ggee_item_detail);
        // The detail text appears only on this screen; the in-progress and success screens show
        // name and price or name and purchase message.
        detailView.setText(item.getDetail());

        // Sets coin balance.
        TextView balanceView = (TextView) this.findViewById(R.id.ggee_balance);
        // Creates and sets the message.
        balanceView.setText(
                String.format(this.getString(R.string.ggee_balance), this.coinBalance));

        // The buttons are looked up again on each redraw, because setContentView replaced the
        // earlier views.
        this.returnButton = (Button) this.findViewById(R.id.ggee_button_return);
        this.returnButton.setOnClickListener(this);

        this.buyButton = (Button)
                this.findViewById(R.id.ggee_button_buy);
        this.buyButton.setOnClickListener(this);

        this.termsView = (TextView) findViewById(R.id.ggee_terms);
        this.termsView.setOnClickListener(this);

        Logger.info("Purchase Tracking:purchase_iteminfo");
    }

    /**
     * Adds some of additional functionalities to the default key event
     * handler.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // done starts true so the early returns below consume the event without passing it on.
        boolean done = true;

        // Only key-up is inspected; key-down events and other keys go straight to the base class
        // handler.
        if (KeyEvent.ACTION_UP == event.getAction()) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (null != this.buyTask
                        && AsyncTask.Status.RUNNING == this.buyTask.getStatus()) {
                    // Ignores the back key if the buy task is
                    // in progress.
                    return done;
                }
                if (null != this.succeededButton) {
                    // Finishes with the back key if the success
                    // view is visible.
                    this.finishWithResult(RESULT_OK);
                    return done;
                }
                // In any other case the back key reaches the base class handler.
                break;

            default:
                break;
            }
        }

        done = super.dispatchKeyEvent(event);
        return done;
    }

    /**
     * Receives intent of various instructions.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ChargeCoinActivity supplies these results. RESULT_OK carries settlementType and
        // coinBalance, 2 means its extras were invalid, and any other code, such as
        // RESULT_CANCELED after its return button, redraws the item screen.
        switch (resultCode) {
            case RESULT_OK:
            {
                this.settlementType = data.getStringExtra("settlementType");

                this.coinBalance = data.getStringExtra("coinBalance");
                this.showSuccess();
                break;
            }
            case 1:
                // When launched from the item list, result 1 is passed up unchanged; otherwise
                // this screen restores its view and closes by itself.
                if (this.fromItemList) {
                    this.finishWithResult(1);
                } else {
                    this.fadeIn(this.findViewById(R.id.ggee_all));
                    this.finish();
                }
                break;

            case 2:
                showDialog(1205);
                break;

            default:
                this.showItemInfo();
                break;
        }
    }

    /**
     * Handles click events for any views.
     */
    @Override
    public void onClick(View view) {
        if (view == this.returnButton) {
            // Finishes this activity.
            this.finish();

        } else if (view == this.buyButton) {
            // The item code is handed to ItemSelector before BuyItemTask starts.
            ItemSelector.select(this.itemCode);

            // Executes the buying task.
            this.buyTask = new BuyItemTask(this);
            // Each click makes a new task, and dispatchKeyEvent ignores the back key while the
            // latest one has RUNNING status.
            this.buyTask.execute();

        } else if (view == this.succeededButton) {
            this.finishWithResult(RESULT_OK);

        } else if (view == this.termsView) {
            this.fadeOut(this.findViewById(R.id.ggee_all));
            this.openTerms();
        }
    }

    /**
     * Starts activity process.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check if the activity is lounched from ItemListActivity
        ComponentName caller = this.getCallingActivity();
        // getCallingActivity is null unless this activity was started for a result, so a plain
        // start counts as not coming from the item list.
        this.fromItemList = (null != caller
                && ItemListActivity.class.getName().equals(caller.getClassName()));
        // Only a direct launch resets the error code; a launch from the item list keeps the
        // current one.
        if (!this.fromItemList) {
            ErrorReporter.resetErrorCode();
        }

        // Gets extras from the intent.
        Intent intent = this.getIntent();
        boolean valid = true;

        // Checks the intent.
        if (null == intent) {
            valid = false;
        } else {
            if (!this.fromItemList) {
                // A direct launch must supply all four session values. The base class keeps them,
                // so a launch from the item list reuses those already set.
                this.setAccessToken(intent.getStringExtra("accessToken"));
                this.setIconDir(intent.getStringExtra("iconDir"));
                // -1 is both the default for a missing serviceId and the value rejected below.
                this.setServiceId(intent.getIntExtra("serviceId", -1));
                this.setAppId(intent.getStringExtra("appId"));

                if (null == this.getAccessToken() || 0 == this.getAccessToken().length()
                        || null == this.getIconDir() || 0 == this.getIconDir().length()
                        || -1 == this.getServiceId()
                        || null == this.getAppId() || 0 == this.getAppId().length()) {
                    Logger.warn("Some extracted data is empty.");
                    valid = false;
                }

                if (valid) {
                    // Portrait is the default when the extra is missing, and the flag is stored
                    // only for a valid launch.
                    boolean isPort = intent.getBooleanExtra("isOrientationPortrait", true);
                    this.setOrientationPortrait(isPort);
                }
            }

            if (valid) {
                // itemCode is required for both kinds of launch.
                this.itemCode = intent.getStringExtra("itemCode");
                if (null == this.itemCode || 0 == this.itemCode.length()) {
                    Logger.warn("Extracted item code is empty.");
                    valid = false;
                }
            }
        }

        if (!valid) {
            // From the item list, result 2 reports invalid extras; a direct launch reports an
            // argument error and finishes with no result.
            if (this.fromItemList) {
                ErrorReporter.report(ErrorReporter.toErrorCode(ErrorCode.EXTRA_INVALD));
                this.finishWithResult(2);
            } else {
                ErrorReporter.report(ErrorReporter.toErrorCode(ErrorKind.ARGUMENT_ERROR));
                this.finish();
            }

        } else {
            // Sets the content view.
            this.setContentView(R.layout.ggee_purchase_wait);

            // Executes a task.
            new GetItemInfoTask(this).execute();
        }
    }

    /**
     * Finalize the screen process.
     */
    @Override
        protected void onDestroy() {
            super.onDestroy();
            // Walks every view collected by the three show methods, so a view added more than once
            // is visited once per entry; each drawable is cleared after its bitmap is recycled.
            Iterator iter = imageViews.iterator();
            while(iter.hasNext()) {
                ImageView view = (ImageView)iter.next();
                if(view != null) {
                    Bitmap bitmap = ((BitmapDrawable)view.getDrawable()).getBitmap();
                    if(bitmap != null) {
                        bitmap.recycle();
                    }
                    view.setImageDrawable(null);
                }
            }
    }

}
