/*
 * Shows contacts in a list, each row with the contact's name and a thumbnail whose file path is
 * looked up in the local "Contact" database. A filter narrows the list to names starting with the
 * typed text, ignoring case. The adapter keeps the caller's list as the shown list and changes it
 * in place whenever filtering publishes, while a separate full copy taken at construction is what
 * every filter pass starts from.
 */
package com.solnomex.full.screen.id;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class ContactAdapter extends BaseAdapter implements Filterable {
	List<ContactInfo> visibleContacts;
	/**
	 * Filled once by the constructor; filtering reads only this copy, so contacts cleared from the
	 * shown list can always come back.
	 */
	List<ContactInfo> allContacts = new ArrayList<ContactInfo>();
	Context context;
	SQLiteDatabase database;
	private ContactFilter contactFilter;

	public ContactAdapter(List<ContactInfo> visibleContacts, Context context) {
		super();
		this.visibleContacts = visibleContacts;
		this.context = context;
		// Opened once per adapter and reused by every getView query.
		database = context.openOrCreateDatabase("Contact",
				Context.MODE_PRIVATE, null);
		copyAllContacts(visibleContacts);
	}

	@Override
	public final int getCount() {
		return visibleContacts.size();
	}

	@Override
	public final Object getItem(int position) {
		return visibleContacts.get(position);
	}

	@Override
	public final long getItemId(int position) {

		// The row position doubles as the id, so ids follow the current filtered order.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.conatcts_row, null);
		ContactInfo contact = (ContactInfo) getItem(position);
		TextView name = v.findViewById(R.id.ContactName);
		name.setText(contact.name);

		// If several rows share a name, only the first image path is used; with no row, the demo
		// drawable is set as background instead.
		String query = "select image_path from contactinfo where contact_name=?";
		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(contact.name) });
		ImageView iv = v.findViewById(R.id.thumbnail);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			Bitmap bitmap = BitmapFactory.decodeFile(cursor.getString(0), null);
			iv.setImageBitmap(bitmap);
		} else {
			iv.setBackgroundResource(R.drawable.demo);
		}
		cursor.close();
		return v;
	}

	@Override
	public final Filter getFilter() {
		if (contactFilter == null)
			contactFilter = new ContactFilter();
		return contactFilter;
	}

	private final class ContactFilter extends Filter {

		@Override
		protected final FilterResults performFiltering(
				CharSequence constraint) {
			FilterResults results = new FilterResults();
			if (constraint != null && constraint.length() != 0) {
				// Lowercasing both sides makes the prefix test case-insensitive, e.g. "an" matches
				// "Anna" and "andrew" but not "Joan".
				constraint = constraint.toString().toLowerCase();
				ArrayList<ContactInfo> filteredItems = new ArrayList<ContactInfo>();
				ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
				list.addAll(allContacts);
				for (int i = 0, l = list.size(); i < l; i++) {
					ContactInfo contactInfo = list.get(i);
					if (contactInfo.name.toLowerCase()
							.startsWith(constraint.toString())) {
						filteredItems.add(contactInfo);
					}
				}
				results.values = filteredItems;
				results.count = filteredItems.size();
				// used for debugging filter
				Log.e("Hello", "Hello" + results.count);
			} else {
				// A null or empty constraint brings back every contact.
				results.values = allContacts;
				results.count = allContacts.size();
			}
			return results;
		}

		@Override
		protected final void publishResults(CharSequence constraint, FilterResults results) {
			// Both branches store an ArrayList, so this cast holds.
			ArrayList<ContactInfo> filteredItems = (ArrayList<ContactInfo>) results.values;
			// Clearing and refilling the caller's own list, then notifying, redraws the rows with
			// the filtered contacts.
			visibleContacts.clear();
			for (ContactInfo ci : filteredItems)
				visibleContacts.add(ci);
			notifyDataSetChanged();
		}

	}
	
	private void copyAllContacts(List<ContactInfo> contacts) {
		for (ContactInfo contact : contacts) {
			allContacts.add(contact);
		}
	}

}
