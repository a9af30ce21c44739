/*
 * Renders a list of screens, each row showing the screen's name, a coloured dot and a matching
 * coloured status text. Constants.SHOW_AUTH_BUTTON picks one of two schemes: when off, a screen is
 * only online in green or offline in red; when on, online screens are further split by
 * authorisation state into yellow and green. Rows are inflated only when no recycled view is
 * offered, with a holder kept in each row's tag.
 */
package com.solmelin.f45powerandroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.model.TVStatusItem;

import java.util.ArrayList;
import java.util.List;

public class TVStatusAdapter extends ArrayAdapter<TVStatusItem> {

  /**
   * The constructor replaces this empty list with the caller's list, which is also handed to the
   * superclass, so both read the same items.
   */
  List<TVStatusItem> tvStatusItems = new ArrayList<>();

  Context ctx;

  public TVStatusAdapter(Context ctx, List<TVStatusItem> tvStatusItems) {
    super(ctx, R.layout.list_item_activity_tvstatus, tvStatusItems);
    this.tvStatusItems = tvStatusItems;
    this.ctx = ctx;
  }

  @Override
  public TVStatusItem getItem(int position) {
    return tvStatusItems.get(position);
  }

  @Override
  public int getPosition(TVStatusItem item) {
    // Delegates to ArrayAdapter, which searches the list given to the constructor, the same list
    // this class reads from.
    return super.getPosition(item);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = View.inflate(ctx, R.layout.list_item_activity_tvstatus, null);
      holder.tvName = (TextView) convertView.findViewById(R.id.tvStatus_tvName);
      holder.indicator = (ImageView) convertView.findViewById(R.id.tvStatus_indicator);
      holder.tvStatusIndicator = (TextView) convertView.findViewById(R.id.tvStatus_stringStatus);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // Every branch below sets the dot, the text and its colour together, so a recycled row keeps
    // nothing from its previous item.
    if (holder != null) {
      holder.tvName.setText(tvStatusItems.get(position).getName());
      if (Constants.SHOW_AUTH_BUTTON) {
        if (tvStatusItems.get(position).isActive()) {
          // An authorisation in progress takes precedence over the stored authStatus and shows
          // yellow.
          if (tvStatusItems.get(position).isAuthing) {
            holder.indicator.setImageResource(R.drawable.yellowdot);
            holder.tvStatusIndicator.setText(R.string.screen_online_authing);
            holder.tvStatusIndicator.setTextColor(Color.YELLOW);
          } else {
            // authStatus values "none" and "expiring" both give yellow with different texts; any
            // other value counts as fully online and gives green.
            if (tvStatusItems.get(position).authStatus.equals("none")) {
              holder.indicator.setImageResource(R.drawable.yellowdot);
              holder.tvStatusIndicator.setText(R.string.screen_online_no_auth);
              holder.tvStatusIndicator.setTextColor(Color.YELLOW);
            } else if (tvStatusItems.get(position).authStatus.equals("expiring")) {
              holder.indicator.setImageResource(R.drawable.yellowdot);
              holder.tvStatusIndicator.setText(R.string.screen_online_exp_auth);
              holder.tvStatusIndicator.setTextColor(Color.YELLOW);
            } else {
              holder.indicator.setImageResource(R.drawable.greendot);
              holder.tvStatusIndicator.setText(R.string.screen_online);
              holder.tvStatusIndicator.setTextColor(Color.GREEN);
            }
          }
        } else {
          // An inactive screen shows red whatever its authorisation state.
          holder.indicator.setImageResource(R.drawable.reddot);
          holder.tvStatusIndicator.setText(R.string.screen_offline);
          holder.tvStatusIndicator.setTextColor(Color.RED);
        }
      } else {
        // With the auth setting off, only isActive decides between green and red.
        if (tvStatusItems.get(position).isActive()) {
          holder.indicator.setImageResource(R.drawable.greendot);
          holder.tvStatusIndicator.setText(R.string.screen_online);
          holder.tvStatusIndicator.setTextColor(Color.GREEN);
        } else {
          holder.indicator.setImageResource(R.drawable.reddot);
          holder.tvStatusIndicator.setText(R.string.screen_offline);
          holder.tvStatusIndicator.setTextColor(Color.RED);
        }
      }
    }

    return convertView;
  }

  //ViewHolder pattern for efficient memory use and best performance
  class ViewHolder {
    TextView tvName;
    TextView tvStatusIndicator;
    ImageView indicator;
  }
}
