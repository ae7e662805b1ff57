/*
 * Input dialog that hands a typed name to a TrumpetWindow.OnInputListener with no network call.
 * Confirm rejects blank or whitespace-only text with a toast; otherwise it passes the text to
 * onInput and dismisses. A clear icon empties the field and is visible only while the field has
 * text, kept in step by a TextWatcher. Cancel just dismisses.
 */
package aiqu.dialog;

import aiqu.dialog2.TrumpetWindow;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.util.MResource;

public class TrumpetAddDialog extends AlertDialog {
    private EditText etNick;
    private TextView btnIn;

    private ImageView ivClear;

    private TrumpetWindow.OnInputListener callback;


    public TrumpetAddDialog(Context context, TrumpetWindow.OnInputListener callback) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "trumpet_add_dialog"));
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // 30 pixels of horizontal padding on the decor view keeps the content off the screen
        // edges. The attributes are written back unchanged.
        getWindow().getDecorView().setPadding(30, 0, 30, 0);
        getWindow().setAttributes(wl);
        // This click listener uses etNick, which is assigned a few lines later. That works because
        // a click can only arrive after onCreate returns.
        ivClear = (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "edit_close"));
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etNick.setText("");
            }
        });
        etNick = (EditText) findViewById(MResource.getIdByName(getContext(), "id", "et_nick"));
        etNick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the clear icon's setText(""), which hides the
                // icon again.
                if (etNick.getText().toString().length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
            }
        });

        btnIn = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "btn_in"));
        btnIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etNick.getText().toString().trim().equals("")) {
                    Toast.makeText(getContext(), "请输入昵称", Toast.LENGTH_SHORT).show();
                } else {
                    // The listener gets the raw text, including any leading or trailing spaces.
                    // Only the emptiness check trims.
                    callback.onInput(etNick.getText().toString());
                    dismiss();
                }
            }
        });
        findViewById(MResource.getIdByName(getContext(), "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
