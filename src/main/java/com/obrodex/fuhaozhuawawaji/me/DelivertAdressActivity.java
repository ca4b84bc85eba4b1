/*
 * Shows the user's delivery addresses and, when opened with type 2, lets the user tap one to
 * return it to the caller. onCreate sets up the list and calls loadAddressList, whose callback
 * switches between an empty-state layout and the filled list. An AddressSavedEvent arriving
 * through EventBus triggers the same reload, so the register call in onCreate must stay matched by
 * the unregister in onDestroy. The empty state also offers a province/city/area picker fed by
 * three parallel nested lists, and every view lookup goes through getCachedView.
 */
package com.obrodex.fuhaozhuawawaji.me;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.meldatia.prizeclaw.resp.bean.CityBean;
import com.meldatia.prizeclaw.resp.bean.ProvinceBean;
import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.bean.AreaBean;
import com.obrodex.fuhaozhuawawaji.http.RetrofitService;
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult;
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback;
import com.obrodex.fuhaozhuawawaji.login.bean.AddressInfoPage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import com.obrodex.fuhaozhuawawaji.me.adapter.DelivertAdapter;

import base.BaseActivity;

import event.AddressEvent;
import event.AddressSavedEvent;

import util.RecyclerDivider;
import util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class DelivertAdressActivity extends BaseActivity {
    /**
     * Keyed by view id and filled lazily by getCachedView.
     */
    public Map<Integer, View> viewCache;

    /**
     * Parallel picker data: cities.get(i) holds the cities of provinces.get(i), and
     * areas.get(i).get(j) holds the areas of that city, so the three lists must stay aligned by
     * index.
     */
    private final ArrayList<ProvinceBean> provinces = new ArrayList<>();
    private final ArrayList<ArrayList<CityBean>> cities = new ArrayList<>();
    private final ArrayList<ArrayList<ArrayList<AreaBean>>> areas = new ArrayList<>();

    /**
     * Set only by the picker listener from the chosen indexes, and null until a choice is made.
     */
    private ProvinceBean selectedProvince;
    private CityBean selectedCity;
    private AreaBean selectedArea;

    private DelivertAdapter adapter;

    /**
     * Page number sent by loadAddressList, which always asks for 10 items per page.
     */
    private int pageNo = 1;

    /**
     * Read from the launch bundle in onCreate; 2 turns on selection mode, and any other value only
     * lists addresses.
     */
    private Integer addressType = 1;
    /**
     * Gates onPickAddressClick: while false, no picker is built and a toast is shown instead.
     */
    private boolean cityDataLoaded;

    public DelivertAdressActivity() {
        viewCache = new LinkedHashMap<>();
    }

    /**
     * The static helpers take the activity as a parameter, so the anonymous listeners call them with
     * DelivertAdressActivity.this.
     */
    private static final void onBackClick(DelivertAdressActivity activity, View view) {
        activity.finish();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        EventBus.getDefault().register(this);
        // Falls back to 1 when the bundle has no "type" entry.
        addressType = getBundle().getInt("type", 1);

        ((TextView) getCachedView(R.id.iv_mine_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { onBackClick(DelivertAdressActivity.this, view); }
        });

        ((RecyclerView) getCachedView(R.id.adr_list)).setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) getCachedView(R.id.adr_list)).addItemDecoration(new RecyclerDivider(this, RecyclerView.VERTICAL, R.drawable.recycler_line_blo, 0));
        adapter = new DelivertAdapter();
        ((RecyclerView) getCachedView(R.id.adr_list)).setAdapter(adapter);

        // The request starts while the header action still has only the do-nothing listener; the
        // callback later sets the title, the action text and the real handler.
        loadAddressList();
        loadAreas();

        ((TextView) getCachedView(R.id.mine_tv_loginout)).setOnClickListener(new NoOpClickListener());

        // In selection mode, a tapped address is posted as an event and the screen closes.
        if (addressType == 2) {
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                    AddressInfoPage.AddressInfo info = adapter.getData().get(position);
                    EventBus eventBus = EventBus.getDefault();
                    // The event carries the tapped item's consignee name, default flag, full
                    // address, id and contact number, in that constructor order, and the screen
                    // finishes right after.
                    eventBus.post(new AddressEvent(info.getConsigneeName(), info.isDefault(), info.getFullAddress(), info.getId(), info.getContactNO()));
                    DelivertAdressActivity.this.finish();
                }
            });
        }
    }

    /**
     * Used when the server returns an empty page: it shows no_data_view, hides the list, retitles
     * the screen to add_address and blanks the header action text, but leaves that action's
     * listener unchanged.
     */
    private final void showEmptyState() {
        ((LinearLayout) getCachedView(R.id.no_data_view)).setVisibility(View.VISIBLE);
        ((RecyclerView) getCachedView(R.id.adr_list)).setVisibility(View.GONE);

        ((TextView) getCachedView(R.id.tv_mine_title)).setText(getResources().getString(R.string.add_address));
        ((TextView) getCachedView(R.id.mine_tv_loginout)).setText("");

        // Only the empty state binds add_address_btn and the region picker trigger.
        bindClickListeners();
    }

    /**
     * Reverse of showEmptyState: the list becomes visible, the title becomes receive_address, and
     * the header action turns into an add button that opens PushAddressActivity.
     */
    private final void showAddressListView(ArrayList<AddressInfoPage.AddressInfo> voList) {
        ((RecyclerView) getCachedView(R.id.adr_list)).setVisibility(View.VISIBLE);
        ((LinearLayout) getCachedView(R.id.no_data_view)).setVisibility(View.GONE);

        ((TextView) getCachedView(R.id.tv_mine_title)).setText(getResources().getString(R.string.receive_address));
        ((TextView) getCachedView(R.id.mine_tv_loginout)).setText(getResources().getString(R.string.add));
        ((TextView) getCachedView(R.id.mine_tv_loginout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onAddAddressClick(DelivertAdressActivity.this, view);
            }
        });

        updateAddressList(voList);
    }

    /**
     * notifyDataSetChanged redraws every row, because no item-level changes are reported.
     */
    private final void updateAddressList(ArrayList<AddressInfoPage.AddressInfo> voList) {
        adapter.setNewData(voList);
        adapter.notifyDataSetChanged();
    }

    private final void bindClickListeners() {
        ((TextView) getCachedView(R.id.add_address_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onAddAddressButtonClick(DelivertAdressActivity.this, view);
            }
        });
        ((TextView) getCachedView(R.id.tv_address_choose_deliver)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onPickAddressClick(DelivertAdressActivity.this, view);
            }
        });
    }

    private static final void onAddAddressClick(DelivertAdressActivity activity, View view) {
        activity.openActivity(activity, PushAddressActivity.class);
    }

    /**
     * Shares its behaviour with onAddAddressClick, so the empty-state button and the header action
     * both open PushAddressActivity.
     */
    private static final void onAddAddressButtonClick(DelivertAdressActivity activity, View view) {
        activity.openActivity(activity, PushAddressActivity.class);
    }

    /**
     * Fetches page pageNo with size 10 and routes the result: an empty voList goes to
     * showEmptyState, and anything else goes to showAddressListView.
     */
    private final void loadAddressList() {
        RetrofitService.INSTANCE.createAPINoCache().getAddressList(pageNo, 10).enqueue(new MyCallback<AddressInfoPage, HttpResult<AddressInfoPage>>() {
            @Override
            public void onSuccess(AddressInfoPage t) {
                ArrayList<AddressInfoPage.AddressInfo> voList = t.getVoList();
                if (voList.size() == 0) {
                    showEmptyState();
                } else {
                    showAddressListView(voList);
                }
            }

            @Override
            public void onFailed(HttpResult.ErrorCtx msg) {
                // Failures without an error message show nothing.
                if (msg != null && msg.getErrorMsg() != null) {
                    ToastUtils.show(msg.getErrorMsg());
                }
            }

            @Override
            public void onAutoLogin() {
                // The screen closes first, then the login flow is started.
                DelivertAdressActivity.this.finish();
                DelivertAdressActivity.this.autoLogin();
            }
        });
    }

    /** Fills the picker's three parallel lists from core/adminAreas/all, as PushAddressActivity loads them. */
    private void loadAreas() {
        RetrofitService.INSTANCE.createAPINoCache().getAllAreas().enqueue(new MyCallback<ArrayList<ProvinceBean>, HttpResult<ArrayList<ProvinceBean>>>() {
            @Override
            public void onSuccess(ArrayList<ProvinceBean> data) {
                for (ProvinceBean province : data) {
                    provinces.add(province);
                    cities.add(province.getChildren());
                    ArrayList<ArrayList<AreaBean>> cityAreas = new ArrayList<>();
                    for (CityBean city : province.getChildren()) cityAreas.add(city.getChildren());
                    areas.add(cityAreas);
                }
                cityDataLoaded = true;
            }

            @Override
            public void onFailed(HttpResult.ErrorCtx msg) {}

            @Override
            public void onAutoLogin() {}
        });
    }

    /**
     * Runs on the main thread, so views are touched directly; it hides the empty view at once and
     * reloads, and the callback then chooses the layout again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(AddressSavedEvent evnt) {
        ((LinearLayout) getCachedView(R.id.no_data_view)).setVisibility(View.GONE);
        loadAddressList();
    }

    /**
     * Opens the three-level picker only when cityDataLoaded is true; otherwise it shows a toast
     * and returns without building anything.
     */
    private static final void onPickAddressClick(DelivertAdressActivity host, View view) {
        if (!host.cityDataLoaded) {
            ToastUtils.show("城市数据正在获取中...");
            return;
        }
        OptionsPickerView.OnOptionsSelectListener listener =
                new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // The indexes address the parallel lists, so options2 and options3 must be
                        // valid within the chosen province and city, or get throws
                        // IndexOutOfBoundsException.
                        host.selectedProvince = host.provinces.get(options1);
                        host.selectedCity = host.cities.get(options1).get(options2);
                        host.selectedArea = host.areas.get(options1).get(options2).get(options3);

                        String province = host.selectedProvince != null ? host.selectedProvince.getPickerViewText() : "";
                        String city = host.selectedCity != null ? host.selectedCity.getPickerViewText() : "";
                        String area = host.selectedArea != null ? host.selectedArea.getPickerViewText() : "";

                        // Each level is appended only if the level above it is non-empty,
                        // separated by spaces: province A, city B and an empty area give "A B",
                        // and an empty province gives "" even when a city is set.
                        String addressText = "";
                        if (!TextUtils.isEmpty(province)) {
                            addressText += province;
                            if (!TextUtils.isEmpty(city)) {
                                addressText += " " + city;
                                if (!TextUtils.isEmpty(area)) addressText += " " + area;
                            }
                        }
                        ((TextView) host.getCachedView(R.id.tv_address_choose_deliver)).setText(addressText);
                    }
                };
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(host, listener).build();
        pvOptions.setPicker(host.provinces, host.cities, host.areas);
        pvOptions.show();
    }

    @Override
    public void initLayout() { setContentLayout(R.layout.activity_delivert_address); }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Checks the cache first and calls findViewById on a miss; a null result is not cached, so a
     * missing id is searched again on every call.
     */
    public View getCachedView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) viewCache.put(id, view);
        }
        return view;
    }
}
