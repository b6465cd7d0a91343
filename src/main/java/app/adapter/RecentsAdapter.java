/*
 * Binds OpenFileRecord rows to two-line list items, with the last segment of the path as the name
 * and the full absolute path below it. setItems replaces the whole list and redraws every row. Row
 * taps go to an optional listener, along with the adapter and the row position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.entities.OpenFileRecord;

/**
 * Rows of recent files: the file name over its path.
 */
public class RecentsAdapter extends RecyclerView.Adapter<RecentsAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(RecentsAdapter adapter, View itemView, int position, long id);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView path;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
            path = itemView.findViewById(android.R.id.text2);
        }
    }

    private final LayoutInflater inflater;
    private List<OpenFileRecord> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener = null;

    public RecentsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<OpenFileRecord> items) {
        // The caller's list is kept by reference, not copied, so later changes to it show only
        // after another setItems call or notify.
        this.items = items;
        notifyDataSetChanged();
    }

    public OpenFileRecord getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(
                inflater.inflate(android.R.layout.simple_list_item_2, parent, false));
        // Each holder gets one click listener when it is created. The position is read at click
        // time because the holder may since have been rebound to another row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION occurs while a row is being removed or before a data change is laid
                // out; such clicks are dropped.
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(RecentsAdapter.this, v, position, holder.getItemId());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OpenFileRecord record = items.get(position);
        holder.name.setText(new File(record.getAbsolutePath()).getName());
        holder.path.setText(record.getAbsolutePath());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
