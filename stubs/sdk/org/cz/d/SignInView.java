/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.SignInView: the sign-in tab, whose button
 * opens the server's page in the panel.
 */
package org.cz.d;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class SignInView extends LinearLayout {
	public SignInView(Context context, final MenuListener listener) {
		super(context);
		setGravity(Gravity.CENTER);
		Button button = new Button(context);
		button.setText(Constants.TITLE_SIGN_IN);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.showPanel(ServerConfig.URL);
			}
		});
		addView(button);
	}
}
