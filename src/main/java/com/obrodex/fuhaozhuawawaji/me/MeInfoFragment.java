/*
 * Runs the personal "me" page. Once the view exists it sets titles, wires the click handlers,
 * registers a volume receiver and starts a profile request. Each resume checks UserSession: when
 * logged in it shows the logged-in controls, binds the stored user and asks the server again; a
 * successful reply saves and rebinds the user, and a failed one clears the session and switches to
 * a tap-to-login look. Views come through findViewCached, which keeps them by id until destroy.
 * Logout and account deletion go through confirmation dialogs whose successful requests clear the
 * session and reload the profile.
 */
package com.obrodex.fuhaozhuawawaji.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.ResetApplication;
import com.obrodex.fuhaozhuawawaji.hpage.bean.PersonalBean;
import com.obrodex.fuhaozhuawawaji.http.RetrofitService;
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult;
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback;
import com.obrodex.fuhaozhuawawaji.splash.LoginListActiviy;
import com.tencent.mm.opensdk.utils.Log;

import de.hdodenhof.circleimageview.CircleImageView;

import base.BaseFragment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import number.NumberUtils;

import util.ToastUtils;
import util.ImageLoader;
import util.AppConfig;
import util.DialogUtils;
import utils.UserSession;
import util.SpUtils;

public final class MeInfoFragment extends BaseFragment {
    /**
     * Last balance copied in by bindPersonalInfo; starts at 0.
     */
    private Float balance;
    private Boolean loggedIn;
    /**
     * Session user taken on the latest logged-in resume; may be null.
     */
    private PersonalBean personalBean;
    private AudioManager audioManager;


    /**
     * Replaced on each initAudio call, so the instance held here is the one onDestroy unregisters.
     */
    private VolumeChangeReceiver volumeChangeReceiver;

    /**
     * Holds only the most recently built account-deletion dialog, so onDestroy can dismiss it.
     */
    private AlertDialog confirmDialog;

    /**
     * Views keyed by resource id, filled lazily by findViewCached; only lookups that found a view
     * are stored.
     */
    public Map<Integer, View> viewCache;
    public MeInfoFragment() {
        super();
        this.balance = 0.0F;
        this.loggedIn = true;
        this.viewCache = new LinkedHashMap<>();
    }

    /**
     * All three steps find views through getView(), which is set by the time onViewCreated runs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initViews();
        this.initClickListeners();
        this.initAudio();
    }


    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public void onDestroy() {
        // A dialog still open when its host window goes away leaks that window, so it is closed
        // first.
        if (this.confirmDialog != null) {
            this.confirmDialog.dismiss();
        }

        super.onDestroy();
        // getContext() is null once the fragment is detached, and then the unregister step is
        // skipped.
        if (this.getContext() != null) {
            this.getContext().unregisterReceiver(this.volumeChangeReceiver);
        }

        // Dropping the cached views lets them be collected together with the old layout.
        this.clearViewCache();
    }

    @Override
    public void onResumed() {
        super.onResumed();
        UserSession session = UserSession.INSTANCE;
        if (session.isLoggedIn()) {
            this.setLoggedInState(true);
            this.loadPersonalInfo();
            PersonalBean bean = session.getLoginUser();
            this.personalBean = bean;
            if (bean != null) {
                this.bindPersonalInfo(bean);
            }
        } else {
            Log.i("test", " onResume() 没有登录");
            ToastUtils.show("您没有登录");
        }

    }

    public final void setTitles() {
        ((TextView) this.findViewCached(R.id.tv_mine_title)).setText("个人主页");
        ((TextView) this.findViewCached(R.id.mine_tv_loginout)).setText("");
    }

    // Finds a view in the inflated layout and caches it by id.
    public View findViewCached(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        // On a miss the root may be absent (no view yet, or already gone) or may lack the id;
        // either way null is returned and nothing is cached, so a later call tries again.
        if (view == null) {
            View root = this.getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    cache.put(id, view);
                    return view;
                }
            }
            view = null;
        }

        return view;
    }

    /**
     * resetProfileView starts the first profile request, so loading begins before the first
     * resume.
     */
    public final void initViews() {
        this.setTitles();
        this.resetProfileView();
    }

    /**
     * btn_login is wired to the logout flow, and the view with id clear_cache_btn serves as the
     * music toggle.
     */
    private void initClickListeners() {
        MeInfoFragment fragment = this;
        ((TextView) this.findViewCached(R.id.mine_order_list)).setOnClickListener(view -> onMineOrderClick(fragment, view));
        ((TextView) this.findViewCached(R.id.offer_record_btn)).setOnClickListener(view -> onOfferRecordClick(fragment, view));
        ((TextView) this.findViewCached(R.id.catch_record_btn)).setOnClickListener(view -> onCatchRecordClick(fragment, view));
        TextView musicButton;
        String musicText;
        // The label names what a tap will do: with the stored flag true it offers to turn music
        // off ("关闭音乐"); false or unset offers to turn it on.
        if (SpUtils.getBoolean("isPlayBgMusic", false)) {
            musicButton = (TextView) this.findViewCached(R.id.clear_cache_btn);
            musicText = "关闭音乐";
        } else {
            musicButton = (TextView) this.findViewCached(R.id.clear_cache_btn);
            musicText = "打开音乐";
        }

        // onMusicToggleClick later flips both the stored flag and this label.
        musicButton.setText(musicText);
        ((TextView) this.findViewCached(R.id.clear_cache_btn)).setOnClickListener(view -> onMusicToggleClick(fragment, view));
        ((TextView) this.findViewCached(R.id.deliver_address)).setOnClickListener(view -> onDeliverAddressClick(fragment, view));
        ((TextView) this.findViewCached(R.id.iv_mine_back)).setOnClickListener(view -> onBackClick(fragment, view));
        ((TextView) this.findViewCached(R.id.btn_login)).setOnClickListener(view -> onLogoutClick(fragment, view));
        ((TextView) this.findViewCached(R.id.txt_my_doll)).setOnClickListener(view -> onMyDollClick(fragment, view));
        ((TextView) this.findViewCached(R.id.txt_xieyi)).setOnClickListener(view -> onAgreementClick(fragment, view));
        ((TextView) this.findViewCached(R.id.txt_yaoqing)).setOnClickListener(view -> onInviteClick(fragment, view));

        ((TextView) this.findViewCached(R.id.txt_xieyiyonghu)).setOnClickListener(view -> onUserAgreementClick(fragment, view));
        ((TextView) this.findViewCached(R.id.txt_zhuxiao)).setOnClickListener(view -> onDeleteAccountClick(fragment, view));
    }

    /**
     * Must run after the view exists, because it is called from onViewCreated on each view
     * creation.
     */
    private void initAudio() {
        Context context = this.getContext();
        // requireNonNull throws if the fragment has no context.
        AudioManager manager = (AudioManager) (context != null ? context.getSystemService(Context.AUDIO_SERVICE) : null);
        this.audioManager = manager;
        Objects.requireNonNull(manager);
        manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        AudioManager currentManager = this.audioManager;
        Objects.requireNonNull(currentManager);
        currentManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A recreated view registers anew, so the previous view's receiver is let go first.
        if (this.volumeChangeReceiver != null && context != null) {
            context.unregisterReceiver(this.volumeChangeReceiver);
        }
        // The field is replaced before registering, so onDestroy unregisters this newest receiver.
        this.volumeChangeReceiver = new VolumeChangeReceiver();
        IntentFilter filter = new IntentFilter();
        // Subscribes to the system volume-change broadcast.
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        Context receiverContext = this.getContext();
        if (receiverContext != null) {
            VolumeChangeReceiver receiver = this.volumeChangeReceiver;
            Context packageContext = this.getContext();
            Objects.requireNonNull(packageContext);
            // The overload with flags exists from API 33 (TIRAMISU); RECEIVER_NOT_EXPORTED keeps
            // broadcasts from other apps out, and older versions use the overload without flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The package name fills the broadcastPermission argument, so only senders holding
                // a permission of that name are delivered.
                receiverContext.registerReceiver(receiver, filter, packageContext.getPackageName(), null, Context.RECEIVER_NOT_EXPORTED);
            } else {
                receiverContext.registerReceiver(receiver, filter, packageContext.getPackageName(), null);
            }
        }

    }

    // Lets callbacks outside this class reload the profile.
    public static final void refreshPersonalInfo(MeInfoFragment fragment) {
        fragment.resetProfileView();
    }

    // Lets callbacks outside this class open another activity.
    public static final void openActivity(MeInfoFragment fragment, Context context, Class c) {
        fragment.launchActivity(context, c);
    }

    /**
     * Runs on view creation and after each successful logout; the redraw happens in
     * loadPersonalInfo's callbacks, while the clear_cache_btn lookup only puts that view in the
     * cache.
     */
    private final void resetProfileView() {
        this.findViewCached(R.id.clear_cache_btn);
        loadPersonalInfo();
    }

    /**
     * btn_login opens the logout dialog, so it is
     * shown only while logged in. Logging out leaves the grade view untouched. A missing img_head
     * returns early and skips the clickable change.
     */
    private final void setLoggedInState(boolean loggedIn) {
        // Starts false, so only the logged-in branch leaves the head image clickable.
        boolean clickable = false;
        View headView;
        if (loggedIn) {
            TextView userIdView = (TextView) this.findViewCached(R.id.user_id);
            if (userIdView != null) {
                userIdView.setVisibility(View.VISIBLE);
            }
            TextView gradeView = (TextView) this.findViewCached(R.id.grade);
            if (gradeView != null) {
                gradeView.setVisibility(View.VISIBLE);
            }
            TextView loginButton = (TextView) this.findViewCached(R.id.btn_login);
            if (loginButton != null) {
                loginButton.setVisibility(View.VISIBLE);
            }
            CircleImageView headImage = (CircleImageView) this.findViewCached(R.id.img_head);
            if (headImage == null) {
                return;
            }
            headView = headImage;
            clickable = true;
        } else {
            TextView userIdView = (TextView) this.findViewCached(R.id.user_id);
            if (userIdView != null) {
                userIdView.setVisibility(View.GONE);
            }
            this.findViewCached(R.id.grade);
            TextView loginButton = (TextView) this.findViewCached(R.id.btn_login);
            if (loginButton != null) {
                loginButton.setVisibility(View.GONE);
            }
            CircleImageView headImage = (CircleImageView) this.findViewCached(R.id.img_head);
            if (headImage == null) {
                return;
            }
            headView = headImage;
        }
        headView.setClickable(clickable);

    }

    private final void bindPersonalInfo(PersonalBean bean) {
        // toFullUrl turns the stored head-image value into a loadable URL; a null or empty result
        // leaves the current image in place.
        String headUrl = AppConfig.toFullUrl(bean.getHeadImage());
        if (headUrl != null && !TextUtils.isEmpty(headUrl)) {
            CircleImageView headImage = (CircleImageView) this.findViewCached(R.id.img_head);
            if (headImage != null) {
                ImageLoader.getInstance().load(this, headUrl, (CircleImageView) this.findViewCached(R.id.img_head));
            }
        }

        String nickname = bean.getUserName();
        // An empty nickname keeps the text the view already has, such as "点击登录" from a failed
        // load.
        if (nickname != null && !TextUtils.isEmpty(nickname)) {
            TextView nicknameView = (TextView) this.findViewCached(R.id.txt_nickname);
            if (nicknameView != null) {
                ((TextView) this.findViewCached(R.id.txt_nickname)).setText("昵称：" + nickname);
            }
        }

        TextView userIdView = (TextView) this.findViewCached(R.id.user_id);
        if (userIdView != null) {
            ((TextView) this.findViewCached(R.id.user_id)).setText("账号ID：" + bean.getUserId());
        }
        // The field keeps the raw balance, while the diamond view shows it through
        // NumberUtils.format.
        this.balance = bean.getBalance();
        TextView diamondView = (TextView) this.findViewCached(R.id.diamond_num);
        if (diamondView != null) {
            ((TextView) this.findViewCached(R.id.diamond_num)).setText(String.valueOf(NumberUtils.format(bean.getBalance())));
        }
        // Shows balance minus sendamount: a balance of 120.5 and a sendamount of 20.5 give
        // NumberUtils.format(100.0), and the empty-string prefix turns that into text.
        TextView gradeView = (TextView) this.findViewCached(R.id.grade);
        if (gradeView != null) {
            ((TextView) this.findViewCached(R.id.grade)).setText("" + NumberUtils.format(bean.getBalance() - bean.getSendamount()));
        }
    }

    /**
     * Every call sends a new request; the reply comes later, when the view may be gone, so the
     * view lookups in the callbacks are null-checked.
     */
    private final void loadPersonalInfo() {
        RetrofitService.INSTANCE.createAPI().getPersonalInfo().enqueue(new MyCallback<PersonalBean, HttpResult<PersonalBean>>() {
            @Override
            public void onSuccess(PersonalBean body) {
                Log.i("test", "获取个人信息成功！");
                UserSession session = UserSession.INSTANCE;
                // A null body throws here before anything is saved, so the session is replaced
                // only by a real user.
                Objects.requireNonNull(body);
                session.saveUser(body);
                MeInfoFragment.this.bindPersonalInfo(body);
            }

            @Override
            public void onAutoLogin() {
                // Treated as a failure; passing null is harmless because onFailed never reads
                // errorCtx.
                onFailed(null);
            }

            @Override
            public void onFailed(HttpResult.ErrorCtx errorCtx) {
                // Clearing the session makes the click handlers' login checks see a logged-out
                // user afterwards.
                UserSession.INSTANCE.clear();
                Log.i("test", "没有登录！");
                TextView nicknameView = (TextView) MeInfoFragment.this.findViewCached(R.id.txt_nickname);
                if (nicknameView != null) {
                    ((TextView) MeInfoFragment.this.findViewCached(R.id.txt_nickname)).setText("点击登录");
                }

                CircleImageView headImage = (CircleImageView) MeInfoFragment.this.findViewCached(R.id.img_head);
                if (headImage != null) {
                    ((CircleImageView) MeInfoFragment.this.findViewCached(R.id.img_head)).setImageResource(R.drawable.lingtouxiangttbao);
                }

                TextView diamondView = (TextView) MeInfoFragment.this.findViewCached(R.id.diamond_num);
                if (diamondView != null) {
                    ((TextView) MeInfoFragment.this.findViewCached(R.id.diamond_num)).setText("0");
                }

                MeInfoFragment.this.setLoggedInState(false);
                // ll_me becomes a tap target for the login screen; its listener is set only on
                // this failure path.
                LinearLayout meLayout = (LinearLayout) MeInfoFragment.this.findViewCached(R.id.ll_me);
                if (meLayout != null && MeInfoFragment.this.requireContext() != null) {
                    View layoutView = MeInfoFragment.this.findViewCached(R.id.ll_me);
                    MeInfoFragment fragment = MeInfoFragment.this;
                    layoutView.setOnClickListener(view -> onLoginClick(fragment, view));
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_meinfo, container, false);
    }

    private static final void onDeleteAccountClick(MeInfoFragment fragment, View view) {
        // The positive button ("注销账号") leads to onDeleteAccountConfirm, and the negative ("取消")
        // only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        String title = "注销账号";
        builder.setTitle(title);
        String msg = "1、撤销权限、更正和删除部分个人信息请电话联系12345678900高级客服进行处理，并点击下方”取消”按键\n" +
                "2、注销账号和删除所有个人信息，我们将停止为您服务从物理上删除您所有信息，也无法注册新号，请点击”注销账号”，10天内信息物理清除";
        builder.setMessage(msg);
        builder.setPositiveButton("注销账号", (dialog, which) -> {
            onDeleteAccountConfirm(fragment, dialog, which);
        });
        builder.setNegativeButton("取消", (dialog, which) -> {
            dismissDialog(dialog, which);
        });
        final AlertDialog dialog = builder.create();
        // A freshly created dialog is not showing yet, so this always shows it.
        if (!dialog.isShowing()){
            dialog.show();
        }
        // A second tap overwrites the reference with the newer dialog.
        fragment.confirmDialog = dialog;
    }

    private static final void dismissDialog(
            DialogInterface dialog, int which
    ) {
        // The button index is not used.
        dialog.dismiss();
    }

    /**
     * The logout request is sent once the deletion has succeeded, so the deletion still has its
     * session, and the local session is cleared only when logout succeeds. When not logged in,
     * this goes to the login screen instead.
     */
    private static final void onDeleteAccountConfirm(
            MeInfoFragment fragment, DialogInterface dialog, int which
    ) {
        if (UserSession.INSTANCE.isLoggedIn()) {
            // An auto-login signal on the deletion does nothing: no message and no login screen.
            RetrofitService.INSTANCE.createAPI().deleteMember().enqueue(new MyCallback<Object, HttpResult<Object>>() {
                @Override
                public void onAutoLogin() {
                }

                @Override
                public void onFailed(HttpResult.ErrorCtx errorCtx) {
                    // Shows the server's message when there is one; otherwise the failure passes
                    // silently.
                    if (errorCtx != null && errorCtx.getErrorMsg() != null) {
                        ToastUtils.show(errorCtx.getErrorMsg());
                    }
                }

                @Override
                public void onSuccess(Object body) {
                    ToastUtils.show("注销账号删除所有信息成功");
                    // This logout handles replies the same way LogoutCallback does: success clears
                    // and reloads, auto-login opens the login list, failure is ignored.
                    RetrofitService.INSTANCE.createAPI().logout().enqueue(new MyCallback<Object, HttpResult<Object>>() {
                        @Override
                        public void onAutoLogin() {
                            Context context = fragment.requireContext();
                            Objects.requireNonNull(context);
                            fragment.launchActivity(context, LoginListActiviy.class);
                        }
                        @Override
                        public void onFailed(HttpResult.ErrorCtx errorCtx) {
                        }
                        @Override
                        public void onSuccess(Object body) {
                            UserSession.INSTANCE.clear();
                            refreshPersonalInfo(fragment);
                        }
                    });
                }
            });
        } else {
            Log.i("test", " onResume() 没有登录");
            ToastUtils.show("您没有登录");
            // A logged-out user gets both the toast and the login screen.
            Intent intent = new Intent(fragment.getContext(), LoginListActiviy.class);
            fragment.startActivity(intent);
        }
    }

    private static void onLoginClick(MeInfoFragment fragment, View view) {
        // Reached only through ll_me, whose listener a failed profile load installs.
        Context context = fragment.requireContext();
        Objects.requireNonNull(context);
        fragment.launchActivity(context, LoginListActiviy.class);
    }

    /**
     * As an inner class it holds a reference to the fragment. It is registered in initAudio and
     * unregistered in onDestroy, or in initAudio when a recreated view registers a new one.
     */
    private final class VolumeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Objects.equals copes with an intent that carries no action.
            String action = intent.getAction();
            if (Objects.equals(action, "android.media.VOLUME_CHANGED_ACTION")) {
                // volume changes are not acted upon
            }

        }
    }

    /**
     * This and onMineOrderClick open the same MineOfferActivity and differ only in the "type"
     * extra, 1 here and 4 for the order list; both send "state" 1. With a null context nothing
     * opens.
     */
    private static final void onOfferRecordClick(MeInfoFragment meInfoFragment, View it){
        if (!UserSession.INSTANCE.isLoggedIn()) {
            Log.i("test", " onResume() 没有登录");
            ToastUtils.show("您没有登录");
            Intent intent = new Intent(meInfoFragment.getContext(), LoginListActiviy.class);
            meInfoFragment.startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putInt("state", 1);
            Context context = meInfoFragment.getContext();
            if(context!=null){
                meInfoFragment.startActivityWithBundle(context, bundle, MineOfferActivity.class);
            }
        }
    }
    private static final void onMineOrderClick(MeInfoFragment meInfoFragment, View it){
        if (!UserSession.INSTANCE.isLoggedIn()) {
            ToastUtils.show("您没有登录");
            Intent intent = new Intent(meInfoFragment.getContext(), LoginListActiviy.class);
            meInfoFragment.startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 4);
            bundle.putInt("state", 1);
            Context context = meInfoFragment.getContext();
            if(context!=null){
                meInfoFragment.startActivityWithBundle(context, bundle, MineOfferActivity.class);
            }
        }
    }
    private static final void onCatchRecordClick(MeInfoFragment meInfoFragment, View it){
        // Either branch only picks the target, and the single startActivity opens the login list
        // or CatchRecordActivity.
        Intent intent;
        if (!UserSession.INSTANCE.isLoggedIn()) {
            Log.i("test", " onResume() 没有登录");
            ToastUtils.show("您没有登录");
            intent = new Intent(meInfoFragment.getContext(), LoginListActiviy.class);
        } else {
            intent = new Intent(meInfoFragment.getContext(), CatchRecordActivity.class);
        }

        meInfoFragment.startActivity(intent);
    }
    /**
     * Only the stored flag and the label change here: with the flag true, a tap stores false and
     * the label becomes "打开音乐", so the next tap turns it back on.
     */
    private static final void onMusicToggleClick(MeInfoFragment meInfoFragment, View it){
        TextView musicButton;
        String musicText;
        if (SpUtils.getBoolean("isPlayBgMusic", false)) {
            SpUtils.putBoolean("isPlayBgMusic", false);
            musicButton = (TextView) meInfoFragment.findViewCached(R.id.clear_cache_btn);
            musicText = "打开音乐";
        } else {
            SpUtils.putBoolean("isPlayBgMusic", true);
            musicButton = (TextView) meInfoFragment.findViewCached(R.id.clear_cache_btn);
            musicText = "关闭音乐";
        }

        musicButton.setText(musicText);
    }

    /**
     * Has no login check: the address screen opens for any user, with "type" 1.
     */
    private static final void onDeliverAddressClick(MeInfoFragment meInfoFragment, View it){
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        Context context = meInfoFragment.getContext();
        if(context!=null){
            meInfoFragment.startActivityWithBundle(context, bundle, DelivertAdressActivity.class);
        }
    }

    private static final void onLogoutClick(MeInfoFragment meInfoFragment, View it){
        // The callback is set right after show and receives that dialog's confirm or cancel.
        DialogUtils.getInstance().show(meInfoFragment.requireContext(), R.layout.dialog_logout);
        DialogUtils.getInstance().setCallback(new DialogUtils.DialogCallback() {
            @Override
            public void onConfirm() {
                RetrofitService.INSTANCE.createAPI().logout().enqueue(new LogoutCallback(meInfoFragment));
            }

            // Cancelling sends no request and keeps the session.
            @Override
            public void onCancel() {
            }
        });
    }

    private static final void onBackClick(MeInfoFragment meInfoFragment, View it){
        // getActivity() is null once the fragment is detached, and then the tap does nothing.
        Activity activity = meInfoFragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
    private static final void onMyDollClick(MeInfoFragment meInfoFragment, View it){
        Intent intent;
        // Unlike the other record buttons, a logged-out tap only shows a toast and does not open
        // the login screen.
        if (UserSession.INSTANCE.isLoggedIn()) {
            intent = new Intent(meInfoFragment.requireContext(), MineDollActivity.class);
            meInfoFragment.startActivity(intent);
        } else {
            Log.i("test", " onResume() 没有登录");
            ToastUtils.show("您没有登录");
        }
    }
    private static final void onInviteClick(MeInfoFragment meInfoFragment, View it){
        Intent intent;
        if (!UserSession.INSTANCE.isLoggedIn()) {
            ToastUtils.show("您没有登录");
            intent = new Intent(meInfoFragment.getContext(), LoginListActiviy.class);
        } else {
            // A logged-in user whose getSceneWidth() is 0 gets no screen and no message; any other
            // value goes out as the "invitationCode" extra.
            if (ResetApplication.getSceneWidth() == 0) {
                return;
            }

            intent = new Intent(meInfoFragment.getContext(), MyInvitationCodeActivity.class);
            intent.putExtra("invitationCode", ResetApplication.getSceneWidth());
        }

        meInfoFragment.startActivity(intent);
    }
    /**
     * Both agreement screens open without a login check.
     */
    private static final void onAgreementClick(MeInfoFragment meInfoFragment, View it){
        Intent intent = new Intent(meInfoFragment.getContext(), CatchDollAgreeActivity.class);
        meInfoFragment.startActivity(intent);
    }
    private static final void onUserAgreementClick(MeInfoFragment meInfoFragment, View it){
        Intent intent = new Intent(meInfoFragment.getContext(), CatchDollAgreeOfUserActivity.class);
        meInfoFragment.startActivity(intent);
    }
}
