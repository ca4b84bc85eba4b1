/*
 * Collects a name and an 18-character ID number, checks them on the device, then sends them to the
 * server for identity verification. initView reads the member id from the intent and wires the
 * back and confirm buttons. A confirm click runs onConfirmClick, which checks emptiness, length,
 * birth date and age before calling verifyIdentity. verifyIdentity sends the request with an
 * IdCheckCallback. On failure that callback writes the rejected pair back through setName and
 * setIdNumber, so entering the same pair again first raises a warning dialog. Views are looked up
 * through findCachedView.
 */
package com.obrodex.fuhaozhuawawaji.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.http.RetrofitService;
import com.obrodex.fuhaozhuawawaji.splash.LoginListActiviy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.Period;
import java.util.LinkedHashMap;
import java.util.Map;

import base.BaseActivity;

import kotlin.text.StringsKt;

import utils.ShapeUtils;
import util.DensityUtil;
import util.ToastUtils;

public final class CheckNameActivity extends BaseActivity {

    private ViewStub menbanViewStub;
    private boolean enabled = true;
    private Boolean defaultFlag = true;
    private Boolean copyFlag = true;
    /**
     * Stays 0 unless the launching intent carries a non-zero "memberid"; it is sent to the server
     * as its decimal string.
     */
    private Integer memberId = 0;
    /**
     * Name and ID number of the last pair the server rejected, set by IdCheckCallback.onFailed.
     * Both start empty, and onConfirmClick refuses empty input, so no submission matches them
     * until a rejection is recorded.
     */
    private String name = "";
    private String idNumber= "";

    /**
     * Filled lazily by findCachedView and keyed by view id.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();
    /**
     * Counts down 60 seconds in 1-second ticks. Each tick shows the remaining seconds on the
     * get-code button and makes it unclickable; on finish the timer restores the label,
     * clickability and border colour. onDestroy cancels and releases it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onFinish() {
            ((TextView) findCachedView(R.id.get_verification_code)).setText(getResources().getString(R.string.send_yanzheng_code));
            ((TextView) findCachedView(R.id.get_verification_code)).setClickable(true);
            ShapeUtils shapeUtils = ShapeUtils.INSTANCE;
            TextView textView = (TextView) findCachedView(R.id.get_verification_code);
            shapeUtils.setBorder(textView, getResources().getColor(R.color.miring_focus_border), DensityUtil.dp2px(CheckNameActivity.this, 16.3f) * 1.0f);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            ((TextView) findCachedView(R.id.get_verification_code)).setClickable(false);
            // Whole seconds left, rounded down: 59,400 ms shows "59s".
            long j = millisUntilFinished / 1000;
            ((TextView) findCachedView(R.id.get_verification_code)).setText(j + "s");
            ShapeUtils shapeUtils = ShapeUtils.INSTANCE;
            TextView textView = (TextView) findCachedView(R.id.get_verification_code);
            shapeUtils.setBorder(textView, getResources().getColor(R.color.main_color), DensityUtil.dp2px(CheckNameActivity.this, 16.3f) * 1.0f);
        }
    };

    /**
     * These static accessors let IdCheckCallback, in the same package, write the private fields
     * and reach the progress bar.
     */
    public static final void setIdNumber(CheckNameActivity checkNameActivity, String idNumber) {
        checkNameActivity.idNumber = idNumber;
    }

    public static final ProgressBar getProgressBar(CheckNameActivity checkNameActivity) {
        return checkNameActivity.getProgressBar();
    }

    public static final void setName(CheckNameActivity checkNameActivity, String name) {
        checkNameActivity.name = name;
    }

    private static final void onBackClick(CheckNameActivity checkNameActivity, View view) {
        checkNameActivity.finish();
    }

    private final void initTitleBar() {
        ((TextView) findCachedView(R.id.txt_title)).setText("实名认证");
        ((TextView) findCachedView(R.id.img_back)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                CheckNameActivity.onBackClick(CheckNameActivity.this, view);
            }
        });
    }

    /**
     * The checks run in a fixed order, and the first failure shows a toast and stops: empty ID, ID
     * length not 18, empty name, then birth date and age. Only input that passes all of them
     * reaches verifyIdentity.
     */
    private static final void onConfirmClick(CheckNameActivity checkNameActivity, View view) {
        try {
            Editable nameText = ((EditText) checkNameActivity.findCachedView(R.id.edt_login_name)).getText();
            Editable idText = ((EditText) checkNameActivity.findCachedView(R.id.edt_login_question)).getText();
            if (TextUtils.isEmpty(idText.toString())) {
                ToastUtils.show("请输入您的身份证号");
                return;
            }

            if(idText.length() !=18){
                ToastUtils.show("身份证号码长度不正确");
                return;
            }

            if (TextUtils.isEmpty(nameText.toString())) {
                ToastUtils.show("请输入您的姓名");
                return;
            }

            // Characters 6 to 13 of the ID are read as yyyyMMdd. SimpleDateFormat is lenient by
            // default, so this parse rejects text that is not a number but lets an out-of-range
            // month or day through; LocalDate.of below rejects those with DateTimeException.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            simpleDateFormat.parse(idText.subSequence(6,14).toString());
            try {
                // The same eight characters are split into year (6 to 9), month (10 to 11) and day
                // (12 to 13).
                int year = Integer.parseInt(idText.subSequence(6, 10).toString());
                int month = Integer.parseInt(idText.subSequence(10, 12).toString());
                LocalDate birthDate = LocalDate.of(year, month, Integer.parseInt(idText.subSequence(12, 14).toString()));
                LocalDate now = LocalDate.now();
                // Period counts whole years completed, so a person one day short of their 18th
                // birthday gets 17 and is refused.
                if (Period.between(birthDate, now).getYears() < 18) {
                    ToastUtils.show("你未满18岁或身份证号有误");
                    return;
                }
            } catch (DateTimeException unused) {
                ToastUtils.show("身份证号中出生日期错误");
                return;
            }

            // memberId goes out as a string, so 0 becomes "0".
            checkNameActivity.verifyIdentity(idText.toString(),nameText.toString(),String.valueOf(checkNameActivity.memberId));
        } catch (ParseException | NumberFormatException notDigits) {
            // a birth date that is not all digits
            ToastUtils.show("身份证号中出生日期错误");
        } catch (Throwable throwable) {
            // Any other exception leaves the click handler unchecked.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Compares the submission with the pair the server last rejected, exactly and
     * case-sensitively. On a match it shows a toast and a warning dialog. The request at the end
     * is sent whether or not they match.
     */
    private final void verifyIdentity(String edt_visa_number,String edt_visa_hoderName,String edt_memberid) {
        // Warn when this name and ID number already failed verification
        if( (StringsKt.equals(name,edt_visa_hoderName,false)) &&
                (StringsKt.equals(idNumber,edt_visa_number,false))) {
            ToastUtils.show("验证失败，名字和身份证号不匹配");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示")
                    .setMessage("验证失败，名字和身份证号不匹配");
            builder.setNegativeButton("知道了", (dialogInterface, which) -> dismissDialog(dialogInterface, which));
            AlertDialog dialog = builder.create();
            if (!dialog.isShowing()) {
                dialog.show();
                // The negative and positive buttons: AlertDialog creates them only
                // during show(), so they are fetched after it.
                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                negativeButton.setTextColor(Color.BLUE);
                positiveButton.setTextColor(Color.BLUE);
                negativeButton.invalidate();
                positiveButton.invalidate();
            }
        }
        // IdCheckCallback gets this activity and the submitted pair, so its result can either
        // finish the activity or record the pair as rejected.
        RetrofitService.INSTANCE.createAPIPHP41().checkshenfenzheng(edt_visa_number, edt_visa_hoderName,edt_memberid).enqueue(new IdCheckCallback(edt_visa_hoderName, edt_visa_number,this));
    }
    private static final void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    @Override 
    public void initView() {
        super.initView();
        int intExtra = getIntent().getIntExtra("memberid", 0);
        if(intExtra != 0){
            memberId = intExtra;
        }
        menbanViewStub = findViewById(R.id.viewstub_menban);
        initTitleBar();
        ((TextView) findCachedView(R.id.btn_login)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                CheckNameActivity.onConfirmClick(CheckNameActivity.this, view);
            }
        });


    }

    @Override 
    public void initLayout() {
        setContentLayout(R.layout.activity_name);
    }

    /**
     * Returns the view for an id from viewCache, or else looks it up and caches it. A null lookup
     * is not cached, so it is retried on each call, and callers that cast the result receive null.
     */
    public View findCachedView(int i) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        if (findViewById != null) {
            map.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return null;
    }

    @Override 
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        openActivity(this, LoginListActiviy.class);
    }

    @Override 
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks, which would otherwise update views of a destroyed
        // activity; the null check also guards a second call.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
    }

    // Rethrows checked exceptions (such as ParseException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged.
        // The RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
