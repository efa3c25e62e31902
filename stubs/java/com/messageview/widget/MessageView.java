// Stand-in for a message view library: a message shown in place of a view; the same thing as the empty-state
// stand-in com.emptylayout.EmptyLayout under other names, so it is built on it.
package com.messageview.widget;

import android.content.Context;
import android.view.View;

public class MessageView extends com.emptylayout.EmptyLayout {

	public MessageView(Context context, View target) {
		super(context, target);
	}

	public void setMessage(String message) {
		setEmptyMessage(message);
	}

	public void show() {
		showEmpty();
	}
}
