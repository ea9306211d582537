// Part of the stand-in for the app's backend server (see StubServer): the score catalogue read from
// data/catalogue.json (composers, their works, the scores of each work) and the searches and detail
// objects the "new" API builds from it. Read-only; favourites live in World.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Catalogue {

    final Map<String, JSONObject> composers = new LinkedHashMap<>();
    final Map<String, JSONObject> works = new LinkedHashMap<>();
    final Map<String, JSONObject> scores = new LinkedHashMap<>();

    Catalogue(JSONObject data) {
        List<JSONObject> cs = data.getJSONArray("composers").toJavaList(JSONObject.class);
        cs.sort((a, b) -> Integer.compare(a.getIntValue("sort"), b.getIntValue("sort")));
        for (JSONObject c : cs) {
            composers.put(c.getString("id"), c);
        }
        for (JSONObject w : data.getJSONArray("works").toJavaList(JSONObject.class)) {
            works.put(w.getString("id"), w);
        }
        for (JSONObject s : data.getJSONArray("scores").toJavaList(JSONObject.class)) {
            scores.put(s.getString("musicId"), s);
        }
    }

    /** Whether one of the fields of {@code o} contains the key word (case-insensitive). */
    static boolean matches(String keyWord, JSONObject o, String... fields) {
        String k = keyWord.toLowerCase(Locale.ROOT);
        for (String f : fields) {
            if (o.getString(f) != null && o.getString(f).toLowerCase(Locale.ROOT).contains(k)) {
                return true;
            }
        }
        return false;
    }

    /** One page (1-based) of {@code all}: {"lastPage":bool,"list":[...]}. */
    static JSONObject page(List<?> all, int pageNum, int pageSize) {
        pageNum = Math.max(pageNum, 1);
        pageSize = pageSize <= 0 ? 20 : pageSize;
        int from = Math.min((pageNum - 1) * pageSize, all.size());
        int to = Math.min(from + pageSize, all.size());
        return StubServer.obj("lastPage", to >= all.size(), "list", new JSONArray(new ArrayList<>(all.subList(from, to))));
    }

    List<JSONObject> searchComposers(String keyWord) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : composers.values()) {
            if (matches(keyWord, c, "composerE", "composerC", "composerName")) {
                out.add(composerInfo(c));
            }
        }
        return out;
    }

    List<JSONObject> searchWorks(String keyWord) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject w : works.values()) {
            if (matches(keyWord, w, "workE", "workC", "workTitle")) {
                out.add(workInfo(w));
            }
        }
        return out;
    }

    /** Composers (flag 1) then works (flag 2), as AllScoreInfo rows. */
    List<JSONObject> searchAll(String keyWord) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : composers.values()) {
            if (matches(keyWord, c, "composerE", "composerC", "composerName")) {
                out.add(StubServer.obj("id", c.getString("id"), "flag", 1,
                        "eName", c.getString("composerE"), "cName", c.getString("composerC")));
            }
        }
        for (JSONObject w : works.values()) {
            if (matches(keyWord, w, "workE", "workC", "workTitle")) {
                out.add(StubServer.obj("id", w.getString("id"), "flag", 2,
                        "eName", w.getString("workE"), "cName", w.getString("workC")));
            }
        }
        return out;
    }

    JSONObject composerInfo(JSONObject c) {
        return StubServer.obj("id", c.getString("id"), "composerC", c.getString("composerC"),
                "composerE", c.getString("composerE"), "composerName", c.getString("composerName"),
                "sort", c.getString("sort"));
    }

    /** A work as a ProductionInfo row. */
    JSONObject workInfo(JSONObject w) {
        return StubServer.obj("id", w.getString("id"), "musicId", "", "workId", w.getString("id"),
                "workC", w.getString("workC"), "workE", w.getString("workE"),
                "workTitleName", w.getString("workTitle"), "itemType", 0);
    }

    /** A score as a ProductionInfo row (favourites, lesson scores), with its pages. */
    JSONObject scoreAsProduction(JSONObject s, String base) {
        JSONObject w = works.get(s.getString("workId"));
        JSONObject row = workInfo(w);
        row.put("musicId", s.getString("musicId"));
        row.put("pdfMxList", pages(s, base));
        return row;
    }

    /** ComposerDetailEntity: the composer and its works grouped by type (ProductionGroupInfo). */
    JSONObject composerDetail(JSONObject c) {
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (JSONObject w : works.values()) {
            if (c.getString("id").equals(w.getString("composerId"))) {
                groups.computeIfAbsent(w.getString("typeName"), k -> new JSONArray()).add(workInfo(w));
            }
        }
        JSONArray list = new JSONArray();
        groups.forEach((type, items) -> list.add(StubServer.obj("typeName", type, "itemList", items)));
        return StubServer.obj("composerE", c.getString("composerE"), "birthDate", c.getString("birthDate"),
                "dieDate", c.getString("dieDate"), "list", list);
    }

    /** ProductionDetailEntity; {@code favourite} tells which scores get status 1. */
    JSONObject workDetail(JSONObject w, java.util.function.Predicate<String> favourite) {
        JSONObject c = composers.get(w.getString("composerId"));
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject s : scores.values()) {
            if (!w.getString("id").equals(s.getString("workId"))) {
                continue;
            }
            String key = s.getString("typeName") + "\n" + s.getString("groupName");
            JSONObject g = groups.computeIfAbsent(key, k -> StubServer.obj("typeName", s.getString("typeName"),
                    "groupName", s.getString("groupName"), "itemList", new JSONArray()));
            g.getJSONArray("itemList").add(StubServer.obj("musicId", s.getString("musicId"),
                    "subTitle", s.getString("subTitle"), "status", favourite.test(s.getString("musicId")) ? 1 : 0,
                    "size", s.getString("size"), "pageNum", s.getIntValue("pageNum"),
                    "publisherInfo", s.getString("publisherInfo"), "itemType", 0));
        }
        return StubServer.obj("workE", w.getString("workE"), "workC", w.getString("workC"),
                "workTitle", w.getString("workTitle"), "composerC", c.getString("composerC"),
                "composerE", c.getString("composerE"), "composerName", c.getString("composerName"),
                "scoreDetail", details(w), "list", new JSONArray(new ArrayList<>(groups.values())));
    }

    /** DetailInfo rows (name, value). */
    static JSONArray details(JSONObject o) {
        JSONArray out = new JSONArray();
        JSONArray d = o.getJSONArray("details");
        if (d != null) {
            for (int i = 0; i < d.size(); i++) {
                JSONObject e = d.getJSONObject(i);
                out.add(StubServer.obj("name", e.getString("name"), "value", e.getString("value")));
            }
        }
        return out;
    }

    /**
     * The music library of the old lesson screen as MusicLevelInfo rows: one level per composer
     * (its English name), holding the composer's scores as pieces with their pages.
     */
    JSONArray levels(String base) {
        JSONArray out = new JSONArray();
        for (JSONObject c : composers.values()) {
            JSONArray pieces = new JSONArray();
            for (JSONObject s : scores.values()) {
                JSONObject w = works.get(s.getString("workId"));
                if (c.getString("id").equals(w.getString("composerId"))) {
                    pieces.add(StubServer.obj("name", w.getString("workE") + " - " + s.getString("subTitle"),
                            "number", w.getString("workTitle"), "author", c.getString("composerName"),
                            "fileList", pages(s, base)));
                }
            }
            out.add(StubServer.obj("engLishName", c.getString("composerE"), "musicLibraryDtoList", pieces));
        }
        return out;
    }

    /** MusicImageInfo rows for the pages of a score, served under {@code base}/file/score/. */
    JSONArray pages(JSONObject s, String base) {
        JSONArray out = new JSONArray();
        for (int p = 1; p <= s.getIntValue("pageNum"); p++) {
            String url = base + "/file/score/" + s.getString("musicId") + "/" + p + ".png";
            out.add(StubServer.obj("id", s.getString("musicId") + "-" + p, "imgPath", url,
                    "type", p, "width", Png.PAGE_WIDTH, "height", Png.PAGE_HEIGHT));
        }
        return out;
    }
}
