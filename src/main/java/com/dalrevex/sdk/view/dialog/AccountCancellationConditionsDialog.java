/*
 * Shows a non-cancelable dialog with the account-cancellation terms, which come from the
 * configuration in UIDataStorage, and lets the user back out or continue. The BaseDialog hooks
 * below set up the window and size, bind the views, wire the listeners and then fill in the text.
 * Ticking the checkbox enables the confirm button. Confirm dismisses this dialog and opens
 * AccountCancellationDialog with the same bundle. Every button first plays a short press animation
 * and acts only when that animation ends.
 */
package com.dalrevex.sdk.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.common.utils.UiUtils;
import com.dalrevex.sdk.extend.OnSingleClickListener;
import com.dalrevex.sdk.functions.Action;
import com.dalrevex.sdk.view.widget.CustomLinearLayout;
import com.dalrevex.sdk.views.dialog.BaseDialog;

public class AccountCancellationConditionsDialog extends BaseDialog {

    private CustomLinearLayout clyContainer;
    private ImageButton ibClose;
    private ImageView ivIcon;
    private TextView tvTitle;
    private TextView tvContent;
    private CheckBox cbAgreeTerm;
    private Button btnCancel;
    private Button btnConfirm;

    /**
     * Set only by the Bundle constructor, so it stays null when the themeResId constructor is
     * used. When it is null, initData skips the regret-time substitution.
     */
    private Bundle bundle;

    /**
     * Shared Glide options for the icon, using the default avatar drawable as both the placeholder
     * and the error image.
     */
    private RequestOptions options = new RequestOptions()
            .placeholder(Resource.getDrawable(getContext(), "union_icon_default_avatar"))
            .error(Resource.getDrawable(getContext(), "union_icon_default_avatar"))
            .sizeMultiplier(1)
            .diskCacheStrategy(DiskCacheStrategy.ALL);

    public AccountCancellationConditionsDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    public AccountCancellationConditionsDialog(Activity activity, Bundle bundle) {
        super(activity);
        this.bundle = bundle;
    }

    @Override
    protected void beforeInitView() {
        // Window.requestFeature throws if content has already been added, so it runs before
        // setContentView; a failure is logged and setup continues.
        try {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            Logger.print("AccountCancellationConditionsDialog", "beforeInitView", "requestFeature error", e);
        }
        setContentView(Resource.getLayout(context, "union_dialog_account_cancellation_condition"));

        //去掉Dialog的默认边框
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (Screen.isScreenLandscape(context)) {
            // Candidate width is 750*H/1080.0/0.5325542570951586; if it exceeds the screen width,
            // 725*W/1080 (integer math) is used instead. Example: H=1080, W=1920 gives about 1408,
            // which fits, so the width is 1408.
            setWidthSize((int) (750 * Screen.getScreenHeight(context) / 1080.0 / 0.5325542570951586) > Screen.getScreenWidth(context) ? 725 * Screen.getScreenWidth(context) / 1080 : (int) (750 * Screen.getScreenHeight(context) / 1080.0 / 0.5325542570951586));
        }
    }

    @Override
    protected void initView() {
        clyContainer = findViewById(Resource.getId(getContext(), "cly_container"));
        ibClose = findViewById(Resource.getId(getContext(), "ib_close"));
        ivIcon = findViewById(Resource.getId(getContext(), "iv_icon"));
        tvTitle = findViewById(Resource.getId(getContext(), "tv_title"));
        tvContent = findViewById(Resource.getId(getContext(), "tv_content"));
        cbAgreeTerm = findViewById(Resource.getId(getContext(), "cb_agree_term"));
        btnCancel = findViewById(Resource.getId(getContext(), "btn_cancel"));
        btnConfirm = findViewById(Resource.getId(getContext(), "btn_confirm"));

        if (Screen.isScreenLandscape(context)) {
            // Landscape caps the height at H*820/1080 (H=1080 gives 820). Portrait uses
            // W*994/1080.0/0.6671365283930729, so W=1080 gives about 1489.
            clyContainer.setMaxHeight(Screen.getScreenHeight(context) * 820 / 1080);
        } else {
            clyContainer.setMaxHeight((int) (Screen.getScreenWidth(context) * 994 / 1080.0 / 0.6671365283930729));
        }
    }

    @Override
    protected void initListener() {
        // Back presses and outside touches do nothing, so the close, cancel and confirm buttons
        // are the only ways to dismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        ibClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
                        dismiss();
                    }
                });
            }
        });
        btnCancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
                        dismiss();
                    }
                });
            }
        });
        cbAgreeTerm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Confirm's enabled state follows the checkbox on every change.
                btnConfirm.setEnabled(isChecked);
            }
        });
        btnConfirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
                        // Dismisses first, then shows the next step on the activity held by
                        // activityWeak, passing the same bundle, which may be null.
                        dismiss();
                        new AccountCancellationDialog(activityWeak.get(), "confirm", bundle).show();
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        // These texts come from the configuration as-is; tvContent may be replaced below.
        tvTitle.setText(UIDataStorage.getCfg().content.logoffAgreementHeadline);
        cbAgreeTerm.setText(UIDataStorage.getCfg().content.logoffAgreementCheck);
        tvContent.setText(UIDataStorage.getCfg().content.logoffAgreementContent);

        if (Screen.isScreenLandscape(context)) {
            // Landscape hides the icon and skips loading it; portrait loads it cropped to a
            // circle.
            ivIcon.setVisibility(View.GONE);
        } else {
            ivIcon.setVisibility(View.VISIBLE);
            Glide.with(activityWeak.get().getApplicationContext())
                    .load(UIDataStorage.getCfg().content.logoffCenterIcon)
                    .apply(options.circleCrop().autoClone())
                    .into(ivIcon);
        }

        btnCancel.setText(UIDataStorage.getCfg().content.logoffDismiss);
        btnConfirm.setText(UIDataStorage.getCfg().content.logoffConform);

        // Overwrites the plain content text set above. Each "{n1}" is replaced with regretTime,
        // which Bundle.getInt returns as 0 if the key is absent. For example, a regretTime of 7
        // turns "{n1}" into "7", and the result is passed to UiUtils.setTextHighLight.
        if (bundle != null) {
            int regretTime = bundle.getInt("regretTime");
            UiUtils.setTextHighLight(activityWeak.get(), UIDataStorage.getCfg().content.logoffAgreementContent.replace("{n1}", "" + regretTime), "", tvContent);
        }
    }

    /**
     * Press feedback. After a 100 ms start delay, both animators run together for 100 ms.
     * CycleInterpolator(0.5) plays half a sine wave, so translationY goes 0→5→0 and scaleX goes
     * 1→0.95→1, which leaves the view where it began. The action runs only at the end.
     */
    private void setAnimation(View view, final Action action) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0f, 5);
        animator.setInterpolator(new CycleInterpolator(0.5f));

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.95f);
        animator2.setInterpolator(new CycleInterpolator(0.5f));

        AnimatorSet anim = new AnimatorSet();
        anim.setDuration(100);
        // after(100) adds the start delay; with(animator2) runs both animators at once.
        anim.play(animator).with(animator2).after(100);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Any Throwable from the action is logged and not rethrown.
                try {
                    action.run();
                } catch (Throwable throwable) {
                    Logger.print("onAnimationEnd throwable:", throwable);
                }
            }
        });
        anim.start();
    }

    @Override
    public boolean isHideNavigation() {
        // Always reports true to BaseDialog.
        return true;
    }
}
