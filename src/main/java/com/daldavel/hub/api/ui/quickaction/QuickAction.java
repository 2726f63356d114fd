package com.daldavel.hub.api.ui.quickaction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldavel.hub.api.resource.Resource;

/**
 * A popup menu of action items shown next to an anchor view, above it when there is more room
 * above, otherwise below, with an arrow pointing at the anchor. Touching an item or outside the
 * popup closes it.
 */
public class QuickAction {
	private PopupWindow window;
	private LayoutInflater inflater;
	private View root;
	private ViewGroup tracks;
	private ImageView arrowUp;
	private ImageView arrowDown;

	public QuickAction(Context context) {
		inflater = LayoutInflater.from(context);
		root = inflater.inflate(Resource.R("R.layout.popup"), null);
		tracks = (ViewGroup) root.findViewById(Resource.R("R.id.tracks"));
		arrowUp = (ImageView) root.findViewById(Resource.R("R.id.arrow_up"));
		arrowDown = (ImageView) root.findViewById(Resource.R("R.id.arrow_down"));

		window = new PopupWindow(context);
		window.setContentView(root);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is what lets a touch outside the popup dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		// Inflated against tracks only to get its layout params; addView below attaches it once.
		View item = inflater.inflate(Resource.R("R.layout.action_item"), tracks, false);
		((ImageView) item.findViewById(Resource.R("R.id.iv_icon"))).setImageDrawable(action.getIcon());
		((TextView) item.findViewById(Resource.R("R.id.tv_title"))).setText(action.getTitle());
		// A click on any item only dismisses the popup.
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		tracks.addView(item);
	}

	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int anchorTop = location[1];
		int anchorBottom = location[1] + anchor.getHeight();
		int anchorCenterX = location[0] + anchor.getWidth() / 2;

		// Measured without limits before showing, since the root has not been laid out yet and its
		// wanted size is needed to place it.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		root.measure(unspecified, unspecified);
		int rootWidth = root.getMeasuredWidth();
		int rootHeight = root.getMeasuredHeight();
		int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;

		// Centred on the anchor, kept on the screen.
		int x = Math.max(0, Math.min(anchorCenterX - rootWidth / 2, screenWidth - rootWidth));
		// Above only when there is strictly more room above. Example: anchor 400 to 460 on an 800
		// px screen gives 400 > 340, so above; ties go below.
		boolean onTop = anchorTop > screenHeight - anchorBottom;
		int y = onTop ? anchorTop - rootHeight : anchorBottom;

		// Only one arrow shows: pointing down from under the popup, or up from above it.
		ImageView arrow = onTop ? arrowDown : arrowUp;
		arrowUp.setVisibility(onTop ? View.GONE : View.VISIBLE);
		arrowDown.setVisibility(onTop ? View.VISIBLE : View.GONE);
		LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
		// Arrow offset from the popup's left edge so it points at the anchor centre; its width
		// comes from root.measure above. Example: centre 300, x 200, arrow 20 wide gives margin
		// 90.
		arrowParams.leftMargin = Math.max(0, anchorCenterX - x - arrow.getMeasuredWidth() / 2);
		arrow.setLayoutParams(arrowParams);

		// With NO_GRAVITY, x and y are screen coordinates of the popup's top-left corner.
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}
}
