/*
 * Holds the views of one expense row, looked up once when the row is inflated, so each bind by
 * ExpensesAdapter only sets text and click listeners.
 */
package com.bd.easytraxstandard.mvp.expenses;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;

/**
 * It views that are used by the ExpensesAdapter
 *
 */
class ExpensesViewHolder extends RecyclerView.ViewHolder {

    /**
     * ExpensesAdapter fills these from the row's cell array: date, title, quantity, cost,
     * supplier, and the note shown as the buyer.
     */
    TextView dateTextView, nameTextView, quantityTextView, costTextView, supplierTextView, buyerTextView;
    ImageView updateImageView, deleteImageView;

    public ExpensesViewHolder(View itemView) {
        super(itemView);
        dateTextView = itemView.findViewById(R.id.dateTextView);
        nameTextView = itemView.findViewById(R.id.nameTextView);
        quantityTextView = itemView.findViewById(R.id.quantityTextView);
        costTextView = itemView.findViewById(R.id.costTextView);
        supplierTextView = itemView.findViewById(R.id.supplierTextView);
        buyerTextView = itemView.findViewById(R.id.buyerTextView);
        updateImageView = itemView.findViewById(R.id.updateImageView);
        deleteImageView = itemView.findViewById(R.id.deleteImageView);
    }
}
