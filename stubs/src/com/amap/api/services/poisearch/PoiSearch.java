// Stand-in for the AMap search SDK (com.amap.api.services), whose search is the maker's server:
// searches the places of the POI data file, stubs/pois.json (another file through the system
// property "amap.pois"), by keyword (in the title, address or business area), by city (city code or
// name) and, when a bound is set, by distance from its centre, nearest first. The result comes on
// the main thread with code 1000 (success), or 1800 when the file can't be read. Pages count from
// 0.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String query;
        final String city;
        int pageSize = 20;
        int pageNum;

        /** ctgr, the kinds of place asked for, is not used: the data file's places are all addresses. */
        public Query(String query, String ctgr, String city) {
            this.query = query == null ? "" : query;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final Query q = query;
        final SearchBound b = bound;
        // The data file is read and filtered on the main thread itself, while the AMap SDK runs
        // the search over the network off the main thread and only calls the listener there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<PoiItem> all;
                try {
                    all = load();
                } catch (Exception e) {
                    listener.onPoiSearched(null, 1800);
                    return;
                }
                listener.onPoiSearched(new PoiResult(q, search(all, q, b)), 1000);
            }
        });
    }

    private static List<PoiItem> load() throws Exception {
        Reader in = new InputStreamReader(new FileInputStream(System.getProperty("amap.pois", "stubs/pois.json")), "UTF-8");
        try {
            return new Gson().fromJson(in, new TypeToken<List<PoiItem>>() {
            }.getType());
        } finally {
            in.close();
        }
    }

    private static ArrayList<PoiItem> search(List<PoiItem> all, Query q, final SearchBound b) {
        List<PoiItem> found = new ArrayList<PoiItem>();
        for (PoiItem p : all) {
            boolean keyword = q.query.isEmpty() || p.getTitle().contains(q.query)
                    || p.getSnippet().contains(q.query) || p.getBusinessArea().contains(q.query);
            boolean city = q.city.isEmpty() || q.city.equals(p.getCityCode()) || p.getCityName().startsWith(q.city);
            boolean near = b == null || distance(b.center, p.getLatLonPoint()) <= b.radius;
            if (keyword && city && near) {
                found.add(p);
            }
        }
        if (b != null) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem x, PoiItem y) {
                    return Double.compare(distance(b.center, x.getLatLonPoint()), distance(b.center, y.getLatLonPoint()));
                }
            });
        }
        ArrayList<PoiItem> page = new ArrayList<PoiItem>();
        for (int i = q.pageNum * q.pageSize; i < found.size() && i < (q.pageNum + 1) * q.pageSize; i++) {
            page.add(found.get(i));
        }
        return page;
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
