package stubs.server;

import static stubs.server.Content.dev;
import static stubs.server.Content.o;
import static stubs.server.Content.page;
import static stubs.server.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.server.StubServer.Comment;
import stubs.server.StubServer.Micro;
import stubs.server.StubServer.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * User-state endpoints of the backend stand-in: login and profile, favourites, comments and
 * likes, search history, posts with photos, observation keywords and the logs the app sends.
 * A device is its IMEI, else its IMSI; a user is the Tel bound by LoginNew.
 */
class Users {
	final StubServer s;

	Users(StubServer s) { this.s = s; }

	Object call(String n, JsonObject r, Map<String, byte[]> parts) {
		String dev = dev(r), tel = str(r, "Tel"), guid = str(r, "Guid"), tp = str(r, "Tp");
		if (n.equals("LoginNew.ashx")) {
			// An empty Tel means logged out: nothing of the bound user is answered.
			User u = tel.isEmpty() ? new User() : user(tel);
			if (!tel.isEmpty()) s.deviceTel.put(dev, tel);
			JsonArray fn = new JsonArray();
			for (JsonElement e : s.seed.getAsJsonArray("Functions")) {
				JsonObject f = e.getAsJsonObject().deepCopy();
				if (str(f, "Tp").equals("10") && !manager(tel)) continue;
				f.addProperty("Thumb", "{base}f/fn_" + str(f, "Tp") + ".png");
				fn.add(f);
			}
			List<String> top = new ArrayList<String>();
			for (JsonObject c : s.columns) if (str(c, "Pid").equals("0")) top.add(str(c, "Cid"));
			JsonObject up = s.seed.getAsJsonObject("Update");
			return o("LoginInfo", o("Tel", tel, "IMSI", str(r, "IMSI"), "Nickname", u.Nickname, "HeadPortrait", u.HeadPortrait,
					"IsManage", manager(tel) ? "1" : "0"),
					"UpdateInfo", newer(str(up, "SoftVersion"), str(r, "SoftVersion")) ? up : null,
					"AppInfo", s.seed.get("AppInfo"), "WelcomeInfo", s.seed.get("Welcome"),
					"CList", s.content.columns(top, s.content.subscribed(dev)), "ADList", s.content.ads("7", "0"),
					"TVLiveList", s.seed.get("TVLive"), "RoadLiveList", s.seed.get("RoadLive"), "FunctionList", fn);
		} else if (n.equals("GetRandCode.ashx")) {
			s.randCodes.put(tel, str(r, "RandCode"));
			System.out.println("stub server: SMS code " + str(r, "RandCode") + " to " + tel);
		} else if (n.equals("MembersNickName.ashx")) {
			String nick = str(r, "Nickname");
			if (tel.isEmpty() || nick.isEmpty()) return o("Result", "0");
			for (User x : s.users.values()) if (nick.equals(x.Nickname) && !tel.equals(x.Tel)) return o("Result", "0");
			user(tel).Nickname = nick;
		} else if (n.equals("UpLoadFile.ashx")) {
			String name = "u" + s.nextId() + ".png";
			s.uploads.put(name, parts.containsKey("UserIcon") ? parts.get("UserIcon") : new byte[0]);
			if (!tel.isEmpty()) user(tel).HeadPortrait = "{base}f/up/" + name;
			return "{base}f/up/" + name;
		} else if (n.equals("FavRes.ashx")) {
			List<String> f = list(s.favs, dev);
			if (tp.equals("1")) { f.remove(guid); f.add(0, guid); }
			if (tp.equals("2")) f.remove(guid);
			Integer likes = s.resLikes.get(guid);
			return o("IsFav", f.contains(guid) ? "1" : "0", "ReplyTimes", visible(guid).size(), "AgreeTimes", likes == null ? 0 : likes);
		} else if (n.equals("GetFavResList.ashx")) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (String g : list(s.favs, dev)) if (s.resByGuid.containsKey(g)) rows.add(s.resByGuid.get(g));
			JsonArray a = new JsonArray();
			for (JsonObject x : page(rows, r, 10)) a.add(s.content.res(x));
			return o("ResList", a, "Result", "1");
		} else if (n.equals("AddReplyRecord.ashx")) {
			Comment c = new Comment();
			c.MsgID = s.nextId(); c.Guid = guid; c.QuoteID = str(r, "QuoteID"); c.Title = str(r, "Title");
			c.Content = str(r, "Content"); c.Device = dev; c.Tel = tel; c.AddTime = StubServer.now();
			s.comments.add(c);
		} else if (n.equals("AddReply.ashx")) {
			if (tp.equals("1")) s.resLikes.put(guid, s.resLikes.containsKey(guid) ? s.resLikes.get(guid) + 1 : 1);
			if (tp.equals("2") && comment(str(r, "QuoteID")) != null) comment(str(r, "QuoteID")).AgreeTimes++;
		} else if (n.equals("GetReplyRecord.ashx")) {
			List<Comment> l = visible(guid);
			JsonArray hot = new JsonArray();
			if (Content.num(str(r, "PIndex"), 0) == 0)
				for (Comment c : byLikes(l)) if (c.AgreeTimes > 0 && hot.size() < 3) hot.add(reply(c));
			JsonArray a = new JsonArray();
			for (Comment c : page(l, r, 10)) a.add(reply(c));
			return o("HotReplyList", hot, "ReplyList", a);
		} else if (n.equals("GetHotReplyRecord.ashx") || n.equals("GetAuditReplyRecord.ashx")) {
			List<Comment> l = n.startsWith("GetHot") ? byLikes(visible(null)) : visible(null);
			JsonArray a = new JsonArray();
			for (Comment c : page(l, r, 10)) {
				JsonObject x = s.resByGuid.get(c.Guid);
				a.add(o("ReplyInfo", reply(c), "ResInfo", x != null ? s.content.res(x)
						: o("Guid", c.Guid, "Title", c.Title, "Tp", "", "ReplyTimes", visible(c.Guid).size(), "ResList", new JsonArray())));
			}
			return o("HotReplyList", a);
		} else if (n.equals("UpdateReplyState.ashx")) {
			Comment c = comment(str(r, "MsgID"));
			if (c == null) return o("Result", "0");
			c.ShowState = str(r, "ShowState").isEmpty() ? "2" : str(r, "ShowState");
		} else if (n.equals("SearchWord.ashx")) {
			String kw = str(r, "KeyWord");
			if (tp.equals("1") && !kw.isEmpty()) {
				list(s.history, dev).remove(kw);
				list(s.history, dev).add(0, kw);
				s.wordCounts.put(kw, s.wordCounts.containsKey(kw) ? s.wordCounts.get(kw) + 1 : 1);
			}
			if (tp.equals("3")) list(s.history, dev).clear();
		} else if (n.equals("HotWord.ashx")) {
			List<String> words = new ArrayList<String>();
			for (JsonElement e : s.seed.getAsJsonArray("HotWords")) words.add(e.getAsString());
			List<String> counted = new ArrayList<String>(s.wordCounts.keySet());
			Collections.sort(counted, (a, b) -> s.wordCounts.get(b) - s.wordCounts.get(a));
			for (String w : counted) if (!words.contains(w) && words.size() < 10) words.add(w);
			JsonArray hot = new JsonArray(), mine = new JsonArray();
			for (String w : words) hot.add(o("HotWord", w));
			for (String w : list(s.history, dev)) mine.add(o("KeyWord", w));
			return o("HotWordList", hot, "SearchList", mine);
		} else if (n.equals("MyMicroAdd.ashx")) {
			// Posts are kept per device: without one the creation is refused (MicroID "0").
			if (dev.isEmpty()) return o("MicroID", "0");
			Micro m = new Micro();
			m.MicroID = s.nextId(); m.Device = dev; m.Title = str(r, "Title"); m.Content = str(r, "Content");
			m.Tp = str(r, "Tp"); m.Location = str(r, "Location"); m.AddTime = StubServer.now();
			s.micros.add(m);
			return o("MicroID", m.MicroID);
		} else if (n.equals("MyMicroAddRes.ashx")) {
			for (Micro m : s.micros) if (m.MicroID.equals(str(r, "MicroID")) && parts.containsKey("ImgFile")) {
				String name = "m" + m.MicroID + "_" + (m.Images.size() + 1) + ".png";
				s.uploads.put(name, parts.get("ImgFile"));
				m.Images.add("{base}f/up/" + name);
			}
		} else if (n.equals("MyMicroList.ashx")) {
			String state = str(r, "State");
			List<Micro> l = new ArrayList<Micro>();
			for (Micro m : s.micros) if (m.Device.equals(dev) && (state.isEmpty() || state.equals("0") || state.equals(m.State))) l.add(0, m);
			JsonArray a = new JsonArray();
			for (Micro m : page(l, r, 10)) {
				JsonArray imgs = new JsonArray();
				for (String u : m.Images) imgs.add(o("Url", u));
				a.add(o("MicroID", m.MicroID, "Title", m.Title, "Content", m.Content, "Tp", m.Tp, "Location", m.Location,
						"AddTime", m.AddTime, "State", m.State, "Thumb", m.Images.isEmpty() ? "" : m.Images.get(0), "ImgList", imgs));
			}
			return o("MicroList", a);
		} else if (n.equals("GetObserveKeyList.ashx")) {
			JsonArray keys = new JsonArray(), hot = new JsonArray();
			for (String k : list(s.observeKeys, dev)) keys.add(o("KeyName", k));
			for (JsonElement e : s.seed.getAsJsonArray("ObserveHot"))
				if (!list(s.observeKeys, dev).contains(e.getAsString())) hot.add(o("KeyName", e));
			return o("KeyList", keys, "HotKeyList", hot, "MaxNum", s.seed.get("MaxNum"), "Result", "1");
		} else if (n.equals("UpdateObservationKeyWord.ashx")) {
			List<String> keys = new ArrayList<String>();
			for (String k : str(r, "KeyWords").split(","))
				if (!k.trim().isEmpty() && !keys.contains(k.trim()) && keys.size() < Content.num(str(s.seed, "MaxNum"), 5)) keys.add(k.trim());
			s.observeKeys.put(dev, keys);
		} else if (n.equals("AddCustomerEngoy.ashx")) {
			s.feedback.add(r);
		} else if (n.equals("ShareRecord.ashx")) {
			s.shares.add(r);
		} else if (n.equals("AddAppDownloads.ashx")) {
			s.downloads.add(r);
		} else if (n.equals("PlaybackProgress.ashx")) {
			if (!tp.equals("1")) { s.progress.add(r); return o("Progress", str(r, "Progress")); }
			String last = "0";
			for (JsonObject x : s.progress)
				if (dev(x).equals(dev) && str(x, "Guid").equals(guid) && !str(x, "Progress").isEmpty()) last = str(x, "Progress");
			return o("Progress", last);
		} else return null;
		return o("Result", "1");
	}

	User user(String tel) {
		if (!s.users.containsKey(tel)) { User u = new User(); u.Tel = tel; s.users.put(tel, u); }
		return s.users.get(tel);
	}

	boolean manager(String tel) {
		for (JsonElement e : s.seed.getAsJsonArray("Managers")) if (!tel.isEmpty() && e.getAsString().equals(tel)) return true;
		return false;
	}

	/** Visible comments on a resource (all resources if null), newest first. */
	List<Comment> visible(String guid) {
		List<Comment> l = new ArrayList<Comment>();
		for (Comment c : s.comments) if (c.ShowState.equals("1") && (guid == null || guid.equals(c.Guid))) l.add(0, c);
		return l;
	}

	List<Comment> byLikes(List<Comment> l) {
		List<Comment> r = new ArrayList<Comment>(l);
		Collections.sort(r, (a, b) -> b.AgreeTimes - a.AgreeTimes);
		return r;
	}

	Comment comment(String id) {
		for (Comment c : s.comments) if (c.MsgID.equals(id)) return c;
		return null;
	}

	/** A comment as answered; ReplyList is the chain it quotes, oldest first. */
	JsonObject reply(Comment c) {
		JsonArray chain = new JsonArray();
		for (Comment q = comment(c.QuoteID); q != null && chain.size() < 50; q = comment(q.QuoteID))
			if (q.ShowState.equals("1")) { JsonArray t = new JsonArray(); t.add(shallow(q)); t.addAll(chain); chain = t; }
		JsonObject j = shallow(c);
		j.add("ReplyList", chain);
		return j;
	}

	JsonObject shallow(Comment c) {
		User u = s.users.get(c.Tel);
		String tel = c.Tel == null ? "" : c.Tel;
		String label = u != null && !u.Nickname.isEmpty() ? u.Nickname
				: tel.length() >= 7 ? tel.substring(0, 3) + "****" + tel.substring(tel.length() - 4) : "手机台网友";
		return o("MsgID", c.MsgID, "Guid", c.Guid, "QuoteID", c.QuoteID, "Content", c.Content, "AddTime", c.AddTime, "IP", label,
				"HeadPortrait", u == null ? "" : u.HeadPortrait, "AgreeTimes", c.AgreeTimes, "ReplyList", new JsonArray());
	}

	static List<String> list(Map<String, List<String>> m, String k) {
		if (!m.containsKey(k)) m.put(k, new ArrayList<String>());
		return m.get(k);
	}

	/** Whether version a is newer than b (numeric parts). */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Content.num(i < x.length ? x[i] : "0", 0) - Content.num(i < y.length ? y[i] : "0", 0);
			if (d != 0) return d > 0;
		}
		return false;
	}
}
