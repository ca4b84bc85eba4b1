/*
 * Shows the user's own invitation code, a QR image and the invitation rule texts, and lets the
 * user bind someone else's code for a reward. Two requests run on start. invitationMsg fills the
 * QR image and rule texts. myInvitationInfo fills the displayed code and bindCode, which the bind
 * dialog reads to decide whether binding is still open. Click handlers are attached once, after
 * the first layout of llBase. The share button copies a message built from the invitationCode
 * field (the member's own code once myInvitationInfo has answered) and ruleText.
 */
package com.obrodex.fuhaozhuawawaji.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.ResetApplication;
import com.obrodex.fuhaozhuawawaji.hpage.bean.PersonalBean;
import com.obrodex.fuhaozhuawawaji.http.RetrofitService;
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult;
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback;
import com.obrodex.fuhaozhuawawaji.me.bean.Empty;
import com.obrodex.fuhaozhuawawaji.me.bean.InvitationMsgBean;
import com.obrodex.fuhaozhuawawaji.me.bean.MyInvitationInfoBean;
import com.obrodex.fuhaozhuawawaji.play.BaseActivity;
import com.obrodex.fuhaozhuawawaji.splash.LoginListActiviy;

import util.ImageLoader;
import utils.LoginHelper;
import util.ToastUtils;
import utils.UserSession;

import org.greenrobot.eventbus.EventBus;

import event.RefreshEvent;

public class MyInvitationCodeActivity extends BaseActivity {
    @BindView(R.id.ll_base)
    LinearLayout llBase;
    @BindView(R.id.txt_invitation_code)
    TextView txtInvitationCode;
    @BindView(R.id.txt_reward)
    TextView txtReward;
    @BindView(R.id.txt_maxThreshold)
    TextView txtMaxThreshold;
    /**
     * Read from the intent extra invitationCode in initToolbar, and 0 when the extra is absent.
     * loadInvitationInfo replaces it with the member's own code from the server, which the share
     * message then carries.
     */
    private int invitationCode;
    /**
     * Register rule text from invitationMsg, appended to the copied share message; it stays null
     * until that request succeeds.
     */
    private String ruleText;
    /**
     * Code this user has already bound, from myInvitationInfo; 0 means none, which keeps the bind
     * dialog editable.
     */
    private int bindCode;
    private Dialog inviteDialog;
    private int isCash = 0;

    @BindView(R.id.img_qr_code)
    ImageView imgQrCode;
    private String loginPlatform = LoginHelper.DEFAULT_PLATFORM;
    private String rewardAmount;

    /**
     * Trims the text, puts it on the system clipboard through the legacy ClipboardManager.setText
     * and shows a confirmation toast; context must be able to supply the clipboard service.
     */
    public static void copyToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text.trim());
        ToastUtils.show("复制成功快去粘贴吧");
    }

    /** Opens this screen with the given code as the "invitationCode" int extra. */
    public static void start(String invitationCode, Context context) {
        Intent intent = new Intent(context, MyInvitationCodeActivity.class);
        intent.putExtra("invitationCode", Integer.parseInt(invitationCode));
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_invitation_code;
    }

    @Override
    protected void initView() {
        // On Lollipop and newer the layout draws under a transparent status bar, and the stable
        // flag keeps insets fixed when system bars show or hide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);//设置为透明颜色
        }
        // The listener removes itself before binding, so bindClickListeners runs exactly once even
        // though global layout fires again on every relayout.
        llBase.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        llBase.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        bindClickListeners();
                    }
                });
        // Shows whatever invitationCode holds at this point; loadInvitationInfo later replaces
        // this text with the code from the server.
        txtInvitationCode.setText("我的邀请码：" + invitationCode);
    }

    @Override
    protected void initEvent() {
        RetrofitService.INSTANCE.createAPINoCache().invitationMsg().enqueue(new MyCallback<InvitationMsgBean, HttpResult<InvitationMsgBean>>() {
            @Override
            public void onSuccess(InvitationMsgBean ret) {
                // The reward (credited by a bind), the QR link and the two rule texts are used, and
                // the register rule doubles as ruleText for sharing.
                InvitationMsgBean.InvitationParamBean invitationParam = ret.getInvitationParam();
                rewardAmount = invitationParam.getReward();
                invitationParam.getMaxThreshold();
                String qrCodeLink = invitationParam.getQrCodeLink();
                String ruleRecharge = invitationParam.getInvitationRuleRecharge();
                String ruleRegister = invitationParam.getInvitationRuleRegister();
                ruleText = ruleRegister;
                if (!TextUtils.isEmpty(qrCodeLink)) {
                    String qrCode;
                    // A link without an http prefix is treated as a path and joined to a fixed
                    // server base, so uploads/qr.png becomes that base followed by uploads/qr.png.
                    // https links also start with http and pass unchanged.
                    if (!qrCodeLink.startsWith("http")) {
                        qrCode = "http://203.0.113.10:8000/" + qrCodeLink;
                    } else {
                        qrCode = qrCodeLink;
                    }
                    ImageLoader.getInstance().load((Activity) context, qrCode, imgQrCode);
                }
                // The binding sets txtReward and txtMaxThreshold to null together on unbind, so a
                // response arriving after that skips the UI update instead of throwing.
                if (txtReward != null) {
                    txtReward.setText(ruleRegister);
                    txtMaxThreshold.setText(ruleRecharge);

                }
            }


            @Override
            public void onAutoLogin() {
                Intent intent = new Intent(context, LoginListActiviy.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed(HttpResult.ErrorCtx err) {
                // A failure only toasts the server message; the QR image and rules stay empty.
                if (err != null && err.getErrorMsg() != null) {
                    ToastUtils.show(err.getErrorMsg());
                }


            }
        });

    }

    @Override
    protected void initToolbar() {
        invitationCode = getIntent().getIntExtra("invitationCode", 0);
        // bindCode starts at 0 and only loadInvitationInfo sets it, so on first entry the info
        // request runs even when the intent carried a code.
        if (invitationCode == 0 || bindCode == 0) {
            loadInvitationInfo();
        }
        // setSceneWidth is called here with the intent code and again with the server code when
        // loadInvitationInfo succeeds.
        ResetApplication.setSceneWidth(invitationCode);
        // The extra key isCatsh must match the key the caller uses when starting this screen.
        isCash = getIntent().getIntExtra("isCatsh", 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and consumes the event, so the super handler never
        // sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches this user's invitation code and bound code; the invitationCode field, the code text
     * view, setSceneWidth and bindCode are updated from it.
     */
    private void loadInvitationInfo() {
        RetrofitService.INSTANCE.createAPINoCache().myInvitationInfo()
                .enqueue(new MyCallback<MyInvitationInfoBean, HttpResult<MyInvitationInfoBean>>() {
                    @Override
                    public void onSuccess(MyInvitationInfoBean ret) {
                        invitationCode = ret.getInvitationCode();
                        bindCode = ret.getBindCode();
                        txtInvitationCode.setText("我的邀请码：" + invitationCode);
                        ResetApplication.setSceneWidth(invitationCode);
                    }

                    // A login-required response is ignored here, unlike the other two requests on
                    // this screen.
                    @Override
                    public void onAutoLogin() {
                    }

                    @Override
                    public void onFailed(HttpResult.ErrorCtx err) {
                        if (err != null && err.getErrorMsg() != null) {
                            ToastUtils.show(err.getErrorMsg());
                        }


                    }
                });
    }

    /**
     * Builds a fresh bottom dialog on every call and keeps it in inviteDialog so the close icon
     * can dismiss it. With bindCode set, the input shows the bound code and is disabled. Otherwise
     * the user types a code, which is checked locally before invitationBind is sent.
     */
    private void showInviteDialog() {
        inviteDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_xinyonghu, null);
        ImageView dialogClose = contentView.findViewById(R.id.close_dia);
        TextView bindButton = contentView.findViewById(R.id.gain_prize);
        TextView diamondCountText = contentView.findViewById(R.id.diamond_count);
        diamondCountText.setText("币+20");
        final TextView catchCountText = contentView.findViewById(R.id.catch_count);//抓娃娃次数
        catchCountText.setText("可以抓简单娃娃机2次");
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteDialog.dismiss();
            }
        });
        final EditText bindEdit = contentView.findViewById(R.id.edt_input_invitation1);
        if (bindCode != 0) {
            catchCountText.setText("你已经获得过邀请奖励啦！");
            bindEdit.setEnabled(false);
            bindEdit.setText("" + bindCode);
        } else {
            bindEdit.setEnabled(true);

        }
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Rejects the click when a code is already bound, matching the disabled input, so
                // no request goes out.
                if (bindCode != 0) {
                    ToastUtils.show("已经绑定过邀请码");
                    return;
                }
                final String invitationCodeString = bindEdit.getText().toString().trim();

                if (TextUtils.isEmpty(invitationCodeString)) {
                    ToastUtils.show("请输入邀请码");
                    return;
                }
                // A limit of nine characters keeps any digit string inside int range, since
                // 999999999 is below Integer.MAX_VALUE 2147483647. parseInt then rejects
                // non-numeric text such as 12a, though a leading sign as in -5 still parses.
                if (invitationCodeString.length() > 9) {
                    ToastUtils.show("输入的邀请码过长");
                    return;
                } else {
                    try {
                        Integer.parseInt(invitationCodeString.trim());
                    } catch (Exception e) {
                        ToastUtils.show("邀请码格式错误");
                        return;
                    }

                }
                view.setClickable(false);
                RetrofitService.INSTANCE.createAPINoCache().invitationBind(Integer.parseInt(invitationCodeString))
                        .enqueue(new MyCallback<Empty, HttpResult<Empty>>() {
                            @Override
                            public void onSuccess(Empty ret) {
                                // Without rewardAmount nothing is shown or credited, and the
                                // screen stays open.
                                if (rewardAmount == null) return;
                                ToastUtils.show("恭喜你获得奖励" + rewardAmount + "币");
                                UserSession userSession = UserSession.INSTANCE;
                                PersonalBean personalBean = userSession.getLoginUser();
                                // Credits the reward locally: a balance of 10.5 with rewardAmount
                                // 20 becomes 30.5 and is written back to the session. RefreshEvent
                                // then tells subscribers to reload before this screen closes.
                                float balance = personalBean.getBalance();
                                balance += Float.parseFloat(rewardAmount);
                                personalBean.setBalance(balance);
                                userSession.saveUser(personalBean);
                                EventBus.getDefault().post(new RefreshEvent());
                                finish();
                            }

                            @Override
                            public void onAutoLogin() {
                                // A login-required response sends the user to login and leaves the
                                // dialog as it was.
                                view.setClickable(true);
                                LoginHelper.goToLogin(context);
                            }

                            @Override
                            public void onFailed(HttpResult.ErrorCtx err) {
                                if (err != null && err.getErrorMsg() != null) {
                                    ToastUtils.show(err.getErrorMsg());
                                }
                                // Makes the tapped button clickable again after a failed bind so
                                // the user can retry.
                                view.setClickable(true);

                            }
                        });
            }
        });
        inviteDialog.setContentView(contentView);
        // Touching outside does not close the dialog; only the close icon or back does.
        inviteDialog.setCanceledOnTouchOutside(false);
        inviteDialog.show();
    }

    /**
     * Runs once after the first layout and finds its views by id on the activity.
     */
    private void bindClickListeners() {
        TextView txtInputInvitationCode = findViewById(R.id.txt_input_invitation_code);
        txtInputInvitationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInviteDialog();
            }
        });
        //在这里绑定点击事件监听器
        Button llWechat = findViewById(R.id.ll_wechat);
        llWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If invitationMsg has not succeeded yet, ruleText is null and the message ends
                // after the link.
                String msg = "(打开http://claw-game.example/?agentCode=" + invitationCode + "即可试玩" + ")" + (ruleText != null ? ruleText : "");
                copyToClipboard(msg, context);
            }
        });
        TextView backView = findViewById(R.id.titlebar_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleName = findViewById(R.id.txt_title_name);
        titleName.setText("邀请好友");
    }
}
