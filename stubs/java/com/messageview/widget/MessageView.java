// Stand-in for a message view library: a message shown in place of a view; the same thing as the empty-state
// stand-in com.b.a.a_2 under readable names, so it is built on it.
package com.messageview.widget;

import android.content.Context;
import android.view.View;

public class MessageView extends com.b.a.a_2 {

	public MessageView(Context context, View target) {
		super(context, target);
	}

	public void setMessage(String message) {
		b(message);
	}

	public void show() {
		a();
	}
}
