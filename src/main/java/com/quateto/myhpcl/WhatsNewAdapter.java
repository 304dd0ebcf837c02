/*
 * Binds the "name###url###type" strings built by WhatsNewActivity to list_item rows. Each row
 * shows the name, and a click either opens the url with ACTION_VIEW for type "page" or relaunches
 * WhatsNewActivity to download the entry.
 */
package com.quateto.myhpcl;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class WhatsNewAdapter extends RecyclerView.Adapter<WhatsNewAdapter.WhatsNewViewHolder> {

    /**
     * The list is the caller's and is held by reference, not copied.
     */
    private ArrayList<String> data;

    public WhatsNewAdapter(ArrayList<String> data){
        this.data = data;
    }

    @Override
    public WhatsNewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new WhatsNewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WhatsNewViewHolder holder, int position) {

        // Index 2 is read on click. The limit of -1 keeps an empty type as a third, empty part.
        final String titleMessages [] = data.get(position).split("###", -1);
        String menu = titleMessages[0];

        // Only names holding a numeric entity go through Html.fromHtml, so "R&#38;D" shows as R&D
        // while other names, including tag-like text, show verbatim.
        if(menu.contains("&#")){
            holder.btnMenu.setText(Html.fromHtml(menu));
        }else{
            holder.btnMenu.setText(titleMessages[0]);
        }

        // A new listener is set on every bind, so a recycled holder always acts on the current
        // row's parts.
        holder.btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The match ignores case, so "Page" and "PAGE" also open the url directly.
                boolean isDirectPageTransition = titleMessages[2].equalsIgnoreCase("page");

                if(isDirectPageTransition){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(titleMessages[1]));
                    v.getContext().startActivity(intent);
                }else{
                    Intent intent = new Intent(v.getContext(), WhatsNewActivity.class);
                    // CLEAR_TOP removes any activities above an existing WhatsNewActivity in the
                    // task; the extras make its onCreate take the isGetFile download branch.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("menu_url", titleMessages[1]);
                    intent.putExtra("menu_name", titleMessages[0]);
                    intent.putExtra("isGetFile", true);
                    v.getContext().startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /*
    * The RecyclerView view holder
    * */
    public class WhatsNewViewHolder extends RecyclerView.ViewHolder {

        TextView btnMenu;

        public WhatsNewViewHolder(View itemView) {
            super(itemView);
            btnMenu = itemView.findViewById(R.id.menuName);
        }
    }
}
