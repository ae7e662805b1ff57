/*
 * Alert dialog that shows one given text with a close button that dismisses it. When the flag
 * passed in is true, building the dialog's views also copies that text to the clipboard and shows
 * a short notice.
 */
package com.valnonor.sdk.domain;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.util.MResource;

public class TextDialog extends AlertDialog {
	private String content;
	private boolean iscli;
	public TextDialog(Context context,String text,boolean iscli) {
		// The theme is resolved by resource name through MResource rather than through a compiled
		// resource reference, as are the layout and view ids below.
		super(context, MResource.getIdByName(context, "style", "customDialog"));
		this.content = text;
		this.iscli = iscli;
	}

	private ImageView close;
	private TextView text;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getContext(), "layout", "text_dialog"));

		close = (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "close"));
		text = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "text"));

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});


		text.setText(content);


		// This runs inside onCreate, which a dialog calls when it is first shown, so the copy
		// happens then and not on any tap.
		if(iscli){
			ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData mClipData = ClipData.newPlainText("simple text", content);
			cm.setPrimaryClip(mClipData);
			Toast.makeText(getContext(), "已复制文本", Toast.LENGTH_SHORT).show();
		}
	}
}
