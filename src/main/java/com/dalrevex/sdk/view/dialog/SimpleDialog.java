/*
 * Base layout for the SDK's prompts. The constructor only stores the four texts. Actions and extra
 * views are set through chainable calls before the first show. On that first show BaseDialog runs
 * beforeInitView (window and layout), initView (finding the views and attaching extras),
 * initListener (the button handlers) and initData (texts and visibility). Subclasses reach the
 * views through the protected fields, which are null until the first show.
 */
package com.dalrevex.sdk.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.extend.OnSingleClickListener;
import com.dalrevex.sdk.functions.Action;
import com.dalrevex.sdk.views.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's own screens on the prompt layout: a title, a content text, any extra views below it,
 * and cancel / confirm buttons. Cancel closes and runs its action; confirm runs its action, or
 * closes when it has none. Empty texts hide their views.
 */
public class SimpleDialog extends BaseDialog {
    protected TextView tvTitle;
    protected TextView tvContent;
    protected Button btnCancel;
    protected Button btnConfirm;

    /**
     * Fixed at construction; initData shows or hides each matching view from them.
     */
    private final String title;
    private final String content;
    private final String cancelText;
    private final String confirmText;
    private Action cancelAction;
    private Action confirmAction;
    /**
     * Extras are attached only in initView, which runs once, so views added after the first show
     * never appear.
     */
    private final List<View> extras = new ArrayList<>();

    public SimpleDialog(Activity activity, String title, String content, String cancelText, String confirmText) {
        super(activity);
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
    }

    /**
     * Returns this for chaining; a second call replaces the earlier action.
     */
    public SimpleDialog setCancelAction(Action action) {
        this.cancelAction = action;
        return this;
    }

    public SimpleDialog setConfirmAction(Action action) {
        this.confirmAction = action;
        return this;
    }

    /**
     * Adds a view below the content; call before show.
     */
    public SimpleDialog addExtra(View view) {
        extras.add(view);
        return this;
    }

    @Override
    protected void beforeInitView() {
        // Window features must be requested before setContentView, so this call stays first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Resource.getLayout(context, "union_dialog_prompt"));
        // The transparent background lets the layout draw its own shape, and MATCH_PARENT spans
        // the full screen width.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initView() {
        tvTitle = findViewById(Resource.getId(context, "tv_title"));
        tvContent = findViewById(Resource.getId(context, "tv_content"));
        btnCancel = findViewById(Resource.getId(context, "btn_cancel"));
        btnConfirm = findViewById(Resource.getId(context, "btn_confirm"));
        LinearLayout llExtra = findViewById(Resource.getId(context, "ll_extra"));
        for (View extra : extras) {
            // A View can have only one parent, so one extra view cannot be shared by two dialogs.
            llExtra.addView(extra);
        }
    }

    @Override
    protected void initListener() {
        // Back and outside taps cannot close the dialog; only the buttons close it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        btnCancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dialog closes before the cancel action, so the action may open another
                // dialog.
                dismiss();
                run(cancelAction);
            }
        });
        btnConfirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // With an action, the dialog stays open unless the action calls dismiss itself, as
                // the subclasses do.
                if (confirmAction == null) {
                    dismiss();
                } else {
                    run(confirmAction);
                }
            }
        });
    }

    @Override
    protected void initData() {
        show(tvTitle, title);
        show(tvContent, content);
        show(btnCancel, cancelText);
        show(btnConfirm, confirmText);
    }

    private void show(TextView view, String text) {
        // Null or empty text hides the view. UnionPstResultDialog passes a null title and cancel
        // text, so only the content and confirm show.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
    }

    private void run(Action action) {
        if (action == null) {
            return;
        }
        // Any Throwable from an action is logged and swallowed, so a failing action never escapes
        // the click handler.
        try {
            action.run();
        } catch (Throwable e) {
            Logger.print("SimpleDialog", "action", e);
        }
    }
}
