/*
 * RecyclerView adapter that lists purchasable Sku items by title and price and forwards taps to a
 * selection listener. setItems swaps in a new list and redraws every row. Each bind attaches click
 * listeners to the icon, title and price, so a tap on any of them reports the same Sku.
 * SkuClickListener reads the package-private listener field at click time, so a null listener
 * makes taps do nothing.
 */
package com.bririlix.huetka.sku;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.solovyev.android.checkout.Sku;

import com.bririlix.huetka.R;

import java.util.ArrayList;
import java.util.List;

public class SkuAdapter extends RecyclerView.Adapter<SkuAdapter.ViewHolder> {

    public interface SkuSelectListener {
        void onSelect(Sku sku);
    }

    /**
     * Starts empty, so getItemCount returns 0 before setItems is called. setItems keeps the
     * caller's list reference rather than copying it.
     */
    private List<Sku> items = new ArrayList<>();
    SkuSelectListener listener;

    public SkuAdapter(SkuSelectListener listener) {
        this.listener = listener;
    }

    private View.OnClickListener createClickListener(Sku sku) {
        return new SkuClickListener(this, sku);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Sku sku = items.get(position);
        // A new listener is made for each view on each bind, so a recycled row reports the Sku now
        // at its position, not the one it held before.
        holder.icon.setOnClickListener(createClickListener(sku));
        // String.valueOf turns a null title or price into the text "null" instead of throwing.
        holder.title.setText(String.valueOf(sku.title));
        holder.title.setOnClickListener(createClickListener(sku));
        holder.price.setText(String.valueOf(sku.price));
        holder.price.setOnClickListener(createClickListener(sku));
    }

    public void setItems(List<Sku> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent's
        // layout params still apply.
        return new ViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sku, parent, false)
        );
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView price;
        private ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvPurchaseTitle);
            price = itemView.findViewById(R.id.tvPurchasePrice);
            icon = itemView.findViewById(R.id.ivIcon);
        }
    }
}
