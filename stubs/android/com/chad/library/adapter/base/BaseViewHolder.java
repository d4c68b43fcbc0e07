// Stand-in for BRVAH 2.x (com.chad.library.adapter.base) BaseViewHolder: the row holder the app's
// adapters bind; the app reads itemView, adapterPosition and itemViewType, all from RecyclerView.
package com.chad.library.adapter.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }
}
