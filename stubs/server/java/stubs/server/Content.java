package stubs.server;

import static stubs.server.StubServer.p;
import static stubs.server.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Content endpoints of the backend stand-in: columns and per-device subscriptions, resource
 * lists (by column, by day, by title), ads, observation results and static configuration.
 */
class Content {
	final StubServer s;

	Content(StubServer s) { this.s = s; }

	Object call(String n, JsonObject r) throws Exception {
		String dev = dev(r), cid = str(r, "Cid");
		if (n.equals("Index.ashx")) {
			List<String> sub = subscribed(dev);
			String first = sub.isEmpty() ? "" : sub.get(0);
			return o("CList", columns(sub, sub), "ADList", ads("5", first), "TopLogoUrl", s.seed.get("TopLogoUrl"),
					"ResList", resList(byColumn(first, false), o("PIndex", "0", "PSize", str(r, "PSize")), 10).get("ResList"));
		} else if (n.equals("Column.ashx")) {
			return col(cid) == null ? o() : o("CInfo", column(col(cid), subscribed(dev)));
		} else if (n.equals("GetSubscribeNew.ashx")) {
			List<String> sub = subscribed(dev), un = new ArrayList<String>();
			for (JsonObject c : s.columns) if (str(c, "Pid").equals("0") && !sub.contains(str(c, "Cid"))) un.add(str(c, "Cid"));
			return o("CList", columns(sub, sub), "UnCList", columns(un, sub));
		} else if (n.equals("UpdateAllSubscribe.ashx")) {
			List<String> sub = new ArrayList<String>();
			for (JsonObject c : s.columns) if (str(c, "Pid").equals("0") && str(c, "CanShow").equals("0")) sub.add(str(c, "Cid"));
			for (String c : str(r, "CidArray").split(",")) if (col(c.trim()) != null && !sub.contains(c.trim())) sub.add(c.trim());
			s.subscriptions.put(dev, sub);
			return o("Result", "1");
		} else if (n.equals("UpdateSubscribe.ashx")) {
			List<String> sub = new ArrayList<String>(subscribed(dev));
			if (str(r, "Tp").equals("1") && col(cid) != null && !sub.contains(cid)) sub.add(cid);
			if (str(r, "Tp").equals("0") && !str(col(cid), "CanShow").equals("0")) sub.remove(cid);
			s.subscriptions.put(dev, sub);
			return o("Result", "1");
		} else if (n.equals("GetResList.ashx") || n.equals("GetOpinionResList.ashx")) {
			String kw = str(r, "KeyWord");
			if (kw.isEmpty()) return resList(byColumn(cid, str(r, "HasChild").equals("1")), r, 10);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			List<String> cids = tree(cid);
			for (JsonObject x : s.resByGuid.values())
				if (str(x, "Title").contains(kw) && (cid.isEmpty() || cids.contains(str(x, "Cid")))) rows.add(x);
			return resList(rows, r, 10);
		} else if (n.equals("GetResListByDay.ashx")) {
			String day = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-M-d").parse(str(r, "QueryDate")));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject x : byColumn(cid, str(r, "HasChild").equals("1"))) if (str(x, "PlayTime").startsWith(day)) rows.add(x);
			return resList(rows, r, 10);
		} else if (n.equals("GetAdvertisingInfo.ashx")) {
			return o("ADList", ads(str(r, "Tp"), cid));
		} else if (n.equals("GetMicroObservationList.ashx")) {
			String kw = str(r, "KeyWord"), tp = str(r, "Tp");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject x : newest(s.observeRes))
				if ((str(x, "Key").equals(kw) || str(x, "Title").contains(kw)) && (tp.isEmpty() || tp.equals("0")
						|| tp.equals(str(x, "Tp")) || tp.equals("7") && (str(x, "Tp").equals("2") || str(x, "Tp").equals("5")))) rows.add(x);
			JsonArray a = new JsonArray();
			for (JsonObject x : page(rows, r, 10)) a.add(x);
			return o("ResList", a, "Result", "1");
		} else if (n.equals("CheckUpdate.ashx")) {
			return o("UpdateInfo", s.seed.get("Update"));
		} else if (n.equals("GetApps.ashx")) {
			JsonArray a = new JsonArray();
			for (JsonElement e : s.seed.getAsJsonArray("Apps")) {
				JsonObject x = e.getAsJsonObject().deepCopy();
				x.addProperty("Thumb", "{base}f/app_" + str(x, "AppID") + ".png");
				x.addProperty("Url", "{base}f/app_" + str(x, "AppID") + ".apk");
				a.add(x);
			}
			return o("AppList", a);
		} else if (n.equals("GetProvinceCode.ashx")) {
			String prov = str(r, "Province"), code = "00000000";
			for (Map.Entry<String, JsonElement> e : s.seed.getAsJsonObject("Provinces").entrySet())
				if (!prov.isEmpty() && (e.getKey().startsWith(prov) || prov.startsWith(e.getKey()))) code = e.getValue().getAsString();
			return o("ProvinceCode", code);
		} else if (n.equals("GetProvinceList.ashx")) {
			JsonArray a = new JsonArray();
			for (Map.Entry<String, JsonElement> e : s.seed.getAsJsonObject("Provinces").entrySet())
				a.add(o("ProvinceName", e.getKey(), "ProvinceCode", e.getValue()));
			return o("ProvinceList", a);
		}
		return null;
	}

	/** Completes a seed resource (and its children): column name, pictures, stream or page URL. */
	void fill(JsonObject r, String cid, String playTime) {
		String g = str(r, "Guid"), tp = str(r, "Tp");
		r.addProperty("Cid", cid);
		r.addProperty("Cname", str(col(cid), "Cname"));
		r.addProperty("PlayTime", playTime);
		if (!r.has("Thumb")) r.addProperty("Thumb", "{base}f/t_" + g + ".png");
		if (tp.equals("6")) { r.addProperty("Thumb1", "{base}f/t_" + g + "_1.png"); r.addProperty("Thumb2", "{base}f/t_" + g + "_2.png"); }
		if (!r.has("M3U8")) r.addProperty("M3U8", "{base}f/" + (tp.equals("1") || tp.equals("5") ? "v_" + g + ".m3u8"
				: (tp.equals("6") ? "g_" : "p_") + g + ".html"));
		if (!r.has("ResList")) r.add("ResList", new JsonArray());
		for (JsonElement e : r.getAsJsonArray("ResList")) fill(e.getAsJsonObject(), cid, playTime);
		s.resByGuid.put(g, r);
	}

	/** A resource as answered: with its current comment and like counts. */
	JsonObject res(JsonObject r) {
		JsonObject j = r.deepCopy();
		j.add("ReplyTimes", p(s.usersApi.visible(str(r, "Guid")).size()));
		Integer likes = s.resLikes.get(str(r, "Guid"));
		j.add("AgreeTimes", p(likes == null ? 0 : likes));
		JsonArray kids = new JsonArray();
		for (JsonElement e : r.getAsJsonArray("ResList")) kids.add(res(e.getAsJsonObject()));
		j.add("ResList", kids);
		return j;
	}

	JsonObject resList(List<JsonObject> rows, JsonObject r, int size) {
		JsonArray a = new JsonArray();
		for (JsonObject x : page(newest(rows), r, size)) a.add(res(x));
		return o("ResList", a, "Result", "1");
	}

	List<JsonObject> byColumn(String cid, boolean withChildren) {
		List<String> cids = withChildren ? tree(cid) : Collections.singletonList(cid);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject x : s.res) if (cids.contains(str(x, "Cid"))) rows.add(x);
		return rows;
	}

	static List<JsonObject> newest(List<JsonObject> rows) {
		List<JsonObject> l = new ArrayList<JsonObject>(rows);
		Collections.sort(l, (a, b) -> str(b, "PlayTime").compareTo(str(a, "PlayTime")));
		return l;
	}

	/** Zero-based page PIndex of size PSize. */
	static <T> List<T> page(List<T> l, JsonObject r, int size) {
		int ps = num(str(r, "PSize"), size), from = Math.min(l.size(), num(str(r, "PIndex"), 0) * ps);
		return new ArrayList<T>(l.subList(from, Math.min(l.size(), from + ps)));
	}

	static int num(String v, int def) {
		try { return Integer.parseInt(v.trim()); } catch (Exception e) { return def; }
	}

	JsonObject col(String cid) {
		for (JsonObject c : s.columns) if (str(c, "Cid").equals(cid)) return c;
		return null;
	}

	/** The column and all its descendants. */
	List<String> tree(String cid) {
		List<String> l = new ArrayList<String>(Collections.singletonList(cid));
		for (int i = 0; i < l.size(); i++)
			for (JsonObject c : s.columns) if (str(c, "Pid").equals(l.get(i))) l.add(str(c, "Cid"));
		return l;
	}

	/** The device's tab list; a new device has the default order. */
	List<String> subscribed(String dev) {
		List<String> l = s.subscriptions.get(dev);
		if (l != null) return l;
		l = new ArrayList<String>();
		for (JsonElement e : s.seed.getAsJsonArray("DefaultSubscribe")) l.add(e.getAsString());
		return l;
	}

	JsonArray columns(List<String> cids, List<String> sub) {
		JsonArray a = new JsonArray();
		for (String c : cids) if (col(c) != null) a.add(column(col(c), sub));
		return a;
	}

	/** A column as answered, with its whole subtree in CList. */
	JsonObject column(JsonObject c, List<String> sub) {
		String cid = str(c, "Cid");
		JsonArray kids = new JsonArray();
		for (JsonObject k : s.columns) if (str(k, "Pid").equals(cid)) kids.add(column(k, sub));
		return o("Cid", cid, "Cname", c.get("Cname"), "PCname", str(col(str(c, "Pid")), "Cname"), "Tp", c.get("Tp"),
				"Description", c.get("Description"), "SPicUrl", "{base}f/cs_" + cid + ".png", "MPicUrl", "{base}f/cm_" + cid + ".png",
				"BPicUrl", "{base}f/cb_" + cid + ".png", "CanShow", c.has("CanShow") ? c.get("CanShow") : "1",
				"IsSubscribe", sub.contains(cid) ? "1" : "0", "ChildCount", kids.size(), "CList", kids);
	}

	/** Ads of a position (any if absent) on a column page. */
	JsonArray ads(String pos, String at) {
		JsonArray a = new JsonArray();
		for (int i = 0; i < s.ads.size(); i++) {
			JsonObject x = s.ads.get(i).deepCopy();
			if ((!pos.isEmpty() && !pos.equals(str(x, "Pos"))) || !at.equals(str(x, "At"))) continue;
			if (!x.has("PicUrl")) x.addProperty("PicUrl", "{base}f/ad_" + i + ".png");
			for (String k : Arrays.asList("Cid", "PCname", "Guid", "Url", "StartTime", "EndTime")) if (!x.has(k)) x.addProperty(k, "");
			a.add(x);
		}
		return a;
	}

	static String dev(JsonObject r) {
		return str(r, "IMEI").isEmpty() ? str(r, "IMSI") : str(r, "IMEI");
	}

	/** A JSON object from name/value pairs; values other than JSON elements become strings. */
	static JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null) j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : p(kv[i + 1]));
		return j;
	}
}
