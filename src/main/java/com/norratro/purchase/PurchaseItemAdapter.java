/*
 * List adapter that shows one row per item with its icon, name and formatted price. items and
 * filePaths are read at the same position, so both lists must share order and the path list needs
 * at least as many entries as the item list. Rows are reused through an ItemViewHolder kept in the
 * view tag, while the icon bitmap is decoded anew each time a row is bound.
 */
package com.norratro.purchase;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norratro.R;
import com.norratro.shop.ItemSummary;
import com.norratro.utils.net.BufferHolder;
import com.norratro.utils.support.AssetPaths;
import com.norratro.utils.common.Logger;

import java.io.InputStream;
import java.util.ArrayList;

//TODO JAVADOC
//CHECKSTYLE:JAVADOC-OFF
public final class PurchaseItemAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList items;
    private final ArrayList filePaths;

    /**
     * アイテムアダプター.
     * @param context コンテキスト
     * @param items アイテム
     * @param filePaths アイテムのファイルパス
     */
    public PurchaseItemAdapter(final Context context,
            final ArrayList items, final ArrayList filePaths) {
        super();
        this.context = context;
        this.inflater =
            (LayoutInflater) (this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.items = items;
        this.filePaths = filePaths;
    }

    /**
     * アイテム画像を読込む.
     *
     * @param position 取得したいアイテムのindex
     * @return アイテム画像 (読込めない場合はnull)
     */
    private Bitmap loadBitmap(final int position) {
        // Stays null, and is returned as null, when the path is null or empty.
        Bitmap bitmap = null;
        String filePath = (String) this.filePaths.get(position);
        Logger.log("filePath:" + filePath);
        if (filePath != null && filePath.length() != 0) {
            // Paths known to AssetPaths are opened from the app's assets first. A stream that
            // opens returns its decode result directly, even when that is null, so the fallbacks
            // below run only when opening or decoding throws.
            if (AssetPaths.getAssetPath(filePath) != null) {
                AssetManager assetManager = this.context.getResources().getAssets();
                try {
                    InputStream in = assetManager.open(AssetPaths
                        .getAssetPath(filePath));
                    try {
                        return BitmapFactory.decodeStream(in);
                    }
                    finally {
                        in.close();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // getBuffer takes no position, so an image decoded from it is not tied to this row's
            // path. decodeFile on the path is tried only when the buffer is missing or fails to
            // decode.
            byte[] buffer = BufferHolder.getBuffer();
            if (buffer != null) {
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile((String) this.filePaths.get(position));
            }
        }
        return bitmap;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(final int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // IDs follow positions, so they change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        ItemViewHolder holder;
        // A recycled row already carries its holder, so the findViewById lookups run only when a
        // row is first inflated.
        if (view == null) {
            view = this.inflater.inflate(R.layout.ggee_purchase_item_list_item, null);

            ImageView icon = (ImageView) view.findViewById(R.id.ggee_icon);
            TextView name = (TextView) view.findViewById(R.id.ggee_item_name);
            TextView coinQuantity = (TextView) view.findViewById(R.id.ggee_item_coin_quantity);

            holder = new ItemViewHolder();
            holder.icon = icon;
            holder.name = name;
            holder.coinQuantity = coinQuantity;
            view.setTag(holder);
        }
        else {
            holder = (ItemViewHolder) view.getTag();
        }
        ItemSummary item = (ItemSummary) this.items.get(position);
        // アイテム画像を画面にセットする
        holder.icon.setImageBitmap(loadBitmap(position));
        holder.name.setText(item.getName());
        // The price is formatted with the ggee_item_price string resource as the format pattern.
        holder.coinQuantity.setText(String.format(this.context.getString(R.string.ggee_item_price),
            item.getPrice()));
        return view;
    }
}
//CHECKSTYLE:JAVADOC-ON
