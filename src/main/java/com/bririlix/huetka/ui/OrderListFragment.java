package com.bririlix.huetka.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.support.api.model.OrderItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.bririlix.huetka.DefaultApplication;
import com.bririlix.huetka.OrderActivity;
import com.bririlix.huetka.R;

/**
 * Lists orders from the static OrderActivity.likeOrders. Shows an empty-state message when there are
 * none or getActivity() returns null.
 */
public class OrderListFragment extends Fragment {

	private ImageView emptyImage;
	private TextView emptyText;
	private ListView ordersList;
	SwipeRefreshLayout refreshLayout;

	private void showEmptyState() {
		emptyImage.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.VISIBLE);
		emptyText.setText(R.string.msg_no_orders);
	}
	
	private void hideEmptyState() {
		emptyImage.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);
	}
	
	/**
	 * A new adapter on each refresh. It reads likeOrders live, so rows follow whatever that list
	 * holds when drawn.
	 */
	private void showOrdersList() {
		OrderListAdapter adapter = new OrderListAdapter(getActivity());
		ordersList.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DefaultApplication.initImageLoader(getActivity());
		View rootView = inflater.inflate(R.layout.fragment_order_one, container, false);
		ordersList = rootView.findViewById(R.id.listorder);
		emptyImage = rootView.findViewById(R.id.imageView8);
		emptyText = rootView.findViewById(R.id.textView17);
		refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setOnRefreshListener(new OrderListRefreshListener(this));

		// The empty state starts hidden, and refreshOrders decides which view shows.
		hideEmptyState();
		refreshOrders();
		return rootView;
	}

	/**
	 * Public so the refresh listener can redraw after reloading. A null list, an empty list or a
	 * null getActivity() all show the empty message.
	 */
	public void refreshOrders() {
		hideEmptyState();
		boolean hasItems = OrderActivity.likeOrders != null && OrderActivity.likeOrders.size() > 0;
		if (getActivity() == null || !hasItems) {
			showEmptyState();
		} else {
			showOrdersList();
		}
	}
	
	/**
	 * Reads OrderActivity.likeOrders directly, so that list must be non-null while the adapter is
	 * attached. refreshOrders checks this before creating one.
	 */
	static class OrderListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		String progressFormat;

		OrderListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			progressFormat = context.getString(R.string.text_order_progress);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getCount() {
			return OrderActivity.likeOrders.size();
		}

		@Override
		public Object getItem(int position) {
			return OrderActivity.likeOrders.get(position);
		}

		/**
		 * The position serves as the id, so ids follow list order rather than the order itself.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			OrderItemViewHolder holder;
			// Recycled rows take their holder from the tag. Only new rows inflate and look up
			// views.
			if (view == null) {
				view = inflater.inflate(R.layout.item_order_avatar, parent, false);
				holder = new OrderItemViewHolder();
				holder.avatar = view.findViewById(R.id.imageView5);
				holder.progressText = view.findViewById(R.id.textViewMain);
				holder.loadingBar = view.findViewById(R.id.progressBar3);
				holder.progressBar = view.findViewById(R.id.progressBar10);
				view.setTag(holder);
			} else {
				holder = (OrderItemViewHolder) view.getTag();
			}
			// Each bind creates a listener carrying this row's order, so progress text matches the
			// order bound last to that view.
			OrderItem order = OrderActivity.likeOrders.get(position);
			ImageLoader.getInstance().displayImage(order.getImageUrl(), holder.avatar,
				new OrderItemImageListener(this, holder, order));
			return view;
		}
	}

	/**
	 * Cached views of one row, stored as the row's tag.
	 */
	static class OrderItemViewHolder {
		ImageView avatar;
		TextView progressText;
		ProgressBar progressBar;
		ProgressBar loadingBar;
	}
}
