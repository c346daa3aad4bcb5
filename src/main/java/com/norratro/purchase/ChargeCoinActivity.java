/*
 * Lets the user choose a purchase option and a coin quantity for an item, then hands the purchase
 * to another activity and relays its outcome to the caller. onCreate checks the itemCode and
 * itemName extras and starts GetPurchaseOptionsTask behind a wait layout. initViews needs
 * purchaseOptions and chargeGroups already filled; it builds the option and quantity adapters and
 * takes settlementType and coinId from the first entries. The buy button starts
 * InAppBillingActivity or WebPurchaseActivity for a result. onActivityResult either finishes with
 * the new balance or fades the screen back in and shows a dialog chosen by the result code.
 */
package com.norratro.purchase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norratro.R;
import com.norratro.shop.CoinItem;
import com.norratro.shop.PurchaseOption;
import com.norratro.utils.common.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class ChargeCoinActivity extends PurchaseActivityBase implements View.OnClickListener {
    /**
     * Each element is one group of CoinItem entries, and selectedIndex picks the group whose items
     * fill the quantity list.
     */
    ArrayList<CoinListGroup> chargeGroups;
    Button coinQuantityButton;
    /**
     * Read from the intent in onCreate and sent unchanged to whichever purchase activity the buy
     * button starts.
     */
    String itemCode;
    private String itemName;
    Button purchaseOptionsButton;
    ArrayList<PurchaseOption> purchaseOptions;
    /**
     * coinId is the id of the quantity shown on coinQuantityButton and is the value sent with the
     * purchase; selectedIndex indexes chargeGroups.
     */
    int coinId, selectedIndex;
    /**
     * Taken from the chosen purchase option; onClick uses it to pick the purchase activity, and it
     * is returned to the caller on success.
     */
    String settlementType;
    private ArrayAdapter coinQuantityAdapter;
    ArrayAdapter purchaseOptionsAdapter;
    private Button buyButton, returnButton;
    private TextView termsView;

    /**
     * Initializes the Coin Quantity group.
     */
    final void initCoinQuantity() {
        // The adapter is rebuilt on each call, so it holds only the labels of the currently
        // selected group.
        this.coinQuantityAdapter = new ArrayAdapter(this,
                R.layout.ggee_purchase_charge_list_item);

        // Precondition: selectedIndex must be a valid index of chargeGroups and that group must
        // hold at least one item, or this line or the get(0) calls below throw.
        ArrayList groupList = this.chargeGroups.get(this.selectedIndex);

        Iterator iter = groupList.iterator();
        while (iter.hasNext()) {
            CoinItem coinItem = (CoinItem) iter.next();
            this.coinQuantityAdapter.add(coinItem.getLabel());
        }

        this.coinQuantityButton = (Button) findViewById(R.id.ggee_button_coin_quantity);

        // The button starts on the first item's label, which matches the checked position 0 used
        // when the quantity dialog is built.
        String label = this.chargeGroups
                .get(this.selectedIndex).get(0).getLabel();

        this.coinQuantityButton.setText(label);
        this.coinQuantityButton.setOnClickListener(this);

        // The first item is the default. For a group holding items with ids 10 and 20, the button
        // shows the label of id 10 and coinId becomes 10.
        this.coinId = this.chargeGroups
                .get(this.selectedIndex).get(0).getId();
    }

    /**
     * Expects purchaseOptions and chargeGroups to be filled and non-empty, and replaces the wait
     * layout with the option screen for the current orientation.
     */
    protected final void initViews() {
    // Sets the content view.
        if (this.isOrientationPortrait()) {
            setContentView(R.layout.ggee_purchase_purchase_options);
        } else {
            setContentView(R.layout.ggee_purchase_purchase_options_land);
        }

        // Initializes the Purchase Option group.
        this.purchaseOptionsAdapter = new ArrayAdapter(this,
                R.layout.ggee_purchase_charge_list_item);

        // The adapter keeps the order of purchaseOptions, so adapter position n shows the label of
        // purchaseOptions.get(n).
        Iterator iter = this.purchaseOptions.iterator();
        while (iter.hasNext()) {
            PurchaseOption option = (PurchaseOption) iter.next();
            this.purchaseOptionsAdapter.add(option.getLabel());
        }

        this.purchaseOptionsButton = (Button) findViewById(R.id.ggee_button_purchase_options);
        // The first option is the default; its label is shown and its settlement type is used
        // until another option is picked.
        String label = (String) this.purchaseOptionsAdapter.getItem(0);
        this.purchaseOptionsButton.setText(label);
        this.purchaseOptionsButton.setOnClickListener(this);

        this.settlementType = this.purchaseOptions.get(0).getSettlementType();

        // This must be set before initCoinQuantity, which reads selectedIndex, so the quantity
        // list starts from group 0 of chargeGroups.
        this.selectedIndex = 0;

        // Initializes the Coin Quantity group.
        this.initCoinQuantity();

        // Sets the item's name of message04.
        TextView message04 = (TextView) findViewById(R.id.ggee_charge_message_04);
        // The string resource is a format pattern whose placeholder takes itemName, which onCreate
        // has already checked is non-empty.
        message04.setText(String.format(this.getString(R.string.ggee_charge_message_04), this.itemName));

        // Sets the buttons.
        this.returnButton = (Button)  findViewById(R.id.ggee_button_return);
        this.returnButton.setOnClickListener(this);

        this.buyButton = (Button)  findViewById(R.id.ggee_button_buy);
        this.buyButton.setOnClickListener(this);

        // Sets the terms.
        this.termsView = (TextView) findViewById(R.id.ggee_terms);
        this.termsView.setOnClickListener(this);

        Logger.info("Purchase Tracking: chargecoin");
    }

    /**
     * Receives intent of various instructions.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is examined; onClick always uses request code 0. RESULT_OK forwards the
        // balance, 0 (RESULT_CANCELED) only restores the screen, 1 is passed on unchanged, and
        // every other code restores the screen and shows a numbered dialog.
        switch (resultCode) {
            case RESULT_OK:
            {
                // ItemInfoActivity, which starts this screen, reads both extras of resultIntent:
                // it stores the balance and shows its success screen.
                String coinBalance = data.getStringExtra("coinBalance");
                Intent resultIntent = new Intent();
                resultIntent.putExtra("settlementType", this.settlementType);
                resultIntent.putExtra("coinBalance", coinBalance);
                this.finishWithResultIntent(RESULT_OK, resultIntent);
                break;
            }
            // Fading ggee_all back in undoes the fadeOut that onClick did before starting the
            // purchase activity.
            case 0:
                this.fadeIn(this.findViewById(R.id.ggee_all));
                break;
            case 1:
                // ItemInfoActivity either passes result 1 up again or closes itself, depending on
                // who launched it.
                finishWithResult(1);
                break;
            case 101:
                this.fadeIn(this.findViewById(R.id.ggee_all));
                this.showDialog(1101);
                break;
            case 102:
                this.fadeIn(this.findViewById(R.id.ggee_all));
                this.showDialog(1205);
                break;
            case 103:
                this.fadeIn(this.findViewById(R.id.ggee_all));
                this.showDialog(1205);
                break;
            case 104:
                this.fadeIn(this.findViewById(R.id.ggee_all));
                this.showDialog(1205);
                break;
            case 105:
                this.fadeIn(this.findViewById(R.id.ggee_all));
                this.showDialog(1205);
                break;
            case 106:
                this.fadeIn(this.findViewById(R.id.ggee_all));
                this.showDialog(1100);
                break;
            case 107:
                this.fadeIn(this.findViewById(R.id.ggee_all));
                this.showDialog(1205);
                break;
            case 108:
                this.fadeIn(this.findViewById(R.id.ggee_all));
                this.showDialog(1100);
                break;
            case 109:
                this.fadeIn(this.findViewById(R.id.ggee_all));
                this.showDialog(1205);
                break;
            case 111:
                this.fadeIn(this.findViewById(R.id.ggee_all));
                this.showDialog(1205);
                break;
            case 112:
                this.fadeIn(this.findViewById(R.id.ggee_all));
                this.showDialog(1203);
                break;
            case 113:
                this.fadeIn(this.findViewById(R.id.ggee_all));
                this.showDialog(1205);
                break;
            case 114:
                this.fadeIn(this.findViewById(R.id.ggee_all));
                this.showDialog(1205);
                break;
            case 115:
                this.fadeIn(this.findViewById(R.id.ggee_all));
                this.showDialog(1205);
                break;
            case 201:
                this.fadeIn(this.findViewById(R.id.ggee_all));
                this.showDialog(1205);
                break;
            case 202:
                this.fadeIn(this.findViewById(R.id.ggee_all));
                this.showDialog(1101);
                break;
            case 203:
                this.fadeIn(this.findViewById(R.id.ggee_all));
                this.showDialog(1105);
                break;
            case 204:
                this.fadeIn(this.findViewById(R.id.ggee_all));
                this.showDialog(1205);
                break;
            case 205:
                this.fadeIn(this.findViewById(R.id.ggee_all));
                this.showDialog(1105);
                break;
            case 206:
                this.fadeIn(this.findViewById(R.id.ggee_all));
                this.showDialog(1205);
                break;

            // Codes not listed here show the same dialog as most of the listed error codes.
            default:
                this.fadeIn(this.findViewById(R.id.ggee_all));
                this.showDialog(1205);
                break;
        }
    }

    /**
     * Handles click events for any views.
     */
    @Override
    public void onClick(View view) {
        if(this.returnButton == view) {
            // Closes without a purchase; this branch sets no result before finishing.
            ChargeCoinActivity.this.finish();

        } else if(this.buyButton == view) {
            Intent intent;

            // Settlement type "8" is handled by in-app billing.
            if ("8".equals(this.settlementType)) {
                intent = new Intent(this.getApplicationContext(), InAppBillingActivity.class);
                intent.putExtra("coinId", this.coinId);
                intent.putExtra("accessToken", this.getAccessToken());
                intent.putExtra("serviceId", this.getServiceId());
                intent.putExtra("itemCode", this.itemCode);
                intent.putExtra("settlementType", this.settlementType);
                // The screen fades out before the purchase activity starts, and onActivityResult
                // fades it back in on every code except RESULT_OK and 1.
                ChargeCoinActivity.this.fadeOut(this.findViewById(R.id.ggee_all));
                this.startActivityForResult(intent, 0);

            } else {
                // Every other settlement type goes to the web purchase screen with the same five
                // extras, and both paths use request code 0.
                intent = new Intent(this.getApplicationContext(), WebPurchaseActivity.class);
                intent.putExtra("coinId", this.coinId);
                intent.putExtra("accessToken", this.getAccessToken());
                intent.putExtra("settlementType", this.settlementType);
                intent.putExtra("serviceId", this.getServiceId());
                intent.putExtra("itemCode", this.itemCode);
                ChargeCoinActivity.this.fadeOut(this.findViewById(R.id.ggee_all));
                this.startActivityForResult(intent, 0);
            }

        } else if(this.termsView == view) {
            // The fade-out comes before openTerms so this screen is hidden while the terms are
            // shown.
            ChargeCoinActivity.this.fadeOut(this.findViewById(R.id.ggee_all));
            this.openTerms();

        } else if(this.purchaseOptionsButton == view) {
            // Dialog ids 0 and 1 are built in onCreateDialog from the adapters made in initViews,
            // and these buttons get their listener only there.
            showDialog(0);

        } else if(this.coinQuantityButton == view) {
            showDialog(1);
        }
    }

    /**
     * Starts activity process.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the content view.
        this.setContentView(R.layout.ggee_purchase_wait);

        // Gets extras from the intent.
        Intent intent = this.getIntent();
        // Both extras must be non-empty: itemCode is sent with the purchase, and itemName fills
        // message04.
        this.itemCode = intent.getStringExtra("itemCode");
        this.itemName = intent.getStringExtra("itemName");
        boolean valid = false;

        if (null != this.itemCode && 0 != this.itemCode.length() &&
                null != this.itemName && 0 != this.itemName.length()) {
            valid = true;
        }

        // The wait layout stays shown until the task runs; the option screen itself is built only
        // by initViews.
        if (valid) {
            // Executes a task.
            new GetPurchaseOptionsTask(this).execute();

        } else {
            ErrorReporter.report(ErrorReporter.toErrorCode(ErrorCode.EXTRA_INVALD));
            // Result 2 tells the caller the extras were invalid; ItemInfoActivity answers it by
            // showing dialog 1205.
            this.finishWithResult(2);
        }
    }

    /**
     * Creates dialogs.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // No dialog is built once the activity is finishing.
        if (this.isFinishing()) {
            return null;
        }

        // Ids other than 0 and 1 keep whatever the base class builds, including null.
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {

        // Purchase options.
        case 0:
            AlertDialog.Builder builder1 =
                    new AlertDialog.Builder(this);
            // Position 0 is checked, matching the first option that initViews shows on the button;
            // PurchaseOptionListener receives the choice.
            builder1.setSingleChoiceItems(this.purchaseOptionsAdapter, 0,
                    new PurchaseOptionListener(this));
            builder1.setOnKeyListener(this.keyListener);
            dialog = builder1.create();
            break;

        // Coin quantities.
        case 1:
            AlertDialog.Builder builder2 =
                    new AlertDialog.Builder(this);
            // Position 0 is checked, matching the first quantity that initCoinQuantity shows;
            // CoinQuantityListener receives the choice.
            builder2.setSingleChoiceItems(this.coinQuantityAdapter, 0,
                    new CoinQuantityListener(this));
            builder2.setOnKeyListener(this.keyListener);
            dialog = builder2.create();
            break;
        }

        return dialog;
    }
}
