/*
 * Builds a filter bar over a list screen: four drop-down panels for age range, brand, sort order
 * and a combined filter of toy type, size, ability and rent type. initView reads launch arguments
 * and cached settings, then initFilter binds the views and asks SearchApi for the filter options;
 * everything that depends on those options (adapters, item listeners, defaults and launch presets)
 * is set up in the success callback. Taps toggle items in the choose* lists, and each adapter
 * reads those lists when it draws a cell to decide its highlight. Submits and single-choice taps
 * copy the lists into the shared query and call onRefresh. clearQueryStayAgeRange repeats the
 * fetch in reset mode, which keeps only the age choice.
 */
package com.ellania.toy.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.Ability;
import com.ellania.toy.model.AgeRange;
import com.ellania.toy.model.Brand;
import com.ellania.toy.model.Filtrate;
import com.ellania.toy.model.Query;
import com.ellania.toy.model.RentType;
import com.ellania.toy.model.StartConfigData;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.ToySize;
import com.ellania.toy.model.ToySort;
import com.ellania.toy.model.ToyType;
import com.ellania.toy.netapi.SearchApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.Pref;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract fragment base whose subclasses read the protected query. The choose* lists are the
 * single source of selection state. Each list is read by the grid click listeners and by the
 * matching inner adapter, and membership is tested with List.contains, so it depends on each
 * model's equals. In the age and brand grids, the default-constructed entry at position 0 is the
 * catch-all choice: picking it clears every other pick in that grid.
 */
public abstract class BaseFilterList extends BaseOptionalList {

    /**
     * The reset path replaces this object rather than clearing it, so code that holds on to the
     * old reference stops seeing new filters after clearQueryStayAgeRange.
     */
    protected Query query = new Query();
    private ListView toySortListView;
    private GridView ageRangeGridView;
    private GridView brandGridView;
    private ImageView ageRangeImage;
    private ImageView brandImage;
    private ImageView toySortImage;
    private TextView ageRangeText;
    private TextView brandText;
    private TextView toySortText;
    private TextView toyFilterText;
    private ImageView toyFilterImage;
    private GridView toyTypeGridView;
    private GridView toySizeGridView;
    private GridView toyAbilityGridView;
    private GridView toyRentTypeGridView;
    /**
     * Age picks kept between taps and committed only on submit or on a position-0 tap. Unlike the
     * other lists, the reset path does not recreate this one, which is how clearQueryStayAgeRange
     * keeps the age filter.
     */
    private List<AgeRange> chooseAgeRangeList = new ArrayList<>();
    /**
     * Brand picks. The success callback always adds brand0 before the brand grid is shown, so this
     * list holds brand0 until real brands are picked.
     */
    private List<Brand> chooseBrandList = new ArrayList<>();
    /**
     * The ability, type, size and rent-type lists below feed the combined filter panel. They only
     * reach the query through filterMixSubmit, saiData or launch preset 3.
     */
    private List<Ability> chooseAbilityList = new ArrayList<>();
    private List<ToyType> chooseToyTypeList = new ArrayList<>();
    private List<ToySize> chooseToySizeList = new ArrayList<>();
    private List<RentType> chooseRentTypeList = new ArrayList<>();
    /**
     * Overlay panels, one per tab. onClick, onBackPressed and the item listeners use their
     * visibility as the open or closed state.
     */
    public View ageRangeGridViewLayout, brandGridViewLayout,
            filterMixViewLayout, filterListViewLayout;
    /**
     * True while the matching grid is drawn at full height. False means the collapsed height set
     * after loading.
     */
    private boolean isToyTypeGridOpen, isToyAbilityGridOpen;
    private ImageView toyTypeButton, abilityButton;

    private SearchApi searchApi;
    public boolean firstIn = true;

    /**
     * The active sort. It is null until a launch argument or the first server sort fills it.
     * ToyListToySortAdapter calls equals on it, so it must be set before the sort list draws. The
     * success callback sets it before attaching that adapter.
     */
    private ToySort chooseToySort;
    private String from;
    /**
     * Private "search" preferences. Only the int key "age" is read, and the file is wiped after a
     * preset age is applied.
     */
    private SharedPreferences sp;
    /**
     * Set only by clearQueryStayAgeRange and never set back to false in this class, so once set,
     * every later filter response takes the reset branch.
     */
    private boolean isSearchReset;
    /**
     * Selects a launch preset, from 1 to 5, when from equals "toy_main_adapter". getInt returns 0
     * when the argument is missing, which falls to the default case.
     */
    private int toyTypeNew;
    /**
     * Filled by handlerHotSearchList from cached JSON before the base view is built, and public so
     * subclasses can show it.
     */
    public List<String> hotSearchList = new ArrayList<>(); // 热门搜索
    private ToyGridBrandAdapter toyGridBrandAdapter;
    /**
     * The sort built by launch presets 1 and 2. It is not taken from the server list, so the sort
     * list highlights it only if ToySort.equals matches a server entry.
     */
    private ToySort toySorts;
    private Brand brand0;
    private ToyGridToySizeAdapter toyGridToySizeAdapter;
    private ToyGridRentTypeAdapter toyGridRentTypeAdapter;
    private ToyGridAbilityAdapter toyGridAbilityAdapter;
    private ToyGridToyTypeAdapter toyGridToyTypeAdapter;
    private ToyListToySortAdapter toyListToySortAdapter;
    private ToyGridAgeRangeAdapter toyGridAgeRangeAdapter;
    /**
     * Default-constructed catch-all age entry, recreated on each filter response. It is prepended
     * to the age grid and is also the fallback selection.
     */
    private AgeRange ageRange0;
    /**
     * Built from the "id" and "title" arguments. It becomes the initial age filter unless the
     * stored "age" preset overrides it.
     */
    private AgeRange defaultAgeRange;
    /**
     * Compared against brand ids in launch preset 3, despite its name.
     */
    private String toyTypeId;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sp = getActivity().getSharedPreferences("search", Context.MODE_PRIVATE);
        handlerHotSearchList();
        if (getArguments() != null) {
            // getLong returns 0 when "id" is absent, so ageRangeId is "0" rather than empty. In
            // practice only the title decides whether defaultAgeRange is built. Example: a title
            // of "X" with no id gives AgeRange("0", "X").
            String ageRangeId = String.valueOf(getArguments().getLong("id"));
            String ageRangeName = getArguments().getString("title");
            from = getArguments().getString("from");
            long toySortTypeId = getArguments().getLong("toySortTypeId");
            String toySortTypeName = getArguments().getString("toySortTypeName");
            toyTypeNew = getArguments().getInt("toyTypeNew");
            toyTypeId = getArguments().getString("toyTypeId");

            if (!TextUtils.isEmpty(ageRangeId) && !TextUtils.isEmpty(ageRangeName)) {
                L.e("ageRangeId", "" + ageRangeId);
                defaultAgeRange = new AgeRange(ageRangeId, ageRangeName);
            }
            // A sort id of 0 is treated as "no sort passed", matching getLong's default for a
            // missing key. The name must also be non-empty.
            if (toySortTypeId != 0 && !TextUtils.isEmpty(toySortTypeName)) {
                chooseToySort = new ToySort(toySortTypeId, toySortTypeName);
            }
        }
        parent = super.initView(inflater, container, savedInstanceState);
        // Routes taps on every tab, backdrop, submit and expand button to this fragment's onClick.
        // Ids it doesn't handle fall through to the base class.
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.ageRangeGridSubmit, R.id.brandGridSubmit, R.id.toyTypeButton,
                R.id.abilityButton, R.id.reset_filter, R.id.filterMixSubmit, R.id.ageRangeLayout, R.id.brandLayout, R.id.toySortLayout, R.id.toyFilterLayout,
                R.id.ageRangeGridViewLayout, R.id.brandGridViewLayout, R.id.filterListViewLayout, R.id.filterMixViewLayout}, this);

        // Starts the asynchronous options fetch. The grids stay empty and their adapters stay null
        // until the response arrives.
        initFilter();

        return parent;
    }

    /**
     * Commits the combined-filter lists into query, closes the panel, logs the joined names, sets
     * the tab colour and refreshes. It does the same work as the filterMixSubmit tap and is used
     * by launch presets 4 and 5.
     */
    public void saiData() {
        query.setToyType(chooseToyTypeList);
        query.setToySize(chooseToySizeList);
        query.setAbility(chooseAbilityList);
        query.setRentType(chooseRentTypeList);
        ViewUtil.goneView(filterMixViewLayout, true);

        // Each name is followed by "、" and the trailing one is deleted. Example: names "A" and "B"
        // give "A、B、", then "A、B". An empty list stays "". A single empty name leaves "、", because
        // its length of 1 fails the > 1 test.
        StringBuilder toyTypeBuild = new StringBuilder();
        for (ToyType toyType : chooseToyTypeList) {
            toyTypeBuild.append(toyType.toyTypeName).append("、");
        }
        if (toyTypeBuild.length() > 1) toyTypeBuild.deleteCharAt(toyTypeBuild.length() - 1);

        StringBuilder toySizeBuild = new StringBuilder();
        for (ToySize toySize : chooseToySizeList) {
            toySizeBuild.append(toySize.toySizeTypeName).append("、");
        }
        if (toySizeBuild.length() > 1) toySizeBuild.deleteCharAt(toySizeBuild.length() - 1);

        StringBuilder abilityBuild = new StringBuilder();
        for (Ability ability : chooseAbilityList) {
            abilityBuild.append(ability.abilityName).append("、");
        }
        if (abilityBuild.length() > 1) abilityBuild.deleteCharAt(abilityBuild.length() - 1);

        StringBuilder rentTypeBuild = new StringBuilder();
        for (RentType rentType : chooseRentTypeList) {
            rentTypeBuild.append(rentType.rentTypeName).append("、");
        }
        if (rentTypeBuild.length() > 1) rentTypeBuild.deleteCharAt(rentTypeBuild.length() - 1);
        Analytics.onEvent(getActivity(), "filter_choose_filtrate", new StrPair("type", toyTypeBuild.toString()),
                new StrPair("size", toySizeBuild.toString()), new StrPair("delivery_method", rentTypeBuild.toString()),
                new StrPair("ability", abilityBuild.toString()));
        // The tab is drawn dark with the open icon only when all four combined lists are empty.
        // Any pick turns it yellow.
        if (chooseToyTypeList.isEmpty() && chooseToySizeList.isEmpty() && chooseAbilityList.isEmpty() && chooseRentTypeList.isEmpty()) {
            toyFilterText.setTextColor(ResUtil.getColor(R.color.font_dark));
            toyFilterImage.setImageResource(R.mipmap.filter_open);
        } else {
            toyFilterText.setTextColor(ResUtil.getColor(R.color.yellow_background));
            toyFilterImage.setImageResource(R.mipmap.filter_open_yellow);
        }
        // Runs last so the refresh sees the query fields written above.
        onRefresh();
    }

    /**
     * Commits chooseAgeRangeList to query, closes the age panel and sets the tab label to the
     * "、"-joined names before refreshing. It does the same work as the ageRangeGridSubmit tap and
     * is called by the stored-age presets.
     */
    public void ageData() {
        query.setAgeRange(chooseAgeRangeList);
        ViewUtil.goneView(ageRangeGridViewLayout, true);

        StringBuilder ageRangeBuilder = new StringBuilder();
        for (AgeRange ageRange : chooseAgeRangeList) {
            ageRangeBuilder.append(ageRange.ageRangeName).append("、");
        }

        if (ageRangeBuilder.length() > 1) ageRangeBuilder.deleteCharAt(ageRangeBuilder.length() - 1);
        Analytics.onEvent(getActivity(), "filter_choose_age", new StrPair("age", ageRangeBuilder.toString()));
        ageRangeText.setText(ageRangeBuilder.toString());
        ageRangeImage.setImageResource(R.mipmap.filter_open);
        ageRangeText.setTextColor(ResUtil.getColor(R.color.font_dark));
        onRefresh();
    }

    /**
     * Same logging, tab colouring and refresh as saiData, but it neither writes the query nor
     * closes the panel. Launch preset 3 does both itself before calling this.
     */
    public void getData() {
        StringBuilder toyTypeBuild = new StringBuilder();
        for (ToyType toyType : chooseToyTypeList) {
            toyTypeBuild.append(toyType.toyTypeName).append("、");
        }
        if (toyTypeBuild.length() > 1) toyTypeBuild.deleteCharAt(toyTypeBuild.length() - 1);

        StringBuilder toySizeBuild = new StringBuilder();
        for (ToySize toySize : chooseToySizeList) {
            toySizeBuild.append(toySize.toySizeTypeName).append("、");
        }
        if (toySizeBuild.length() > 1) toySizeBuild.deleteCharAt(toySizeBuild.length() - 1);

        StringBuilder abilityBuild = new StringBuilder();
        for (Ability ability : chooseAbilityList) {
            abilityBuild.append(ability.abilityName).append("、");
        }
        if (abilityBuild.length() > 1) abilityBuild.deleteCharAt(abilityBuild.length() - 1);

        StringBuilder rentTypeBuild = new StringBuilder();
        for (RentType rentType : chooseRentTypeList) {
            rentTypeBuild.append(rentType.rentTypeName).append("、");
        }
        if (rentTypeBuild.length() > 1) rentTypeBuild.deleteCharAt(rentTypeBuild.length() - 1);
        Analytics.onEvent(getActivity(), "filter_choose_filtrate", new StrPair("type", toyTypeBuild.toString()),
                new StrPair("size", toySizeBuild.toString()), new StrPair("delivery_method", rentTypeBuild.toString()),
                new StrPair("ability", abilityBuild.toString()));
        if (chooseToyTypeList.isEmpty() && chooseToySizeList.isEmpty() && chooseAbilityList.isEmpty() && chooseRentTypeList.isEmpty()) {
            toyFilterText.setTextColor(ResUtil.getColor(R.color.font_dark));
            toyFilterImage.setImageResource(R.mipmap.filter_open);
        } else {
            toyFilterText.setTextColor(ResUtil.getColor(R.color.yellow_background));
            toyFilterImage.setImageResource(R.mipmap.filter_open_yellow);
        }
        onRefresh();
    }

    /**
     * Reads the cached "hotSearchData" JSON through Pref and takes its hot-search words. An empty
     * value leaves the list empty. A parse exception blanks the cached value so the same bad text
     * isn't parsed on the next start. A null parse result leaves the existing list in place.
     */
    private void handlerHotSearchList() {
        String hotSearch = Pref.get().getString("hotSearchData", "");
        if (!TextUtils.isEmpty(hotSearch)) {
            try {
                StartConfigData startConfigData = GsonHelper.fromJson(hotSearch, StartConfigData.class);
                if (startConfigData != null) hotSearchList = startConfigData.getHotSearchWords();
            } catch (Exception e) {
                Pref.get().put("hotSearchData", "");
            }
        }
    }

    /**
     * Binds every panel, grid, tab label and icon from parent, then requests the filter options.
     * It runs from initView and again from clearQueryStayAgeRange. The second run rebinds the same
     * views and, when the response arrives, replaces all adapters and item listeners.
     */
    private void initFilter() {
        ageRangeGridViewLayout = parent.findViewById(R.id.ageRangeGridViewLayout);
        brandGridViewLayout = parent.findViewById(R.id.brandGridViewLayout);
        filterMixViewLayout = parent.findViewById(R.id.filterMixViewLayout);
        filterListViewLayout = parent.findViewById(R.id.filterListViewLayout);

        abilityButton = (ImageView) parent.findViewById(R.id.abilityButton);
        toyTypeButton = (ImageView) parent.findViewById(R.id.toyTypeButton);

        toySortListView = (ListView) parent.findViewById(R.id.filterListView);

        toyRentTypeGridView = (GridView) parent.findViewById(R.id.deliveryTypeGridView);
        ageRangeGridView = (GridView) parent.findViewById(R.id.ageRangeGridView);
        brandGridView = (GridView) parent.findViewById(R.id.brandGridView);
        toyTypeGridView = (GridView) parent.findViewById(R.id.toyTypeGridView);
        toySizeGridView = (GridView) parent.findViewById(R.id.toySizeGridView);
        toyAbilityGridView = (GridView) parent.findViewById(R.id.toyAbilityGridView);

        ageRangeText = (TextView) parent.findViewById(R.id.ageRangeText);
        brandText = (TextView) parent.findViewById(R.id.brandText);
        toySortText = (TextView) parent.findViewById(R.id.toySortText);
        toyFilterText = (TextView) parent.findViewById(R.id.toyFilterText);

        ageRangeImage = (ImageView) parent.findViewById(R.id.ageRangeImage);
        brandImage = (ImageView) parent.findViewById(R.id.brandImage);
        toySortImage = (ImageView) parent.findViewById(R.id.toySortImage);
        toyFilterImage = (ImageView) parent.findViewById(R.id.toyFilterImage);


        // Created once and reused, so onDestroyView can cancel every request this fragment started
        // through a single object.
        if (searchApi == null) searchApi = new SearchApi();
        searchApi.filterList(new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                // The response body holds every option list: ageRange, brand, toyType, toySize,
                // ability, rentType and toySort.
                final Filtrate filtrate = GsonHelper.fromJson(data.data, Filtrate.class);
                // New catch-all entries are made for every response. They serve both as the
                // position-0 grid items and as the initial age and brand selections.
                ageRange0 = new AgeRange();
                brand0 = new Brand();
                // Reset mode: brand and combined lists are recreated empty, a new Query replaces
                // the old one, every tab goes back to dark with the open icon, and the sort is
                // cleared so the server default is used again. The age list is left alone and
                // copied into the new query.
                if (isSearchReset) {
                    chooseBrandList = new ArrayList<>();
                    chooseAbilityList = new ArrayList<>();
                    chooseToyTypeList = new ArrayList<>();
                    chooseToySizeList = new ArrayList<>();
                    chooseRentTypeList = new ArrayList<>();
                    query = new Query();
                    // brand0 is added to the brand list further down, so this label matches the
                    // selection that follows.
                    brandText.setText(brand0.brandName);
                    toyFilterText.setTextColor(ResUtil.getColor(R.color.font_dark));
                    ageRangeText.setTextColor(ResUtil.getColor(R.color.font_dark));
                    toySortText.setTextColor(ResUtil.getColor(R.color.font_dark));
                    brandText.setTextColor(ResUtil.getColor(R.color.font_dark));
                    toyFilterImage.setImageResource(R.mipmap.filter_open);
                    ageRangeImage.setImageResource(R.mipmap.filter_open);
                    toySortImage.setImageResource(R.mipmap.filter_open);
                    brandImage.setImageResource(R.mipmap.filter_open);
                    // Cleared so the null check below picks the first server sort.
                    chooseToySort = null;
                    // Carries the kept age picks into the fresh query. Without this line, the
                    // reset would silently drop the age filter while the grid still showed it.
                    query.setAgeRange(chooseAgeRangeList);
                } else {
                    // Runs only when the launch arguments supplied both an age id and a title.
                    if (defaultAgeRange != null && !TextUtils.isEmpty(defaultAgeRange.ageRangeName) && !TextUtils.isEmpty(defaultAgeRange.ageRangeId)) {
                        L.e("defaultAgeRange", defaultAgeRange.toString());
                        // The stored "age" value picks a fixed preset. A missing key reads as 0
                        // and takes the default case, which uses defaultAgeRange.
                        int age = sp.getInt("age", 0);

                        // Cases 1 to 4 each replace the age picks with fixed AgeRange entries,
                        // close the panel, wipe the preferences and commit through ageData. The
                        // fixed ids must equal the server's entries under AgeRange.equals for the
                        // grid to highlight them.
                        switch (age) {
                            case 1:
                                chooseAgeRangeList.clear();
                                chooseAgeRangeList.add(new AgeRange("1", "0~3个月"));
                                chooseAgeRangeList.add(new AgeRange("2", "3~6个月"));
                                chooseAgeRangeList.add(new AgeRange("3", "6~12个月"));
                                ViewUtil.goneView(ageRangeGridViewLayout, true);
                                ageRangeText.setText("0~1岁");
                                // clear() removes every key in the "search" file, not just "age",
                                // so the preset applies once. commit() writes synchronously before
                                // ageData runs.
                                sp.edit().clear().commit();
                                // ageData resets the label to the joined names, replacing the text
                                // set just above. For case 1 the label ends up as the three range
                                // names joined by "、".
                                ageData();
                                break;
                            case 2:
                                chooseAgeRangeList.clear();
                                chooseAgeRangeList.add(new AgeRange("4", "1岁~1岁半"));
                                chooseAgeRangeList.add(new AgeRange("5", "1岁半~2岁"));
                                chooseAgeRangeList.add(new AgeRange("6", "2岁~3岁"));
                                ViewUtil.goneView(ageRangeGridViewLayout, true);
                                ageRangeText.setText("1~3岁");
                                sp.edit().clear().commit();
                                ageData();
                                break;
                            case 3:
                                chooseAgeRangeList.clear();
                                chooseAgeRangeList.add(new AgeRange("7", "3岁~4岁"));
                                ViewUtil.goneView(ageRangeGridViewLayout, true);
                                ageRangeText.setText("3~4岁");
                                sp.edit().clear().commit();
                                ageData();
                                break;
                            case 4:
                                chooseAgeRangeList.clear();
                                chooseAgeRangeList.add(new AgeRange("8", "4岁以上"));
                                ViewUtil.goneView(ageRangeGridViewLayout, true);
                                ageRangeText.setText("4岁以上");
                                sp.edit().clear().commit();
                                ageData();
                                break;
                            default:
                                // Uses the single-object setter on query, and also adds the same
                                // entry to the pick list so the age grid highlights it.
                                query.setAgeRange(defaultAgeRange);
                                ageRangeText.setText(defaultAgeRange.ageRangeName);
                                chooseAgeRangeList.add(defaultAgeRange);
                                break;
                        }
                    } else {
                        // No default age was passed, so the catch-all entry is both the pick and
                        // the label.
                        chooseAgeRangeList.add(ageRange0);
                        ageRangeText.setText(ageRange0.ageRangeName);
                    }
                }
                // On both first load and reset the brand list is empty at this point, so brand0
                // becomes the only brand pick.
                chooseBrandList.add(brand0);
                query.setBrand(chooseBrandList);
                // Requires the response to carry at least one sort. get(0) on an empty list
                // throws, and the later setText would fail on a null sort.
                if (chooseToySort == null) chooseToySort = filtrate.toySort.get(0);
                toySortText.setText(chooseToySort.toySortTypeName);
                query.setToySort(chooseToySort);
                // The catch-all entry is prepended to the age and brand lists, so grid position 0
                // is exactly what the click handlers treat as "clear others". The other grids have
                // no such entry.
                List<AgeRange> ageRangeList = new ArrayList<>();
                ageRangeList.add(ageRange0);
                ageRangeList.addAll(filtrate.ageRange);

                List<Brand> brandList = new ArrayList<>();
                brandList.add(brand0);
                brandList.addAll(filtrate.brand);

                // Each adapter keeps only the option list. The selection lists are read through
                // the enclosing fragment at draw time, so the lists recreated by a reset are
                // picked up without new adapters.
                toyGridAgeRangeAdapter = new ToyGridAgeRangeAdapter(ageRangeList);
                toyGridBrandAdapter = new ToyGridBrandAdapter(brandList);
                toyGridToyTypeAdapter = new ToyGridToyTypeAdapter(filtrate.toyType);
                toyGridToySizeAdapter = new ToyGridToySizeAdapter(filtrate.toySize);
                toyGridAbilityAdapter = new ToyGridAbilityAdapter(filtrate.ability);

                toyListToySortAdapter = new ToyListToySortAdapter(filtrate.toySort);
                toyGridRentTypeAdapter = new ToyGridRentTypeAdapter(filtrate.rentType);

                ageRangeGridView.setAdapter(toyGridAgeRangeAdapter);
                brandGridView.setAdapter(toyGridBrandAdapter);
                toyTypeGridView.setAdapter(toyGridToyTypeAdapter);
                toySizeGridView.setAdapter(toyGridToySizeAdapter);
                toyAbilityGridView.setAdapter(toyGridAbilityAdapter);

                toySortListView.setAdapter(toyListToySortAdapter);
                toyRentTypeGridView.setAdapter(toyGridRentTypeAdapter);

                // Type and ability grids start at the same collapsed height that the expand
                // buttons restore. The size grid uses its own fixed height and has no expand
                // toggle.
                ViewUtil.setGridViewHeight(toyTypeGridView, 3, 3);
                ViewUtil.setGridViewHeight(toySizeGridView, 4, 1);
                ViewUtil.setGridViewHeight(toyAbilityGridView, 3, 3);

                // Position 0 commits at once: only the catch-all stays picked, the panel closes
                // and the list refreshes. Other positions toggle picks without committing;
                // ageRangeGridSubmit does that. Example: picks {ageRange0}, tap A, giving {A}; tap
                // A again, giving {} and then {ageRange0}.
                ageRangeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) {
                            Analytics.onEvent(getActivity(), "filter_choose_age", new StrPair("age", ageRange0.ageRangeName));
                            query.setAgeRange(ageRange0);
                            chooseAgeRangeList.clear();
                            chooseAgeRangeList.add(ageRange0);
                            ViewUtil.goneView(ageRangeGridViewLayout, true);
                            ageRangeText.setText(ageRange0.ageRangeName);
                            ageRangeImage.setImageResource(R.mipmap.filter_open);
                            ageRangeText.setTextColor(ResUtil.getColor(R.color.font_dark));
                            onRefresh();
                        } else {
                            // parent here is the AdapterView argument, which hides the fragment's
                            // parent field inside this listener.
                            AgeRange ageRange = (AgeRange) parent.getItemAtPosition(position);
                            chooseAgeRangeList.remove(ageRange0);
                            if (chooseAgeRangeList.contains(ageRange)) {
                                chooseAgeRangeList.remove(ageRange);
                            } else {
                                chooseAgeRangeList.add(ageRange);
                            }
                            // Keeps the pick list from ever being empty, so a submit always sends
                            // at least the catch-all entry.
                            if (chooseAgeRangeList.isEmpty()) chooseAgeRangeList.add(ageRange0);
                        }
                        // Redraws the cells so each one's highlight matches the pick list after
                        // the change.
                        toyGridAgeRangeAdapter.notifyDataSetChanged();
                    }
                });
                // Same rules as the age grid. Position 0 commits brand0 alone at once, and other
                // taps toggle a pick that brandGridSubmit commits. Removing the last real brand
                // puts brand0 back.
                brandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) {
                            Analytics.onEvent(getActivity(), "filter_choose_brand", new StrPair("brand_name", brand0.brandName));
                            query.setBrand(brand0);
                            chooseBrandList.clear();
                            chooseBrandList.add(brand0);
                            ViewUtil.goneView(brandGridViewLayout, true);
                            brandText.setText(brand0.brandName);
                            brandImage.setImageResource(R.mipmap.filter_open);
                            brandText.setTextColor(ResUtil.getColor(R.color.font_dark));
                            onRefresh();
                        } else {
                            Brand brand = (Brand) parent.getItemAtPosition(position);
                            chooseBrandList.remove(brand0);
                            if (chooseBrandList.contains(brand)) {
                                chooseBrandList.remove(brand);
                            } else {
                                chooseBrandList.add(brand);
                            }
                            if (chooseBrandList.isEmpty()) chooseBrandList.add(brand0);
                        }
                        toyGridBrandAdapter.notifyDataSetChanged();
                    }
                });
                // Plain multi-select toggle. Nothing reaches query until filterMixSubmit, so
                // closing the panel by another route keeps the picks but doesn't apply them.
                toyTypeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ToyType toyType = (ToyType) parent.getItemAtPosition(position);
                        if (chooseToyTypeList.contains(toyType)) {
                            chooseToyTypeList.remove(toyType);
                        } else {
                            chooseToyTypeList.add(toyType);
                        }
                        toyGridToyTypeAdapter.notifyDataSetChanged();
                    }
                });
                // Same toggle rule for sizes, committed only by filterMixSubmit.
                toySizeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ToySize toySize = (ToySize) parent.getItemAtPosition(position);
                        if (chooseToySizeList.contains(toySize)) {
                            chooseToySizeList.remove(toySize);
                        } else {
                            chooseToySizeList.add(toySize);
                        }
                        toyGridToySizeAdapter.notifyDataSetChanged();
                    }
                });
                // Same toggle rule for rent types, committed only by filterMixSubmit.
                toyRentTypeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        RentType rentType = (RentType) parent.getItemAtPosition(position);
                        if (chooseRentTypeList.contains(rentType)) {
                            chooseRentTypeList.remove(rentType);
                        } else {
                            chooseRentTypeList.add(rentType);
                        }
                        toyGridRentTypeAdapter.notifyDataSetChanged();
                    }
                });
                // Same toggle rule for abilities, committed only by filterMixSubmit.
                toyAbilityGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Ability ability = (Ability) parent.getItemAtPosition(position);
                        if (chooseAbilityList.contains(ability)) {
                            ToastUtil.toast("a");
                            chooseAbilityList.remove(ability);
                        } else {
                            ToastUtil.toast("b");
                            chooseAbilityList.add(ability);
                        }
                        toyGridAbilityAdapter.notifyDataSetChanged();
                    }
                });
                // Sort is single-choice and commits immediately: it updates query and
                // chooseToySort, closes the panel and refreshes. The adapter is notified
                // afterwards so the yellow text moves to the new entry.
                toySortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ToySort toySort = (ToySort) parent.getItemAtPosition(position);
                        query.setToySort(toySort);
                        chooseToySort = toySort;
                        ViewUtil.goneView(filterListViewLayout, true);
                        Analytics.onEvent(getActivity(), "filter_choose_rank", new StrPair("rank", toySort.toySortTypeName));
                        toySortText.setText(toySort.toySortTypeName);
                        toySortImage.setImageResource(R.mipmap.filter_open);
                        toySortText.setTextColor(ResUtil.getColor(R.color.font_dark));
                        onRefresh();
                        toyListToySortAdapter.notifyDataSetChanged();
                    }
                });

                // Launch presets apply only when the caller passed from equal to
                // "toy_main_adapter". They run after the defaults above, so they override the
                // default sort, brand or combined picks.
                if (from != null && !"".equals(from) && "toy_main_adapter".equals(from)) {
                    switch (toyTypeNew) {
                        case 1:
                            // Cases 1 and 2 set a sort built here with a fixed id and name, then
                            // update the label and refresh, just as a tap in the sort list would.
                            toySorts = new ToySort(2L, "最新上架");
                            query.setToySort(toySorts);
                            chooseToySort = toySorts;
                            ViewUtil.goneView(filterListViewLayout, true);
                            Analytics.onEvent(getActivity(), "filter_choose_rank", new StrPair("rank", toySorts.toySortTypeName));
                            toySortText.setText(toySorts.toySortTypeName);
                            toySortImage.setImageResource(R.mipmap.filter_open);
                            toySortText.setTextColor(ResUtil.getColor(R.color.font_dark));
                            onRefresh();
                            break;
                        case 2:
                            toySorts = new ToySort(1L, "人气最高");
                            query.setToySort(toySorts);
                            chooseToySort = toySorts;
                            ViewUtil.goneView(filterListViewLayout, true);
                            Analytics.onEvent(getActivity(), "filter_choose_rank", new StrPair("rank", toySorts.toySortTypeName));
                            toySortText.setText(toySorts.toySortTypeName);
                            toySortImage.setImageResource(R.mipmap.filter_open);
                            toySortText.setTextColor(ResUtil.getColor(R.color.font_dark));
                            onRefresh();
                            break;

                        case 3:
                            // Preset 3 requires toyTypeId to be non-null and to equal some brand
                            // id in brandList. If it is null, equals throws; if nothing matches,
                            // brand2 stays null and reading its name throws. If several brands
                            // match, the last one wins.
                            Brand brand2 = null;
                            for (Brand b : brandList) {
                                if (toyTypeId.equals(b.getBrandId())) {
                                    brand2 = b;
                                }
                            }
                            query.setBrand(brand2);
                            chooseBrandList.clear();
                            chooseBrandList.add(brand2);
                            ViewUtil.goneView(brandGridViewLayout, true);
                            brandText.setText(brand2.brandName);
                            brandImage.setImageResource(R.mipmap.filter_open);
                            brandText.setTextColor(ResUtil.getColor(R.color.font_dark));
                            // Writes the combined lists into query before getData, which only
                            // logs, colours the tab and refreshes.
                            query.setToyType(chooseToyTypeList);
                            query.setToySize(chooseToySizeList);
                            query.setAbility(chooseAbilityList);
                            query.setRentType(chooseRentTypeList);
                            ViewUtil.goneView(filterMixViewLayout, true);
                            getData();
                            break;
                        case 4:
                            // Finds the toy type whose id equals "10", keeping the last match. The
                            // pick list is empty on a first load, so the toggle adds it. The entry
                            // must exist: saiData reads the name of every pick.
                            ToyType toyType = null;
                            for (ToyType tp : filtrate.toyType) {
                                if ("10".equals(tp.getToyTypeId())) {
                                    toyType = tp;
                                }
                            }

                            if (chooseToyTypeList.contains(toyType)) {
                                chooseToyTypeList.remove(toyType);
                            } else {
                                chooseToyTypeList.add(toyType);
                            }
                            saiData();
                            break;
                        case 5:
                            // The same pattern for the ability whose id equals "4", committed
                            // through saiData.
                            Ability ability = null;
                            for (Ability ab : filtrate.ability) {
                                if ("4".equals(ab.getAbilityId())) {
                                    ability = ab;
                                }
                            }
                            if (chooseAbilityList.contains(ability)) {
                                chooseAbilityList.remove(ability);
                            } else {
                                chooseAbilityList.add(ability);
                            }
                            saiData();
                            break;
                        default:
                            break;
                    }
                }

                // Runs after the query holds the defaults and any launch preset, so whatever it
                // loads uses them.
                initData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filterMixViewLayout:
                ViewUtil.goneView(filterMixViewLayout, true);
                // Closing the combined panel this way leaves query untouched, so picks made since
                // the last submit stay unapplied but stay highlighted.
                if (chooseToyTypeList.isEmpty() && chooseToySizeList.isEmpty() && chooseAbilityList.isEmpty()) {
                    toyFilterText.setTextColor(ResUtil.getColor(R.color.font_dark));
                    toyFilterImage.setImageResource(R.mipmap.filter_open);
                } else {
                    toyFilterText.setTextColor(ResUtil.getColor(R.color.yellow_background));
                    toyFilterImage.setImageResource(R.mipmap.filter_open_yellow);
                }
                break;
            case R.id.filterListViewLayout:
                ViewUtil.goneView(filterListViewLayout, true);
                toySortImage.setImageResource(R.mipmap.filter_open);
                toySortText.setTextColor(ResUtil.getColor(R.color.font_dark));
                break;
            case R.id.brandGridViewLayout:
                ViewUtil.goneView(brandGridViewLayout, true);
                brandImage.setImageResource(R.mipmap.filter_open);
                brandText.setTextColor(ResUtil.getColor(R.color.font_dark));
                break;
            case R.id.ageRangeGridViewLayout:
                ViewUtil.goneView(ageRangeGridViewLayout, true);
                ageRangeImage.setImageResource(R.mipmap.filter_open);
                ageRangeText.setTextColor(ResUtil.getColor(R.color.font_dark));
                break;
            // Clears the four combined lists but does not touch query or refresh. The cleared
            // state takes effect only on the next filterMixSubmit. The null checks cover a tap
            // made before the options response has created the adapters.
            case R.id.reset_filter:
                Analytics.onEvent(getActivity(), "filter_click_reset");
                chooseToyTypeList.clear();
                if (toyGridToyTypeAdapter != null) toyGridToyTypeAdapter.notifyDataSetChanged();
                chooseToySizeList.clear();
                if (toyGridToySizeAdapter != null) toyGridToySizeAdapter.notifyDataSetChanged();
                chooseAbilityList.clear();
                if (toyGridAbilityAdapter != null) toyGridAbilityAdapter.notifyDataSetChanged();
                chooseRentTypeList.clear();
                if (toyGridRentTypeAdapter != null) toyGridRentTypeAdapter.notifyDataSetChanged();
                break;
            // The same commit sequence as saiData: write the combined lists to query, close the
            // panel, log the joined names, colour the tab and refresh.
            case R.id.filterMixSubmit:
                query.setToyType(chooseToyTypeList);
                query.setToySize(chooseToySizeList);
                query.setAbility(chooseAbilityList);
                query.setRentType(chooseRentTypeList);
                ViewUtil.goneView(filterMixViewLayout, true);

                StringBuilder toyTypeBuild = new StringBuilder();
                for (ToyType toyType : chooseToyTypeList) {
                    toyTypeBuild.append(toyType.toyTypeName).append("、");
                }
                if (toyTypeBuild.length() > 1) toyTypeBuild.deleteCharAt(toyTypeBuild.length() - 1);

                StringBuilder toySizeBuild = new StringBuilder();
                for (ToySize toySize : chooseToySizeList) {
                    toySizeBuild.append(toySize.toySizeTypeName).append("、");
                }
                if (toySizeBuild.length() > 1) toySizeBuild.deleteCharAt(toySizeBuild.length() - 1);

                StringBuilder abilityBuild = new StringBuilder();
                for (Ability ability : chooseAbilityList) {
                    abilityBuild.append(ability.abilityName).append("、");
                }
                if (abilityBuild.length() > 1) abilityBuild.deleteCharAt(abilityBuild.length() - 1);

                StringBuilder rentTypeBuild = new StringBuilder();
                for (RentType rentType : chooseRentTypeList) {
                    rentTypeBuild.append(rentType.rentTypeName).append("、");
                }
                if (rentTypeBuild.length() > 1) rentTypeBuild.deleteCharAt(rentTypeBuild.length() - 1);
                Analytics.onEvent(getActivity(), "filter_choose_filtrate", new StrPair("type", toyTypeBuild.toString()),
                        new StrPair("size", toySizeBuild.toString()), new StrPair("delivery_method", rentTypeBuild.toString()),
                        new StrPair("ability", abilityBuild.toString()));
                if (chooseToyTypeList.isEmpty() && chooseToySizeList.isEmpty() && chooseAbilityList.isEmpty() && chooseRentTypeList.isEmpty()) {
                    toyFilterText.setTextColor(ResUtil.getColor(R.color.font_dark));
                    toyFilterImage.setImageResource(R.mipmap.filter_open);
                } else {
                    toyFilterText.setTextColor(ResUtil.getColor(R.color.yellow_background));
                    toyFilterImage.setImageResource(R.mipmap.filter_open_yellow);
                }
                onRefresh();
                break;
            // The same sequence as ageData. Because the age grid never leaves its list empty, the
            // label is at least the catch-all name. Example: picks {A, B} give the label "A、B".
            case R.id.ageRangeGridSubmit:
                query.setAgeRange(chooseAgeRangeList);
                ViewUtil.goneView(ageRangeGridViewLayout, true);

                StringBuilder ageRangeBuilder = new StringBuilder();
                for (AgeRange ageRange : chooseAgeRangeList) {
                    ageRangeBuilder.append(ageRange.ageRangeName).append("、");
                }

                if (ageRangeBuilder.length() > 1) ageRangeBuilder.deleteCharAt(ageRangeBuilder.length() - 1);
                Analytics.onEvent(getActivity(), "filter_choose_age", new StrPair("age", ageRangeBuilder.toString()));
                ageRangeText.setText(ageRangeBuilder.toString());
                ageRangeImage.setImageResource(R.mipmap.filter_open);
                ageRangeText.setTextColor(ResUtil.getColor(R.color.font_dark));
                onRefresh();
                break;
            // Commits brand picks and sets the tab label to their joined names. The brand grid
            // never leaves its list empty, so the label always has at least one name.
            case R.id.brandGridSubmit:
                query.setBrand(chooseBrandList);
                ViewUtil.goneView(brandGridViewLayout, true);

                StringBuilder brandBuild = new StringBuilder();
                for (Brand brand : chooseBrandList) {
                    brandBuild.append(brand.brandName).append("、");
                }

                if (brandBuild.length() > 1) brandBuild.deleteCharAt(brandBuild.length() - 1);
                Analytics.onEvent(getActivity(), "filter_choose_brand", new StrPair("brand_name", brandBuild.toString()));
                brandText.setText(brandBuild.toString());
                brandImage.setImageResource(R.mipmap.filter_open);
                brandText.setTextColor(ResUtil.getColor(R.color.font_dark));
                onRefresh();
                break;
            // Closes the age, brand and combined panels with their tabs reset, then opens or
            // closes the sort panel depending on whether it is currently visible.
            case R.id.toySortLayout:
                Analytics.onEvent(getActivity(), "filter_click_rank");
                ViewUtil.goneView(ageRangeGridViewLayout, true);
                ageRangeImage.setImageResource(R.mipmap.filter_open);
                ageRangeText.setTextColor(ResUtil.getColor(R.color.font_dark));
                ViewUtil.goneView(brandGridViewLayout, true);
                brandImage.setImageResource(R.mipmap.filter_open);
                brandText.setTextColor(ResUtil.getColor(R.color.font_dark));
                ViewUtil.goneView(filterMixViewLayout, true);
                if (chooseToyTypeList.isEmpty() && chooseToySizeList.isEmpty() && chooseAbilityList.isEmpty()) {
                    toyFilterText.setTextColor(ResUtil.getColor(R.color.font_dark));
                    toyFilterImage.setImageResource(R.mipmap.filter_open);
                } else {
                    toyFilterText.setTextColor(ResUtil.getColor(R.color.yellow_background));
                    toyFilterImage.setImageResource(R.mipmap.filter_open_yellow);
                }

                if (filterListViewLayout.getVisibility() == View.VISIBLE) {
                    ViewUtil.goneView(filterListViewLayout, true);
                    toySortImage.setImageResource(R.mipmap.filter_open);
                    toySortText.setTextColor(ResUtil.getColor(R.color.font_dark));
                } else {
                    ViewUtil.showView(filterListViewLayout, true);
                    toySortImage.setImageResource(R.mipmap.filter_close);
                    toySortText.setTextColor(ResUtil.getColor(R.color.yellow_background));
                }
                break;
            // Same pattern for brand: close the other three panels, then toggle the brand panel
            // and its tab highlight.
            case R.id.brandLayout:
                Analytics.onEvent(getActivity(), "filter_click_brand");
                ViewUtil.goneView(ageRangeGridViewLayout, true);
                ageRangeImage.setImageResource(R.mipmap.filter_open);
                ageRangeText.setTextColor(ResUtil.getColor(R.color.font_dark));
                ViewUtil.goneView(filterListViewLayout, true);
                toySortImage.setImageResource(R.mipmap.filter_open);
                toySortText.setTextColor(ResUtil.getColor(R.color.font_dark));
                ViewUtil.goneView(filterMixViewLayout, true);
                if (chooseToyTypeList.isEmpty() && chooseToySizeList.isEmpty() && chooseAbilityList.isEmpty()) {
                    toyFilterText.setTextColor(ResUtil.getColor(R.color.font_dark));
                    toyFilterImage.setImageResource(R.mipmap.filter_open);
                } else {
                    toyFilterText.setTextColor(ResUtil.getColor(R.color.yellow_background));
                    toyFilterImage.setImageResource(R.mipmap.filter_open_yellow);
                }

                if (brandGridViewLayout.getVisibility() == View.VISIBLE) {
                    ViewUtil.goneView(brandGridViewLayout, true);
                    brandImage.setImageResource(R.mipmap.filter_open);
                    brandText.setTextColor(ResUtil.getColor(R.color.font_dark));
                } else {
                    ViewUtil.showView(brandGridViewLayout, true);
                    brandImage.setImageResource(R.mipmap.filter_close);
                    brandText.setTextColor(ResUtil.getColor(R.color.yellow_background));
                }
                break;
            // Same pattern for age: close the other three panels, then toggle the age panel and
            // its tab highlight.
            case R.id.ageRangeLayout:
                Analytics.onEvent(getActivity(), "filter_click_age");
                ViewUtil.goneView(brandGridViewLayout, true);
                brandImage.setImageResource(R.mipmap.filter_open);
                brandText.setTextColor(ResUtil.getColor(R.color.font_dark));
                ViewUtil.goneView(filterListViewLayout, true);
                toySortImage.setImageResource(R.mipmap.filter_open);
                toySortText.setTextColor(ResUtil.getColor(R.color.font_dark));
                ViewUtil.goneView(filterMixViewLayout, true);
                if (chooseToyTypeList.isEmpty() && chooseToySizeList.isEmpty() && chooseAbilityList.isEmpty()) {
                    toyFilterText.setTextColor(ResUtil.getColor(R.color.font_dark));
                    toyFilterImage.setImageResource(R.mipmap.filter_open);
                } else {
                    toyFilterText.setTextColor(ResUtil.getColor(R.color.yellow_background));
                    toyFilterImage.setImageResource(R.mipmap.filter_open_yellow);
                }

                if (ageRangeGridViewLayout.getVisibility() == View.VISIBLE) {
                    ViewUtil.goneView(ageRangeGridViewLayout, true);
                    ageRangeImage.setImageResource(R.mipmap.filter_open);
                    ageRangeText.setTextColor(ResUtil.getColor(R.color.font_dark));
                } else {
                    ViewUtil.showView(ageRangeGridViewLayout, true);
                    ageRangeImage.setImageResource(R.mipmap.filter_close);
                    ageRangeText.setTextColor(ResUtil.getColor(R.color.yellow_background));
                }
                break;
            // Closes the age, brand and sort panels. When the combined panel is open, closing it
            // recolours the tab from the current picks; when it is closed, opening it always shows
            // the yellow tab and close icon.
            case R.id.toyFilterLayout:
                Analytics.onEvent(getActivity(), "filter_click_filtrate");
                ViewUtil.goneView(ageRangeGridViewLayout, true);
                ageRangeImage.setImageResource(R.mipmap.filter_open);
                ageRangeText.setTextColor(ResUtil.getColor(R.color.font_dark));
                ViewUtil.goneView(brandGridViewLayout, true);
                brandImage.setImageResource(R.mipmap.filter_open);
                brandText.setTextColor(ResUtil.getColor(R.color.font_dark));
                ViewUtil.goneView(filterListViewLayout, true);
                toySortImage.setImageResource(R.mipmap.filter_open);
                toySortText.setTextColor(ResUtil.getColor(R.color.font_dark));

                if (filterMixViewLayout.getVisibility() == View.VISIBLE) {
                    ViewUtil.goneView(filterMixViewLayout, true);
                    if (chooseToyTypeList.isEmpty() && chooseToySizeList.isEmpty() && chooseAbilityList.isEmpty()) {
                        toyFilterText.setTextColor(ResUtil.getColor(R.color.font_dark));
                        toyFilterImage.setImageResource(R.mipmap.filter_open);
                    } else {
                        toyFilterText.setTextColor(ResUtil.getColor(R.color.yellow_background));
                        toyFilterImage.setImageResource(R.mipmap.filter_open_yellow);
                    }
                } else {
                    ViewUtil.showView(filterMixViewLayout, true);
                    toyFilterImage.setImageResource(R.mipmap.filter_close);
                    toyFilterText.setTextColor(ResUtil.getColor(R.color.yellow_background));
                }
                break;
            // Switches the type grid between the collapsed height and a height measured from its
            // children. The flag and button icon follow the new state, so the next tap reverses
            // it.
            case R.id.toyTypeButton:
                if (isToyTypeGridOpen) {
                    ViewUtil.setGridViewHeight(toyTypeGridView, 3, 3);
                    isToyTypeGridOpen = false;
                    toyTypeButton.setImageResource(R.mipmap.filter_grid_open);
                } else {
                    ViewUtil.setGridViewHeightBasedOnChildren(toyTypeGridView, 3);
                    isToyTypeGridOpen = true;
                    toyTypeButton.setImageResource(R.mipmap.filter_grid_close);
                }
                break;
            // The same expand and collapse toggle for the ability grid.
            case R.id.abilityButton:
                if (isToyAbilityGridOpen) {
                    ViewUtil.setGridViewHeight(toyAbilityGridView, 3, 3);
                    isToyAbilityGridOpen = false;
                    abilityButton.setImageResource(R.mipmap.filter_grid_open);
                } else {
                    ViewUtil.setGridViewHeightBasedOnChildren(toyAbilityGridView, 3);
                    isToyAbilityGridOpen = true;
                    abilityButton.setImageResource(R.mipmap.filter_grid_close);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Sets reset mode and repeats the whole fetch. When the response arrives, every filter except
     * age goes back to its default and new adapters are attached.
     */
    public void clearQueryStayAgeRange() {
        isSearchReset = true;
        initFilter();
    }

    @Override
    public boolean onBackPressed() {
        if (ageRangeGridViewLayout.getVisibility() == View.VISIBLE) {
            ViewUtil.goneView(ageRangeGridViewLayout, true);
            ageRangeImage.setImageResource(R.mipmap.filter_open);
            ageRangeText.setTextColor(ResUtil.getColor(R.color.font_dark));
        } else if (brandGridViewLayout.getVisibility() == View.VISIBLE) {
            ViewUtil.goneView(brandGridViewLayout, true);
            brandImage.setImageResource(R.mipmap.filter_open);
            brandText.setTextColor(ResUtil.getColor(R.color.font_dark));
        } else if (filterListViewLayout.getVisibility() == View.VISIBLE) {
            ViewUtil.goneView(filterListViewLayout, true);
            toySortImage.setImageResource(R.mipmap.filter_open);
            toySortText.setTextColor(ResUtil.getColor(R.color.font_dark));
        } else if (filterMixViewLayout.getVisibility() == View.VISIBLE) {
            ViewUtil.goneView(filterMixViewLayout, true);
            if (chooseToyTypeList.isEmpty() && chooseToySizeList.isEmpty() && chooseAbilityList.isEmpty()) {
                toyFilterText.setTextColor(ResUtil.getColor(R.color.font_dark));
                toyFilterImage.setImageResource(R.mipmap.filter_open);
            } else {
                toyFilterText.setTextColor(ResUtil.getColor(R.color.yellow_background));
                toyFilterImage.setImageResource(R.mipmap.filter_open_yellow);
            }
        } else {
            finish();
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        if (searchApi != null) searchApi.cancelAll();
        super.onDestroyView();
    }

    /**
     * Grid adapter for toy types. It draws each name as a yellow, white-text cell when
     * chooseToyTypeList contains the item, and as a grey, dark-text cell otherwise.
     */
    public class ToyGridToyTypeAdapter extends BaseAdapter {

        private List<ToyType> toyTypeList;

        public ToyGridToyTypeAdapter(List<ToyType> toyTypeList) {
            this.toyTypeList = toyTypeList;
        }

        @Override
        public int getCount() {
            // A null option list from the response shows as an empty grid rather than throwing.
            return toyTypeList == null ? 0 : toyTypeList.size();
        }

        @Override
        public ToyType getItem(int position) {
            return toyTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_filter, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ToyType toyType = toyTypeList.get(position);
            holder.name.setText(toyType.toyTypeName);
            if (chooseToyTypeList.contains(toyType)) {
                holder.name.setBackgroundResource(R.drawable.grid_yellow_button);
                holder.name.setTextColor(ResUtil.getColor(R.color.white));
            } else {
                holder.name.setBackgroundResource(R.drawable.grid_grey_button);
                holder.name.setTextColor(ResUtil.getColor(R.color.font_dark));
            }
            return convertView;
        }

        private final class ViewHolder {
            public TextView name;
        }
    }

    /**
     * Grid adapter for rent types. It uses the same drawing and highlight rule, checked against
     * chooseRentTypeList.
     */
    public class ToyGridRentTypeAdapter extends BaseAdapter {

        private List<RentType> rentTypeList;

        public ToyGridRentTypeAdapter(List<RentType> rentTypeList) {
            this.rentTypeList = rentTypeList;
        }

        @Override
        public int getCount() {
            return rentTypeList == null ? 0 : rentTypeList.size();
        }

        @Override
        public RentType getItem(int position) {
            return rentTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_filter, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RentType rentType = rentTypeList.get(position);
            holder.name.setText(rentType.rentTypeName);
            if (chooseRentTypeList.contains(rentType)) {
                holder.name.setBackgroundResource(R.drawable.grid_yellow_button);
                holder.name.setTextColor(ResUtil.getColor(R.color.white));
            } else {
                holder.name.setBackgroundResource(R.drawable.grid_grey_button);
                holder.name.setTextColor(ResUtil.getColor(R.color.font_dark));
            }
            return convertView;
        }

        private final class ViewHolder {
            public TextView name;
        }
    }

    /**
     * Grid adapter for sizes, highlighted against chooseToySizeList. It inflates the wrap-content
     * cell layout, unlike the other grids.
     */
    public class ToyGridToySizeAdapter extends BaseAdapter {

        private List<ToySize> toySizeList;

        public ToyGridToySizeAdapter(List<ToySize> toySizeList) {
            this.toySizeList = toySizeList;
        }

        @Override
        public int getCount() {
            return toySizeList == null ? 0 : toySizeList.size();
        }

        @Override
        public ToySize getItem(int position) {
            return toySizeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_filter_wrap_content, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ToySize toySize = toySizeList.get(position);
            holder.name.setText(toySize.toySizeTypeName);
            if (chooseToySizeList.contains(toySize)) {
                holder.name.setBackgroundResource(R.drawable.grid_yellow_button);
                holder.name.setTextColor(ResUtil.getColor(R.color.white));
            } else {
                holder.name.setBackgroundResource(R.drawable.grid_grey_button);
                holder.name.setTextColor(ResUtil.getColor(R.color.font_dark));
            }
            return convertView;
        }

        private final class ViewHolder {
            public TextView name;
        }
    }

    /**
     * Grid adapter for abilities, highlighted against chooseAbilityList. Its height is toggled by
     * the ability expand button.
     */
    public class ToyGridAbilityAdapter extends BaseAdapter {

        private List<Ability> abilityList;

        public ToyGridAbilityAdapter(List<Ability> abilityList) {
            this.abilityList = abilityList;
        }

        @Override
        public int getCount() {
            return abilityList == null ? 0 : abilityList.size();
        }

        @Override
        public Ability getItem(int position) {
            return abilityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_filter, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Ability ability = abilityList.get(position);
            holder.name.setText(ability.abilityName);
            if (chooseAbilityList.contains(ability)) {
                holder.name.setBackgroundResource(R.drawable.grid_yellow_button);
                holder.name.setTextColor(ResUtil.getColor(R.color.white));
            } else {
                holder.name.setBackgroundResource(R.drawable.grid_grey_button);
                holder.name.setTextColor(ResUtil.getColor(R.color.font_dark));
            }
            return convertView;
        }

        private final class ViewHolder {
            public TextView name;
        }
    }

    /**
     * Grid adapter for brands, over a list whose first entry is brand0. That keeps position 0 in
     * step with the brand click handler.
     */
    public class ToyGridBrandAdapter extends BaseAdapter {

        private List<Brand> brandList;

        public ToyGridBrandAdapter(List<Brand> brandList) {
            this.brandList = brandList;
        }

        @Override
        public int getCount() {
            return brandList == null ? 0 : brandList.size();
        }

        @Override
        public Brand getItem(int position) {
            return brandList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_filter, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Brand brand = brandList.get(position);
            holder.name.setText(brand.brandName);
            if (chooseBrandList.contains(brand)) {
                holder.name.setBackgroundResource(R.drawable.grid_yellow_button);
                holder.name.setTextColor(ResUtil.getColor(R.color.white));
            } else {
                holder.name.setBackgroundResource(R.drawable.grid_grey_button);
                holder.name.setTextColor(ResUtil.getColor(R.color.font_dark));
            }
            return convertView;
        }

        private final class ViewHolder {
            public TextView name;
        }
    }

    /**
     * Grid adapter for age ranges, over a list whose first entry is ageRange0. Highlights come
     * from chooseAgeRangeList, which is never empty while the grid is shown.
     */
    public class ToyGridAgeRangeAdapter extends BaseAdapter {

        private List<AgeRange> ageRangeList;

        public ToyGridAgeRangeAdapter(List<AgeRange> ageRangeList) {
            this.ageRangeList = ageRangeList;
        }

        @Override
        public int getCount() {
            return ageRangeList == null ? 0 : ageRangeList.size();
        }

        @Override
        public AgeRange getItem(int position) {
            return ageRangeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_filter, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AgeRange ageRange = ageRangeList.get(position);
            holder.name.setText(ageRange.ageRangeName);
            if (chooseAgeRangeList.contains(ageRange)) {
                holder.name.setBackgroundResource(R.drawable.grid_yellow_button);
                holder.name.setTextColor(ResUtil.getColor(R.color.white));
            } else {
                holder.name.setBackgroundResource(R.drawable.grid_grey_button);
                holder.name.setTextColor(ResUtil.getColor(R.color.font_dark));
            }
            return convertView;
        }

        private final class ViewHolder {
            public TextView name;
        }
    }

    /**
     * List adapter for sort orders. Only the text colour marks the active entry: yellow when it
     * equals chooseToySort, dark otherwise.
     */
    public class ToyListToySortAdapter extends BaseAdapter {

        private List<ToySort> toySortList;

        public ToyListToySortAdapter(List<ToySort> toySortList) {
            this.toySortList = toySortList;
        }

        @Override
        public int getCount() {
            return toySortList == null ? 0 : toySortList.size();
        }

        @Override
        public ToySort getItem(int position) {
            return toySortList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_filter, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ToySort toySort = toySortList.get(position);
            holder.name.setText(toySort.toySortTypeName);
            // Calls equals on chooseToySort, so that field must be non-null whenever this list
            // draws. The options callback sets it before attaching this adapter.
            if (chooseToySort.equals(toySort)) {
                holder.name.setTextColor(ResUtil.getColor(R.color.yellow_background));
            } else {
                holder.name.setTextColor(ResUtil.getColor(R.color.font_dark));
            }
            return convertView;
        }

        private final class ViewHolder {
            public TextView name;
        }
    }

}
