/*
 * Shows a list of SupportContact entries as RecyclerView rows, each with the contact's name, its
 * raw contact string and an icon. getContactType picks the icon by sorting the contact string into
 * a type from the substrings it contains. bind then maps that type either to a Font Awesome glyph
 * in a TextView or to a drawable in an ImageView. The adapter keeps the list it is given rather
 * than a copy, so each bind reads whatever that list holds at the time.
 */
package com.galvanix.accesscontrol.modules.support.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.support.model.SupportContact;

import java.util.List;

public class SupportContactAdapter extends RecyclerView.Adapter<SupportContactAdapter.ViewHolder> {

    public enum ContactType {
        TELEPHONE,
        WHATSAPP,
        WHATSAPP_LINK,
        LINK,
        MAIL,
        DEFAULT;
    }
    private List<SupportContact> mContacts;

    public SupportContactAdapter(List<SupportContact> pContacts) {
        mContacts = pContacts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.support_ticket_contact, parent, false);
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SupportContact contact = mContacts.get(position);
        holder.bind(contact);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    /**
     * Returns null instead of throwing when index is at or past the end, e.g. index 3 on a
     * three-item list.
     */
    public SupportContact getItem(int index){
        if (index < getItemCount())
            return mContacts.get(index);
        else
            return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvContact;
        public TextView tvIcon;
        public ImageView ivIcon;
        public TextView tvDetails;

        public ViewHolder(View itemView) {
            super(itemView);

            tvContact = itemView.findViewById(R.id.tvContact);
            tvIcon = itemView.findViewById(R.id.tvIcon);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvDetails = itemView.findViewById(R.id.tvDetails);
        }

        public void bind(SupportContact contact){
            tvContact.setText(contact.mContactName);
            tvDetails.setText(contact.mContactNumber);

            // Rows are recycled, so both icon views are reset to the text-glyph layout first;
            // otherwise a row that once showed the WhatsApp image would keep it after being
            // rebound to a phone or mail contact.
            tvIcon.setVisibility(View.VISIBLE);
            ivIcon.setVisibility(View.GONE);
            Log.d("Contact", "View Contact: " + contact.mContactName);

            // Both WhatsApp kinds share the image branch; the other handled types only replace the
            // glyph text in the visible text icon.
            switch (getContactType(contact.mContactNumber)){
                case TELEPHONE:
                    tvIcon.setText(tvContact.getContext().getString(R.string.icon_phone));
                    break;

                case WHATSAPP:
                case WHATSAPP_LINK:
                    tvIcon.setVisibility(View.GONE);
                    ivIcon.setVisibility(View.VISIBLE);
                    ivIcon.setImageDrawable(ivIcon.getContext().getResources().getDrawable(R.drawable.whatsapp_brands));
                    break;

                case MAIL:
                    tvIcon.setText(tvContact.getContext().getString(R.string.icon_email));
                    break;

                case LINK:
                    tvIcon.setText(tvContact.getContext().getString(R.string.icon_external_link));
                    break;
            }

            // The Font Awesome typeface is applied on every bind, including the WhatsApp case
            // where the text icon is hidden, so the glyph strings draw as icons.
            tvIcon.setTypeface(AppData.getInstance().getFontAwesome());
        }
    }

    public static ContactType getContactType(String contactNumber){
        if (contactNumber.contains("tel:"))
            return ContactType.TELEPHONE;
        if (contactNumber.contains("https://wa.me"))
            return ContactType.WHATSAPP_LINK;
        if (contactNumber.contains("whatsapp"))
            return ContactType.WHATSAPP;
        if (contactNumber.contains("https://"))
            return ContactType.LINK;
        if (contactNumber.contains("mailto"))
            return ContactType.MAIL;

        return ContactType.TELEPHONE;
    }
}
