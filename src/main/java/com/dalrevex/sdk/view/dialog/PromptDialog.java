/*
 * Shows a modal prompt with a message, an optional icon from the UI config, and one or two
 * buttons. The base dialog's hooks each do one job: beforeInitView sets up the window and layout,
 * initView binds views and caps the height, initListener wires the buttons, and initData fills
 * text and the icon from the setters' fields and UIDataStorage's config. Each button press first
 * plays a short press animation and runs its action only when that animation ends.
 */
package com.dalrevex.sdk.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.extend.OnSingleClickListener;
import com.dalrevex.sdk.functions.Action;
import com.dalrevex.sdk.view.widget.CustomLinearLayout;
import com.dalrevex.sdk.views.dialog.BaseDialog;

/**
 * <p>提示弹窗</p>
 *
 */
public class PromptDialog extends BaseDialog {

    /**
     * All views are looked up by resource name in initView, so the layout must contain these ids.
     */
    private CustomLinearLayout clyContainer;
    private TextView tvTitle;
    private ImageView ivIcon;
    private TextView tvContent;
    private Button btnCancel;
    private Button btnConfirm;

    /**
     * Only the content constructor sets this; with the theme constructor it stays null and the
     * message view shows no text.
     */
    private String content;

    /**
     * When null, the confirm button simply dismisses the dialog.
     */
    private Action confirmAction;

    /**
     * A null or empty value keeps the cancel button hidden.
     */
    private String cancelText;
    private String confirmText;

    /**
     * Uses the same default avatar for placeholder and error, and caches on disk; it is applied
     * only to the config icon.
     */
    private RequestOptions options = new RequestOptions()
            .placeholder(Resource.getDrawable(getContext(), "union_icon_default_avatar"))
            .error(Resource.getDrawable(getContext(), "union_icon_default_avatar"))
            .sizeMultiplier(1)
            .diskCacheStrategy(DiskCacheStrategy.ALL);

    public PromptDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    public PromptDialog(Activity context, String content) {
        super(context);
        this.content = content;
    }

    @Override
    protected void beforeInitView() {
        try {
            // requestFeature must come before setContentView and throws once content exists, so
            // the error is logged and layout setup goes on.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            Logger.print("PromptDialog", "beforeInitView", "requestFeature error", e);
        }
        setContentView(Resource.getLayout(context, "union_dialog_prompt"));
        // A transparent window background lets the layout's own background show; full width is the
        // default before the landscape override.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Screen.isScreenLandscape(context)) {
            // Landscape width comes from screen height, e.g. 1080 gives 650, then 650 / 0.5326 ≈
            // 1220, replacing the full-width default.
            setWidthSize((int) ((Screen.getScreenHeight(context) * 650 / (double) 1080) / 0.5325542570951586));
        }
    }

    @Override
    protected void initView() {
        clyContainer = findViewById(Resource.getId(getContext(), "cly_container"));
        tvTitle = findViewById(Resource.getId(getContext(), "tv_title"));
        ivIcon = findViewById(Resource.getId(getContext(), "iv_icon"));
        tvContent = findViewById(Resource.getId(getContext(), "tv_content"));
        btnCancel = findViewById(Resource.getId(getContext(), "btn_cancel"));
        btnConfirm = findViewById(Resource.getId(getContext(), "btn_confirm"));
        // Hidden by default; initData shows it only when cancel text was set.
        btnCancel.setVisibility(View.GONE);
        if (Screen.isScreenLandscape(context)) {
            // The landscape cap uses integer math, e.g. height 1080 gives 959.
            clyContainer.setMaxHeight(Screen.getScreenHeight(context) * 959 / 1080);
            return;
        }
        // The portrait cap comes from screen width, e.g. 1080 gives 994, then 994 / 0.6671 ≈ 1490.
        clyContainer.setMaxHeight((int) ((Screen.getScreenWidth(context) * 994 / (double) 1080) / 0.6671365283930729));
    }

    @Override
    protected void initListener() {
        // With back and outside taps both disabled, the buttons are the only way to close the
        // dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        //取消按钮监听：关闭弹窗并退出应用
        btnCancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
                        PromptDialog.this.dismiss();
                        // Finishes the hosting activity before the process is ended.
                        PromptDialog.this.activityWeak.get().finish();
                        System.exit(0);
                    }
                });
            }
        });
        btnConfirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
                        // A set action replaces dismissal, so the action must close the dialog
                        // itself if it should close.
                        if (confirmAction != null) {
                            confirmAction.run();
                        } else {
                            PromptDialog.this.dismiss();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        tvContent.setText(content);

        if (!TextUtils.isEmpty(cancelText)) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(cancelText);
        } else {
            btnCancel.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(confirmText)) {
            btnConfirm.setText(confirmText);
        } else if (UIDataStorage.getCfg() != null && !TextUtils.isEmpty(UIDataStorage.getCfg().content.logoffConform)) {
            btnConfirm.setText(UIDataStorage.getCfg().content.logoffConform);
        }

        // Loads only when the config gives an icon source; the application context ties the
        // request to the app rather than the activity.
        if (UIDataStorage.getCfg() != null && !TextUtils.isEmpty(UIDataStorage.getCfg().content.logoffCenterIcon)){
            Glide.with(activityWeak.get().getApplicationContext())
                    .load(UIDataStorage.getCfg().content.logoffCenterIcon)
                    .apply(options.circleCrop().autoClone())
                    .into(ivIcon);
        }
    }

    /**
     * 设置动画
     *
     * @param view
     * @param action 动画结束后执行
     */
    private void setAnimation(View view, final Action action) {
        // CycleInterpolator(0.5f) traces half a sine wave, so each value goes out and back:
        // translationY 0 to 5 to 0, scaleX 1 to 0.95 to 1.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY",
                0, 5);
        translationY.setInterpolator(new CycleInterpolator(0.5f));
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX",
                1, 0.95f);
        scaleX.setInterpolator(new CycleInterpolator(0.5f));

        AnimatorSet animatorSet = new AnimatorSet();
        // With after(100) delaying the start and a 100 ms duration, the action runs about 200 ms
        // after the tap.
        animatorSet.setDuration(100);
        //两个动画同时执行
        animatorSet.play(translationY).with(scaleX).after(100);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try {
                    // Any Throwable from the action is logged rather than thrown inside the
                    // animator callback.
                    action.run();
                } catch (Throwable e) {
                    Logger.print("onAnimationEnd throwable:", e);
                }
            }
        });
        animatorSet.start();
    }

    /**
     * These values are read in initData, so they take effect only if set before it runs.
     */
    public void setConfirmAction(Action confirmAction){
        this.confirmAction = confirmAction;
    }

    public void setBtnCancelText(String cancelText){
        this.cancelText = cancelText;
    }

    public void setBtnConfirmText(String confirmText){
        this.confirmText = confirmText;
    }
}
