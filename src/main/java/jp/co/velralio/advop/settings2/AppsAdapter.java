/*
 * Backs a list view with one row per string map, filling three text views from each map's
 * APP_NAME, ID and APP_VER values. A new row is inflated only when no recycled view is offered;
 * its three text views are looked up once and kept in a ViewHolder stored as the view's tag, so
 * later reuse of the row skips the lookups.
 */
package jp.co.velralio.advop.settings2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * One row per application of an install record: name, id and version.
 */
public class AppsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Row data read directly by getCount, getItem and getView, with the adapter position used as
	 * the list index.
	 */
	private List<Map<String, String>> list;

	public AppsAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names the same row only while the list order
		// stays the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		Map<String, String> item = list.get(position);
		ViewHolder holder;

		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.tableitem, null);

			holder = new ViewHolder();
			holder.tvAppName = (TextView) view.findViewById(R.id.tv_appname);
			holder.tvId = (TextView) view.findViewById(R.id.tv_id);
			holder.tvVersion = (TextView) view.findViewById(R.id.tv_version);

			// Keeping the holder in the tag is what lets the else branch below recover the text
			// views of a recycled row.
			view.setTag(holder);

		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// A key missing from the map gives null, which leaves that text view empty.
		holder.tvAppName.setText(item.get("APP_NAME"));
		holder.tvId.setText(item.get("ID"));
		holder.tvVersion.setText(item.get("APP_VER"));

		return view;
	}

	private static class ViewHolder {
		TextView tvAppName;
		TextView tvId;
		TextView tvVersion;
	}
}
