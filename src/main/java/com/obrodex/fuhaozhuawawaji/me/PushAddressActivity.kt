/*
 * Runs a form for creating or editing a delivery address: a positive "id" in the launch bundle
 * means edit mode, which hides the default option and fetches that record to prefill the fields.
 * The province/city/district tree is fetched at the same time and flattened into three
 * index-aligned nested lists that feed a three-column picker, whose selection sets the ids sent on
 * save. Saving checks the name, phone and detail fields, then calls either update or save. On
 * success the screen closes after one second and posts AddressSavedEvent.
 */
package com.obrodex.fuhaozhuawawaji.me

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.pickerview.OptionsPickerView
import com.meldatia.prizeclaw.resp.bean.CityBean
import com.meldatia.prizeclaw.resp.bean.ProvinceBean
import com.obrodex.fuhaozhuawawaji.R
import com.obrodex.fuhaozhuawawaji.bean.AreaBean
import com.obrodex.fuhaozhuawawaji.hpage.bean.PersonAddress
import com.obrodex.fuhaozhuawawaji.http.RetrofitService
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback

import event.AddressSavedEvent
import base.BaseActivity

import java.util.ArrayList

import util.ButtonUtil
import util.ToastUtils

import org.greenrobot.eventbus.EventBus

class PushAddressActivity : BaseActivity() {

    /**
     * Set to true only by processProvinces; until then the area picker refuses to open and
     * requests the tree again.
     */
    private var haveData: Boolean = false
    /**
     * Holds the record fetched in edit mode; fillForm reads the three ids from this field, so it
     * must be assigned before fillForm runs.
     */
    private var address: PersonAddress? = null
    /**
     * These ids are what save sends; they stay 0 until a loaded record or a picker selection sets
     * them.
     */
    private var cityId: Int = 0
    private var city: CityBean? = null
    private var districtId: Int = 0
    private var area: AreaBean? = null
    private var provinceId: Int = 0
    private var province: ProvinceBean? = null
    /**
     * The three lists are parallel: cities[i] belongs to provinces[i], and areas[i][j] to
     * cities[i][j]. The picker and onOptionsSelect index them with the same positions, so they
     * must stay aligned.
     */
    private val provinces = ArrayList<ProvinceBean>()
    private val cities = ArrayList<ArrayList<CityBean>>()
    private val areas = ArrayList<ArrayList<ArrayList<AreaBean>>>()

    /**
     * -1 marks a new address, and any value of 0 or below is treated the same way.
     */
    private var addressId: Int = -1

    override fun initData() {
        super.initData()
        addressId = if (getBundle() != null) getBundle()!!.getInt("id", -1) else -1
        // Views are set up first, then both requests start. They finish in either order, so the
        // picker's edit-mode indexes only work once both have arrived.
        initViews()
        loadAddress()
        loadProvinces()
        initListeners()
    }

    override fun initLayout() {
        setContentLayout(R.layout.activity_push_address)
    }

    private fun loadAddress() {
        // New addresses have nothing to load and keep the default checkbox visible.
        if (addressId <= 0) return
        findViewById<LinearLayout>(R.id.set_def_check).visibility = View.GONE
        findViewById<View>(R.id.black_block).visibility = View.GONE
        //加载地址
        RetrofitService.createAPINoCache()
                .getAddressById(addressId)
                .enqueue(object : MyCallback<PersonAddress, HttpResult<PersonAddress>>() {
                    override fun onSuccess(t: PersonAddress?) {
                        address = t
                        fillForm(t!!)
                    }

                    override fun onAutoLogin() {}

                    override fun onFailed(error: HttpResult.ErrorCtx?) {
                        if (error != null && error.errorMsg != null) {
                            ToastUtils.show(error.errorMsg)
                        }
                    }

                })
    }

    /**
     * The event is posted even without a save, so listeners refresh on plain back navigation as
     * well.
     */
    private fun onBackClick(view: View) {
        finish()
        EventBus.getDefault().post(AddressSavedEvent())
    }

    /**
     * Checks run in order: name, phone, detail address. Each failure shows its own toast and stops
     * before any request.
     */
    private fun onSaveClick(view: View) {
        val recipientName = findViewById<EditText>(R.id.addr_et_name).text.toString().trim()
        if (TextUtils.isEmpty(recipientName)) {
            ToastUtils.show(resources.getString(R.string.input_name))
            return
        }
        val phone = findViewById<EditText>(R.id.addr_et_phone).text.toString().trim()
        // Only the length is checked after trimming: an 11-character entry passes and a
        // 10-character one fails, whatever the characters are.
        if (TextUtils.isEmpty(phone) || phone.length != 11) {
            ToastUtils.show(resources.getString(R.string.input_phone))
            return
        }
        // This local shadows the address field; the update call below sends addressId, the id
        // being edited, whether or not the record has loaded.
        val address = findViewById<EditText>(R.id.addr_et_address).text.toString().trim()
        if (TextUtils.isEmpty(address)) {
            ToastUtils.show(resources.getString(R.string.detail_address))
            return
        }

        // This guards the save button itself (mine_tv_loginout), so a quick second tap does not
        // send a second request.
        ButtonUtil.preventDoubleClick(findViewById<TextView>(R.id.mine_tv_loginout))

        // The default flag goes to the server as the string "YES" or "NO".
        var isDefault = "NO"
        if (findViewById<CheckBox>(R.id.set_defualt_acct).isChecked) {
            isDefault = "YES"
        }
        // Editing sends the id being edited and no default flag. The default option is
        // hidden in edit mode, so isDefault applies only to new addresses.
        if (addressId > 0) {
            //提交修改的地址
            RetrofitService.createAPI()
                    .updateAddress(address, cityId, recipientName, phone, districtId, provinceId, addressId)
                    .enqueue(object : MyCallback<Any, HttpResult<Any>>() {
                        override fun onSuccess(t: Any?) {
                            ToastUtils.show("亲，恭喜你修改成功喽")
                            // Posting with a 1000 ms delay through a view lets the toast show
                            // before the screen closes and the event goes out.
                            findViewById<TextView>(R.id.mine_tv_loginout).postDelayed(this@PushAddressActivity::finishAndNotify, 1000L)
                        }

                        override fun onAutoLogin() {}

                        override fun onFailed(error: HttpResult.ErrorCtx?) {
                            if (error != null && error.errorMsg != null) {
                                ToastUtils.show(error.errorMsg)
                            }
                        }

                    })
        } else {
            //提交新增的地址
            RetrofitService.createAPI()
                    .saveAddress(address, cityId, recipientName, phone, districtId, provinceId, isDefault)
                    .enqueue(object : MyCallback<Any, HttpResult<Any>>() {
                        override fun onAutoLogin() {}

                        override fun onSuccess(data: Any?) {
                            ToastUtils.show("亲，恭喜你添加成功喽")
                            findViewById<TextView>(R.id.mine_tv_loginout).postDelayed(this@PushAddressActivity::finishAndNotify, 1000L)
                        }

                        override fun onFailed(error: HttpResult.ErrorCtx?) {
                            if (error != null && error.errorMsg != null) {
                                ToastUtils.show(error.errorMsg)
                            }
                        }

                    })
        }
    }

    private fun finishAndNotify() {
        finish()
        EventBus.getDefault().post(AddressSavedEvent())
    }

    /**
     * Rebuilds all three lists from the fetched tree. Clearing first means a repeated load
     * replaces the old data instead of appending to it. A province without cities gets one city
     * named "" with id 0 and one district "" with id 0. A city without districts gets one such
     * district, so no picker column is ever empty.
     */
    private fun processProvinces(provinces: ArrayList<ProvinceBean>) {
        this.provinces.clear()
        cities.clear()
        areas.clear()

        this.provinces.addAll(provinces)
        for (i in provinces.indices) {
            val province = provinces[i]
            val cityList = province.children
            // One entry is added per city, in city order, so areaList lines up with cityList.
            val areaList = ArrayList<ArrayList<AreaBean>>()//地区
            if (cityList != null && cityList.size > 0) {
                cities.add(cityList)
                for (cityBean in cityList) {
                    var cityAeraList = cityBean.children
                    if (cityAeraList == null || cityAeraList.size <= 0) {
                        cityAeraList = ArrayList<AreaBean>()
                        cityAeraList.add(AreaBean("", 0))
                    }
                    areaList.add(cityAeraList)
                }
            } else {
                val list = ArrayList<AreaBean>()
                list.add(AreaBean("", 0))
                areaList.add(list)

                val placeholderCities = ArrayList<CityBean>()
                placeholderCities.add(CityBean("", 0, list))
                cities.add(placeholderCities)//当城市数据为空时，拼凑
            }
            areas.add(areaList)
        }
        haveData = true
        Log.i("test", " haveData: $haveData")
    }

    private fun initListeners() {
        findViewById<TextView>(R.id.tv_address_choose).setOnClickListener(this::onChooseAreaClick)
        findViewById<TextView>(R.id.mine_tv_loginout).setOnClickListener(this::onSaveClick)
    }

    /**
     * The ids come from the field and the texts from the parameter; loadAddress passes the same
     * object to both. The label joins the three names with no spaces, while a picker selection
     * joins them with spaces.
     */
    private fun fillForm(address: PersonAddress) {
        provinceId = this.address!!.province
        cityId = this.address!!.city
        districtId = this.address!!.district
        findViewById<EditText>(R.id.addr_et_name).setText(address.consigneeName)
        findViewById<EditText>(R.id.addr_et_phone).setText(address.contactNO)
        findViewById<TextView>(R.id.tv_address_choose).setText(address.provinceName + address.cityName + address.districtName)
        findViewById<EditText>(R.id.addr_et_address).setText(address.address)
    }

    private fun initViews() {
        findViewById<TextView>(R.id.iv_mine_back).setOnClickListener(this::onBackClick)
        findViewById<TextView>(R.id.tv_mine_title).text = resources.getString(R.string.add_address)
        findViewById<TextView>(R.id.mine_tv_loginout).text = resources.getString(R.string.save)
    }

    /**
     * If the tree is not ready, this only starts another fetch and returns; the user has to tap
     * again once it loads.
     */
    private fun onChooseAreaClick(view: View) {
        if (!haveData) {
            ToastUtils.show("城市数据正在获取中...")
            loadProvinces()
            return
        }
        // The keyboard is hidden through the phone field's window token so the picker is not
        // covered.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.addr_et_phone).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        var provinceIndex = 0
        var cityIndex = 0
        var districtIndex = 0
        // When editing, each index is where the last matching value was found in its own list. The
        // city and district searches cover every province, not only the one at provinceIndex. An id that is
        // not found leaves its index at 0.
        if (addressId > 0) {
            for (i in provinces.indices) {
                if (provinceId == provinces[i].value)
                    provinceIndex = i
            }
            for (i in cities.indices) {
                for (j in cities[i].indices) {
                    if (cities[i][j].value == cityId)
                        cityIndex = j
                }
            }
            for (i in areas.indices) {
                for (j in areas[i].indices) {
                    for (k in areas[i][j].indices) {
                        if (areas[i][j][k].value == districtId)
                            districtIndex = k
                    }
                }
            }
        }
        // Positions passed in here index the same three lists given to setPicker below, which
        // keeps the arrays aligned.
        val builder = object : OptionsPickerView.Builder(this, object : OptionsPickerView.OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                province = provinces[options1]
                city = cities[options1][options2]
                area = areas[options1][options2][options3]
                // Picking a placeholder entry sets the matching id to 0.
                provinceId = province!!.value
                cityId = city!!.value
                districtId = area!!.value
                val provinceName = if (province != null) province!!.pickerViewText else ""
                var cityName = if (city != null) city!!.pickerViewText else ""
                var districtName = if (area != null) area!!.pickerViewText else ""
                var result = ""

                // With province P, city C and district D the label is "P C D". A placeholder city
                // has an empty name, so that case gives just "P", and an empty district name gives
                // "P C".
                if (!TextUtils.isEmpty(provinceName)) {
                    if (!TextUtils.isEmpty(cityName)) {
                        result = "$provinceName $cityName"
                        if (!TextUtils.isEmpty(districtName)) {
                            result += " $districtName"
                        }
                    } else {
                        result = provinceName
                    }
                }
                findViewById<TextView>(R.id.tv_address_choose).text = result
            }
        }) {}.setSelectOptions(provinceIndex, cityIndex, districtIndex)
        val picker = builder.build()
        // Every list passed here comes from processProvinces, so each province has at least one
        // city and each city at least one district.
        picker.setPicker(provinces, cities, areas)
        picker.show()
    }

    /**
     * Called from initData and again from the picker button while the tree is still missing. Each
     * success runs processProvinces, which replaces the lists.
     */
    private fun loadProvinces() {
        //获取省市区
        RetrofitService.createAPINoCache().allAreas
                .enqueue(object : MyCallback<ArrayList<ProvinceBean>, HttpResult<ArrayList<ProvinceBean>>>() {
                    override fun onSuccess(data: ArrayList<ProvinceBean>?) {
                        processProvinces(data!!)
                    }

                    // An empty body means auto-login needs no action on this screen.
                    override fun onAutoLogin() {
                    }

                    override fun onFailed(error: HttpResult.ErrorCtx?) {
                        if (error != null && error.errorMsg != null) {
                            ToastUtils.show(error.errorMsg)
                        }
                    }

                })
    }

}
