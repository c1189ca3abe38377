/*
 * builder(noTitle) must run first. It inflates the layout through RelayoutTool, caches its views,
 * hides both buttons and the divider, and creates the Dialog at 85% of the screen width. The
 * setters fill the cached views and record which buttons were asked for, and show() sets
 * visibility and backgrounds from those flags. Every setter returns this so calls can be chained.
 */
package com.app.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.lib.R;
import com.app.lib.utils.RelayoutTool;

/**
 * Confirmation dialog: an optional title, a message and one or two buttons. Each button runs its
 * listener and then closes the dialog.
 */
public class MyAlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_msg;
    private Button btn_neg;
    private Button btn_pos;
    private View img_line;
    /**
     * Set only by setPositiveButton and setNegativeButton, and read only by show.
     */
    private boolean showPos;
    private boolean showNeg;

    public MyAlertDialog(Context context) {
        this.context = context;
    }

    /** noTitle picks the layout without a title line. */
    public MyAlertDialog builder(boolean noTitle) {
        View view = RelayoutTool.relayoutViewHierarchy(context,
                noTitle ? R.layout.toast_alertdialog_notitle : R.layout.toast_view_alertdialog);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        btn_neg = (Button) view.findViewById(R.id.btn_neg);
        btn_pos = (Button) view.findViewById(R.id.btn_pos);
        img_line = view.findViewById(R.id.img_line);
        // Kept hidden until show, so a button appears only if it was requested.
        btn_neg.setVisibility(View.GONE);
        btn_pos.setVisibility(View.GONE);
        img_line.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // On a 1080px-wide screen this gives a 918px dialog.
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        // findViewById gives null when the chosen layout has no txt_title, so setTitle does
        // nothing there.
        if (txt_title != null) {
            txt_title.setText(title);
        }
        return this;
    }

    /** size is in design pixels, scaled like the rest of the layout. */
    public MyAlertDialog setMsg(String msg, int size) {
        // txt_msg is null until builder has run, so builder must be called before this.
        txt_msg.setText(msg);
        float scale = RelayoutTool.getScola();
        // For example a size of 30 at scale 1.5 becomes 45px; a non-positive scale leaves the size
        // unscaled.
        txt_msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * (scale > 0 ? scale : 1));
        return this;
    }

    public MyAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        showPos = true;
        bind(btn_pos, text, listener);
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        showNeg = true;
        bind(btn_neg, text, listener);
        return this;
    }

    /**
     * Calling a setter again rebinds the button with the latest text and listener.
     */
    private void bind(Button btn, String text, final View.OnClickListener listener) {
        btn.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // The listener runs first while the dialog is still showing; any click on a bound
                // button then closes it.
                dialog.dismiss();
            }
        });
    }

    public void show() {
        // With no button requested, a positive "确定" with no listener is added, which only closes
        // the dialog.
        if (!showPos && !showNeg) {
            setPositiveButton("确定", null);
        }
        if (showPos && showNeg) {
            // With both buttons they take the left and right selectors and the divider shows; a
            // single button gets the one-piece selector.
            btn_pos.setBackgroundResource(R.drawable.alertdialog_right_selector);
            btn_neg.setBackgroundResource(R.drawable.alertdialog_left_selector);
            img_line.setVisibility(View.VISIBLE);
        } else {
            (showPos ? btn_pos : btn_neg).setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
        btn_pos.setVisibility(showPos ? View.VISIBLE : View.GONE);
        btn_neg.setVisibility(showNeg ? View.VISIBLE : View.GONE);
        dialog.show();
    }
}
