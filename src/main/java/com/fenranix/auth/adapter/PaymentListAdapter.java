/*
 * Lists payment methods followed by one fixed warning row. getItemViewType marks the last position
 * as the warning and every earlier one as a payment row. onCreateViewHolder picks the layout from
 * that type, and onBindViewHolder fills it. Tapping a payment row hands the item's link and
 * IabModel to the listener given through setOnClickListener. setData must run before the list is
 * laid out, since the row count is read from the stored list.
 */
package com.fenranix.auth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenranix.auth.R;
import com.fenranix.auth.api.response.PaymentItem;
import com.fenranix.auth.model.IabModel;

import java.util.List;

public class PaymentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes; onCreateViewHolder inflates any type other than ITEM_BTN as the warning
     * row.
     */
    private static final int ITEM_BTN = 1;
    private static final int WARNING = 2;
    private Context mContext;
    private List<PaymentItem> paymentModelList;
    private OnClickListener onClickListener;

    public PaymentListAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == ITEM_BTN) {
            viewHolder = new PaymentItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_layout, parent, false));
        } else {
            viewHolder = new WarningDescriptionHolder(LayoutInflater.from(mContext).inflate(R.layout.description_layout, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PaymentItemHolder) {
            PaymentItemHolder paymentHolder = (PaymentItemHolder) holder;
            // Payment rows occupy positions 0 to size-1, so the position indexes the list
            // directly; the item is captured as final for the click handler.
            final PaymentItem item = paymentModelList.get(position);
            paymentHolder.itemDescription.setText(item.getPaymentName());

            paymentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, not bind time, so a listener set
                    // after binding still receives taps.
                    onClickListener.onClick(item.getPaymentLink(), item.getIabModel());
                }
            });
        } else {
            WarningDescriptionHolder warnHolder = (WarningDescriptionHolder) holder;
            warnHolder.warningTextView.setText(mContext.getString(R.string.warning_product_signal));
        }
    }

    @Override
    public int getItemCount() {
        // One extra row holds the warning: three payments give a count of four.
        return paymentModelList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With three payments, positions 0 to 2 return ITEM_BTN, and position 3, equal to the
        // size, returns WARNING.
        if (position == paymentModelList.size()) {
            return WARNING;
        } else {
            return ITEM_BTN;
        }
    }

    public interface OnClickListener {
        void onClick(String paymentLink, @NonNull IabModel iabModel);
    }

    public void setData(List<PaymentItem> paymentList) {
        // Keeps the caller's list object itself, so later changes to it reach the screen only
        // after another notify.
        paymentModelList = paymentList;
        notifyDataSetChanged();
    }

    public void setOnClickListener(OnClickListener clickListener) {
        onClickListener = clickListener;
    }

    class PaymentItemHolder extends RecyclerView.ViewHolder {
        private TextView itemDescription;

        public PaymentItemHolder(@NonNull View itemView) {
            super(itemView);
            itemDescription = itemView.findViewById(R.id.item_text);
        }
    }

    class WarningDescriptionHolder extends RecyclerView.ViewHolder {
        private TextView warningTextView;

        public WarningDescriptionHolder(@NonNull View itemView) {
            super(itemView);
            warningTextView = itemView.findViewById(R.id.warningTextView);
        }
    }
}
