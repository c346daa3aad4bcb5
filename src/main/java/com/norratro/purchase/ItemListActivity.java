/*
 * Shows a list of items that can be bought, once the launching intent has passed its checks.
 * onCreate copies the access token, icon directory, service id and app id from intent extras into
 * the static state of PurchaseActivityBase and shows a wait layout. It then starts
 * GetItemListTask, or GetItemListLocalTask if an itemListJson extra is present. setUpViews later
 * swaps in the list layout and pairs each item with an image path from findItemImagePath. Tapping
 * an item or the terms link fades the root view out and opens a child activity; onActivityResult
 * then finishes, shows an error dialog or fades the root view back in.
 */
package com.norratro.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norratro.R;
import com.norratro.shop.ItemSummary;
import com.norratro.utils.common.Logger;

import java.util.ArrayList;

public class ItemListActivity extends PurchaseActivityBase implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener
{

    private Button cancelButton;
    /**
     * Holds ItemSummary objects and must be filled before setUpViews runs, because a null list
     * throws there.
     */
    ArrayList items;
    private TextView termsView;
    /**
     * Text placed into the ggee_balance format string shown with the list.
     */
    String balance;

    public ItemListActivity()
    {
    }

    /**
     * Picks the layout from the stored orientation flag, then builds a path list that runs
     * parallel to items, so index i of both lists describes the same row; an item with no image
     * gets an empty string.
     */
    protected final void setUpViews()
    {
        ArrayList filePaths;
        if(isOrientationPortrait())
        {
            setContentView(R.layout.ggee_purchase_item_list);
        } else
        {
            setContentView(R.layout.ggee_purchase_item_list_land);
        }
        filePaths = new ArrayList();
        for(int i = 0; i < items.size(); i++)
        {
            ItemSummary item = (ItemSummary)items.get(i);
            filePaths.add(findItemImagePath(item.getItemCode()));
        }

        ListView listview = (ListView)findViewById(R.id.ggee_list_view);
        listview.setAdapter(new PurchaseItemAdapter(this, items, filePaths));
        listview.setOnItemClickListener(this);
        ((TextView)findViewById(R.id.ggee_balance)).setText(String.format(getString(R.string.ggee_balance), new Object[] {
            balance
        }));
        cancelButton = (Button)findViewById(R.id.ggee_cancel_button);
        cancelButton.setOnClickListener(this);
        termsView = (TextView)findViewById(R.id.ggee_terms);
        termsView.setOnClickListener(this);
        Logger.debug("Purchase Tracking: purchase_itemlist");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(resultCode)
        {
        // RESULT_OK (-1), which finishWithPurchase sets, closes the list as well.
        case Activity.RESULT_OK:
            finish();
            return;

        case Activity.RESULT_FIRST_USER:
            finish();
            return;

        // Result code 2 (RESULT_FIRST_USER + 1) becomes the generic 1205 error dialog.
        case Activity.RESULT_FIRST_USER+1:
            showDialog(1205);
            return;

        // Any other result, such as RESULT_CANCELED, returns to the list, so the view faded out
        // before the child started is faded back in.
        default:
            fadeIn(findViewById(R.id.ggee_all));
            return;
        }
    }

    @Override
    public void onClick(View view)
    {
        if(view == cancelButton)
        {
            finish();
        } else
        if(view == termsView)
        {
            // Faded out before the terms screen opens; onActivityResult fades it back in when that
            // screen closes.
            fadeOut(findViewById(R.id.ggee_all));
            openTerms();
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        boolean started = false;
        // The wait layout stays visible until setUpViews replaces it.
        setContentView(R.layout.ggee_purchase_wait);
        // Clears any earlier error code, which onCreateDialog reads when it picks and shows a
        // message.
        ErrorReporter.resetErrorCode();
        Intent intent = getIntent();
        if(intent == null)
        {
            Logger.error("getIntent() is null");
        } else
        {
            setAccessToken(intent.getStringExtra("accessToken"));
            setIconDir(intent.getStringExtra("iconDir"));
            // -1 marks a missing service id, and the check below rejects it.
            setServiceId(intent.getIntExtra("serviceId", -1));
            setAppId(intent.getStringExtra("appId"));
            // All four values must be present and non-empty; for example, if the serviceId extra
            // is absent, the value stays -1 and the launch is rejected.
            if(getAccessToken() != null && getAccessToken().length() != 0 && getIconDir() != null && getIconDir().length() != 0 && -1 != getServiceId() && getAppId() != null && getAppId().length() != 0)
            {
                setOrientationPortrait(intent.getBooleanExtra("isOrientationPortrait", true));
                // Without an itemListJson extra the list is fetched by GetItemListTask; with one,
                // the JSON goes to GetItemListLocalTask, and a null or empty value is rejected.
                if(!intent.hasExtra("itemListJson"))
                {
                    started = true;
                    (new GetItemListTask(this)).execute(new Void[0]);
                } else
                {
                    String itemListJson = intent.getStringExtra("itemListJson");
                    if(itemListJson == null || itemListJson.length() == 0)
                    {
                        Logger.error("Extracted itemListJson is empty.");
                    } else
                    {
                        started = true;
                        (new GetItemListLocalTask(this)).execute(new String[] {
                            itemListJson
                        });
                    }
                }
            } else
            {
                Logger.error("Some extracted data is empty.");
            }
        }
        // Every rejected path leaves started false, reports an argument error and closes the
        // activity; the tracking log line below still runs.
        if(!started)
        {
            ErrorReporter.report(ErrorReporter.toErrorCode(ErrorKind.ARGUMENT_ERROR));
            finish();
        }
        Logger.debug((new StringBuilder("Purchase Tracking Start: appid=")).append(getAppId()).toString());
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // The clicked row's item code goes to ItemInfoActivity, started with request code 0 so
        // that its result arrives in onActivityResult.
        String itemCode = ((ItemSummary)adapterview.getItemAtPosition(i)).getItemCode();
        fadeOut(findViewById(R.id.ggee_all));
        Intent intent = new Intent(getApplicationContext(), ItemInfoActivity.class);
        intent.putExtra("itemCode", itemCode);
        startActivityForResult(intent, 0);
    }
}
