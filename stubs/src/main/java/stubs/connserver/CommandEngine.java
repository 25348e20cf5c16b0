/*
 * STAND-IN: part of a small stand-in for the real connection server (which routes commands to IMS
 * systems). It only answers from a sample data file; see StandInServer.
 */
package stubs.connserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers one command by filtering (and, for CREATE/UPDATE/DELETE, changing) the sample data.
 * Command forms:
 * <ul>
 * <li>GPLQUERY REPOS | PLEXLIST | IMS | CONLIST | OM | RM | SCI | ODBM | REPO | PLEX | RG | CP | PROPS | PROCLIB
 * | DB | PGM | RTC | TRAN | DBDESC | PGMDESC | RTCDESC | TRANDESC, with NAME, REPOSITORY, IMSPLEX,
 * IMSID, RGNAME, CPTIME, TYPE, SHOW, LIBRARY and the system keywords of PROCLIB;</li>
 * <li>IMSCOMMAND PLEX(p) ROUTE(r) QUERY|QRY DB | PGM | RTC | TRAN | the DESC forms | OTMADESC | IMSPLEX,
 * with NAME, STATUS, TYPE and SHOW(PGM|DB|RTC|TRAN), answered per routed IMS;</li>
 * <li>CMD(CREATE|UPDATE|DELETE kind NAME() SET() LIKE() XSET() XCHECK()) XROUTE(REPOSITORY() RGNAME() RGTYPE() IMSID()).</li>
 * </ul>
 * Anything else gets a non-zero return and reason code with a message.
 */
final class CommandEngine {
	static final String PRODUCT_ID = "GPL";

	private static final List<String> RESOURCES = Arrays.asList("DB", "PGM", "RTC", "TRAN", "DBDESC", "PGMDESC", "RTCDESC", "TRANDESC");
	private static final List<String> SYSTEM_TYPES = Arrays.asList("IMS", "IMSCON", "OM", "RM", "SCI", "ODBM", "REPO");
	private static final List<String> SYSTEM_KEYWORDS = Arrays.asList("IMSID", "IMSCON", "OMNAME", "RMNAME", "SCINAME", "ODBMNAME", "REPONAME");
	private static final Map<String, String> RELATION_LABELS = Map.of("PGM", "PgmName", "DB", "DBName", "RTC", "RTCode", "TRAN", "Tran");
	private static final Pattern IMSCOMMAND = Pattern.compile("\\s*IMSCOMMAND\\s+PLEX\\(([^)]*)\\)\\s*ROUTE\\(([^)]*)\\)(.*)",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private final SampleData data;

	CommandEngine(SampleData data) {
		this.data = data;
	}

	synchronized String answer(String productId, String text) {
		Reply reply;
		if (!PRODUCT_ID.equals(productId.trim())) {
			reply = Reply.error("00000008", "00002004", "SIS002E PRODUCT ID '" + productId.trim() + "' IS NOT ACCEPTED");
		} else {
			Matcher imsCommand = IMSCOMMAND.matcher(text);
			Map<String, String> cmd = SampleData.parseItems(text, true);
			List<String> words = words(cmd);
			if (imsCommand.matches()) {
				reply = live(imsCommand.group(1).trim(), imsCommand.group(2).trim(), imsCommand.group(3).trim());
			} else if (words.isEmpty() && cmd.get("CMD") != null) {
				reply = edit(cmd.get("CMD"), SampleData.parseItems(nvl(cmd.get("XROUTE")), true));
			} else if (!words.isEmpty() && words.get(0).equals("GPLQUERY")) {
				reply = query(words.size() > 1 ? words.get(1) : "", cmd);
			} else {
				reply = null;
			}
			if (reply == null) reply = Reply.error("00000008", "00002000", "SIS001E COMMAND NOT RECOGNIZED: " + text.trim());
		}
		return reply.toXml();
	}

	// ---------------------------------------------------------------- GPLQUERY

	private Reply query(String kind, Map<String, String> cmd) {
		String repo = cmd.get("REPOSITORY");
		List<String> names = list(cmd.get("NAME"));
		switch (kind) {
		case "REPOS":
			return select("REPOS", r -> match(r.get("REPOS"), names));
		case "PLEXLIST":
			return select("PLEXLIST", r -> inRepo(r, repo) && match(r.get("IMSPLX"), names));
		case "IMS": case "CONLIST": case "OM": case "RM": case "SCI": case "ODBM": case "REPO": case "PLEX": {
			String type = kind.equals("CONLIST") ? "IMSCON" : kind.equals("PLEX") ? cmd.get("TYPE") : kind;
			String plex = cmd.get("IMSPLEX");
			List<String> rg = list(cmd.get("RGNAME"));
			return select("SYSTEM", r -> inRepo(r, repo) && match(r.get("MBR"), names) && (type == null || type.equalsIgnoreCase(r.get("TYP")))
					&& (plex == null || list(r.get("IMSPLX")).contains(plex)) && (rg.isEmpty() || imsOfGroup(rg.get(0), repo).contains(r.get("MBR"))));
		}
		case "RG":
			return groups(cmd, repo, names);
		case "CP": {
			Set<String> scope = scope(cmd, repo);
			List<String> times = list(cmd.get("CPTIME"));
			return select("CP", r -> inRepo(r, repo) && match(r.get("CP"), names) && match(r.get("CPID"), times)
					&& (scope == null || scope.contains(r.get("MBR"))));
		}
		case "PROPS":
			return props(names.isEmpty() ? "" : names.get(0));
		case "PROCLIB":
			return proclib(cmd, repo, names);
		default:
			return RESOURCES.contains(kind) ? resources(kind, cmd, repo, names) : null;
		}
	}

	private Reply resources(String kind, Map<String, String> cmd, String repo, List<String> names) {
		SampleData.Table table = data.table(kind);
		Set<String> scope = scope(cmd, repo);
		List<String> rg = list(cmd.get("RGNAME"));
		List<String> times = list(cmd.get("CPTIME"));
		return select(kind, r -> inRepo(r, repo) && match(r.get(table.nameField()), names)
				&& (scope == null || scope.contains(r.get("MBR")))
				&& (rg.isEmpty() || (match(r.get("RG"), rg.subList(0, 1)) && (rg.size() == 1 || rg.subList(1, rg.size()).contains(r.get("MBR")))))
				&& (times.isEmpty() || inChangePackage(kind, r.get(table.nameField()), r.get("MBR"), times, repo)));
	}

	private boolean inChangePackage(String kind, String name, String ims, List<String> times, String repo) {
		for (Map<String, String> cp : data.table("CP").rows) {
			if (inRepo(cp, repo) && match(cp.get("CPID"), times) && eq(cp.get("MBR"), ims)
					&& list(cp.get("RES")).contains(kind + ":" + name)) return true;
		}
		return false;
	}

	/** RG rows; with TYPE(SYS), NAME also selects the system groups that include the named groups. */
	private Reply groups(Map<String, String> cmd, String repo, List<String> names) {
		String type = cmd.get("TYPE");
		Set<String> scope = scope(cmd, repo);
		Set<String> comInScope = new LinkedHashSet<>();
		for (Map<String, String> r : data.table("RG").rows) {
			if (scope != null && inRepo(r, repo) && scope.contains(r.get("MBR"))) comInScope.addAll(list(r.get("INCL")));
		}
		return select("RG", r -> inRepo(r, repo) && (type == null || type.equalsIgnoreCase(r.get("RGTYPE")))
				&& (match(r.get("RG"), names) || ("SYS".equalsIgnoreCase(type) && !names.isEmpty() && list(r.get("INCL")).stream().anyMatch(i -> match(i, names))))
				&& (scope == null || scope.contains(r.get("MBR")) || comInScope.contains(r.get("RG"))));
	}

	/** PROPS rows of a resource type: rows whose RTYPE lists the type (or *), with RTYPE and PROPSNM set to it. */
	private Reply props(String type) {
		Reply reply = select("PROPS", r -> list(r.get("RTYPE")).contains(type) || "*".equals(r.get("RTYPE")));
		for (Map<String, String> row : reply.rows) {
			row.put("RTYPE", type);
			row.put("PROPSNM", type);
		}
		return reply;
	}

	/** PROCLIB: TYPE(TYPES), SHOW(DATA) member source, or the member list / parameters of the systems in scope. */
	private Reply proclib(Map<String, String> cmd, String repo, List<String> names) {
		String type = nvl(cmd.get("TYPE"));
		String show = nvl(cmd.get("SHOW"));
		if (type.equalsIgnoreCase("TYPES")) return select("PROCLIBTYPES", r -> true);
		if (show.equalsIgnoreCase("DATA")) {
			return select("PROCLIBDATA", r -> r.get("LIB").equalsIgnoreCase(nvl(cmd.get("LIBRARY"))) && match(r.get("MBRNM"), names));
		}
		String plex = cmd.get("IMSPLEX");
		String sysKeyword = null;
		for (String kw : SYSTEM_KEYWORDS) if (cmd.get(kw) != null) sysKeyword = kw;
		String sysName = sysKeyword == null ? null : cmd.get(sysKeyword);
		String sysType = sysKeyword == null ? null : SYSTEM_TYPES.get(SYSTEM_KEYWORDS.indexOf(sysKeyword));
		boolean mbrlist = type.equalsIgnoreCase("MBRLIST");
		SampleData.Table source = data.table(mbrlist ? "PROCLIBMEMBER" : "PROCLIBPARM");
		Reply reply = new Reply();
		reply.fields.addAll(source.fields);
		reply.fields.add(new SampleData.Field("IMSPLX", "IMSplex", true));
		reply.fields.add(new SampleData.Field("SYSTYP", "SystemType", true));
		reply.fields.add(new SampleData.Field("IMSMBR", "IMSID", true));
		for (Map<String, String> sys : data.table("SYSTEM").rows) {
			if (!inRepo(sys, repo) || (plex != null && !list(sys.get("IMSPLX")).contains(plex))
					|| (sysName != null && !(eq(sys.get("MBR"), sysName) && eq(sys.get("TYP"), sysType)))) continue;
			for (Map<String, String> r : source.rows) {
				if (!eq(r.get("SYSNM"), sys.get("MBR")) || !match(r.get("MBRNM"), names)
						|| !(mbrlist || eq(r.get("MTYPE"), type)) || !(show.isEmpty() || show.equalsIgnoreCase("ALL") || eq(r.get("PSRC"), show))) continue;
				Map<String, String> row = new LinkedHashMap<>(r);
				row.put("IMSPLX", plex != null ? plex : nvl(sys.get("IMSPLX")));
				row.put("SYSTYP", sys.get("TYP"));
				row.put("IMSMBR", eq(sys.get("TYP"), "IMS") ? sys.get("MBR") : "");
				for (Map<String, String> m : data.table("PROCLIBMEMBER").rows) {
					if (eq(m.get("SYSNM"), r.get("SYSNM")) && eq(m.get("MBRNM"), r.get("MBRNM"))) {
						row.putIfAbsent("DSN", m.get("DSN"));
						row.putIfAbsent("PDSN", m.get("PDSN"));
					}
				}
				reply.rows.add(row);
			}
		}
		return reply;
	}

	// ---------------------------------------------------------------- IMSCOMMAND (live)

	private Reply live(String plex, String route, String text) {
		Map<String, String> cmd = SampleData.parseItems(text, true);
		List<String> words = words(cmd);
		String verb = words.isEmpty() ? "" : words.get(0);
		String kind = words.size() > 1 ? words.get(1) : "";
		if (!(verb.equals("QUERY") || verb.equals("QRY")) || !(kind.equals("IMSPLEX") || kind.equals("OTMADESC") || RESOURCES.contains(kind))) return null;
		Map<String, String> plexRow = first("PLEXLIST", r -> eq(r.get("IMSPLX"), plex));
		if (plexRow == null) return Reply.error("00000008", "00002008", "SIS008E IMSPLEX " + plex + " IS NOT KNOWN");
		if (!eq(plexRow.get("AVAIL"), "AVAIL")) return Reply.error("00000008", "00002008", "SIS009E IMSPLEX " + plex + " IS NOT AVAILABLE");
		List<String> names = list(cmd.get("NAME"));
		Reply reply;
		if (kind.equals("IMSPLEX")) {
			String type = cmd.get("TYPE");
			reply = select("SYSTEM", r -> list(r.get("IMSPLX")).contains(plex) && match(r.get("MBR"), names) && (type == null || eq(r.get("TYP"), type)));
			reply.fields.removeIf(f -> !Arrays.asList("IMSPLX", "MBR", "TYP", "STATUS", "VSN").contains(f.slbl));
			for (Map<String, String> row : reply.rows) row.put("IMSPLX", plex);
		} else {
			Set<String> routed = new LinkedHashSet<>();
			for (Map<String, String> sys : data.table("SYSTEM").rows) {
				if (eq(sys.get("TYP"), "IMS") && list(sys.get("IMSPLX")).contains(plex) && !eq(sys.get("AVAIL"), "UNAVAIL")
						&& (route.equals("*") || list(route).contains(sys.get("MBR")))) routed.add(sys.get("MBR"));
			}
			if (routed.isEmpty()) return Reply.error("00000008", "0000200C", "SIS010E NO ACTIVE IMS IN IMSPLEX " + plex + " FOR ROUTE(" + route + ")");
			SampleData.Table table = data.table("LIVE-" + kind);
			List<String> status = list(cmd.get("STATUS"));
			reply = select("LIVE-" + kind, r -> routed.contains(r.get("MBR")) && match(r.get(table.nameField()), names)
					&& (status.isEmpty() || list(r.get("LSTT")).stream().anyMatch(s -> status.contains(s))));
			String relation = null;
			for (String show : list(cmd.get("SHOW"))) {
				if ((kind.equals("DB") && show.equals("PGM")) || (kind.equals("PGM") && Arrays.asList("DB", "RTC", "TRAN").contains(show))) relation = show;
			}
			if (relation != null) reply = related(kind, relation, reply.rows);
		}
		reply.type2 = new String[] { verb, kind, text };
		return reply;
	}

	/** The rows of QUERY DB SHOW(PGM) and QUERY PGM SHOW(DB|RTC|TRAN): one per resource, IMS and related name live on that IMS. */
	private Reply related(String kind, String relation, List<Map<String, String>> resources) {
		Reply reply = new Reply();
		reply.fields.add(new SampleData.Field(kind, RELATION_LABELS.get(kind), true));
		reply.fields.add(new SampleData.Field("MBR", "MbrName", true));
		reply.fields.add(new SampleData.Field(relation, RELATION_LABELS.get(relation), false));
		for (Map<String, String> r : resources) {
			String name = r.get(kind);
			String ims = r.get("MBR");
			List<String> relatedNames = new ArrayList<>();
			if (relation.equals("PGM")) {
				for (Map<String, String> psb : data.table("PSB").rows) {
					if (list(psb.get("DB")).contains(name) && first("LIVE-PGM", x -> eq(x.get("PGM"), psb.get("PGM")) && eq(x.get("MBR"), ims)) != null) relatedNames.add(psb.get("PGM"));
				}
			} else if (relation.equals("DB")) {
				for (Map<String, String> psb : data.table("PSB").rows) {
					if (eq(psb.get("PGM"), name)) for (String db : list(psb.get("DB"))) if (first("LIVE-DB", x -> eq(x.get("DB"), db) && eq(x.get("MBR"), ims)) != null) relatedNames.add(db);
				}
			} else {
				for (Map<String, String> x : data.table("LIVE-" + relation).rows) {
					if (eq(x.get("MBR"), ims) && eq(x.get("PGM"), name)) relatedNames.add(x.get(relation));
				}
			}
			for (String rel : relatedNames) {
				Map<String, String> row = new LinkedHashMap<>();
				row.put(kind, name);
				row.put("MBR", ims);
				row.put(relation, rel);
				reply.rows.add(row);
			}
		}
		return reply;
	}

	// ---------------------------------------------------------------- CMD(CREATE|UPDATE|DELETE) XROUTE()

	private Reply edit(String text, Map<String, String> xroute) {
		Map<String, String> cmd = SampleData.parseItems(text, true);
		List<String> words = words(cmd);
		if (words.size() > 0 && words.get(0).equals("GPLQUERY")) {
			Map<String, String> all = new LinkedHashMap<>(cmd);
			xroute.forEach((k, v) -> { if (v != null) all.put(k, v); });
			return query(words.size() > 1 ? words.get(1) : "", all);
		}
		String verb = words.isEmpty() ? "" : words.get(0);
		String kind = words.size() > 1 ? words.get(1) : "";
		if (!Arrays.asList("CREATE", "UPDATE", "DELETE").contains(verb) || !RESOURCES.contains(kind)) return null;
		String repo = xroute.get("REPOSITORY");
		String name = unquote(nvl(cmd.get("NAME")));
		String rg = xroute.get("RGNAME") == null ? null : unquote(xroute.get("RGNAME"));
		String ims = xroute.get("IMSID");
		if (repo == null || name.isEmpty()) return Reply.error("00000008", "00002010", "SIS011E " + verb + " NEEDS NAME() AND XROUTE(REPOSITORY())");
		SampleData.Table table = data.table(kind);
		Map<String, String> set = values(cmd.get("SET"));
		set.putAll(values(cmd.get("XSET")));
		for (String keyword : set.keySet()) {
			if (table.fields.stream().noneMatch(f -> f.slbl.equals(keyword))) {
				return Reply.error("00000008", "00002014", "SIS012E " + keyword + " IS NOT A " + kind + " ATTRIBUTE");
			}
		}
		Map<String, String> check = values(cmd.get("XCHECK"));
		Predicate<Map<String, String>> target = r -> eq(r.get("REPOS"), repo) && eq(r.get(table.nameField()), name)
				&& (rg == null || eq(r.get("RG"), rg)) && (ims == null || eq(r.get("MBR"), ims));
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> r : table.rows) if (target.test(r)) rows.add(r);
		Reply reply = new Reply();
		if (verb.equals("CREATE")) {
			if (!rows.isEmpty()) return Reply.error("00000008", "00002014", "SIS013E " + kind + " " + name + " ALREADY EXISTS");
			Map<String, String> group = first("RG", r -> eq(r.get("REPOS"), repo) && eq(r.get("RG"), rg));
			if (group == null) return Reply.error("00000008", "00002014", "SIS014E RESOURCE GROUP " + rg + " IS NOT IN " + repo);
			Map<String, String> like = values(cmd.get("LIKE"));
			Map<String, String> model = new LinkedHashMap<>();
			for (Map.Entry<String, String> m : like.entrySet()) {
				String modelKind = m.getKey().equals("DESC") ? kind.replace("DESC", "") + "DESC" : kind;
				SampleData.Table modelTable = data.table(modelKind);
				Map<String, String> found = first(modelKind, r -> eq(r.get("REPOS"), repo) && eq(r.get(modelTable.nameField()), m.getValue()));
				if (found == null) return Reply.error("00000008", "00002014", "SIS015E MODEL " + m.getValue() + " IS NOT A " + modelKind);
				model.putAll(found);
				model.remove(modelTable.nameField());
			}
			Set<String> systems = ims != null ? Set.of(ims) : imsOfGroup(rg, repo);
			for (String sys : systems) {
				Map<String, String> row = new LinkedHashMap<>(model);
				row.put(table.nameField(), name);
				row.put("MBR", sys);
				row.put("RG", rg);
				row.put("RGTYPE", group.get("RGTYPE"));
				row.put("REPOS", repo);
				row.putAll(set);
				table.rows.add(row);
			}
			reply.messages.add("SIS100I " + kind + " " + name + " CREATED FOR " + systems.size() + " IMS IN " + repo);
			return reply;
		}
		if (rows.isEmpty()) {
			return Reply.error("00000004", "00001004", "SIS104W NO " + kind + " " + name + " IN " + repo + (rg == null ? "" : " GROUP " + rg) + (ims == null ? "" : " IMS " + ims));
		}
		for (Map<String, String> r : rows) {
			for (Map.Entry<String, String> c : check.entrySet()) {
				if (!eq(nvl(r.get(c.getKey())), c.getValue())) {
					return Reply.error("00000008", "00002018", "SIS016E XCHECK FAILED: " + c.getKey() + " OF " + name + " ON " + r.get("MBR") + " IS " + nvl(r.get(c.getKey())));
				}
			}
		}
		if (verb.equals("DELETE")) table.rows.removeAll(rows);
		else for (Map<String, String> r : rows) r.putAll(set);
		reply.messages.add("SIS101I " + kind + " " + name + (verb.equals("DELETE") ? " DELETED ON " : " UPDATED ON ") + rows.size() + " IMS IN " + repo);
		return reply;
	}

	// ---------------------------------------------------------------- helpers

	/** The rows of one table that pass the filter, as copies, with the table's fields as header. */
	private Reply select(String kind, Predicate<Map<String, String>> filter) {
		SampleData.Table table = data.table(kind);
		Reply reply = new Reply();
		reply.fields.addAll(table.fields);
		for (Map<String, String> r : table.rows) if (filter.test(r)) reply.rows.add(new LinkedHashMap<>(r));
		return reply;
	}

	private Map<String, String> first(String kind, Predicate<Map<String, String>> filter) {
		for (Map<String, String> r : data.table(kind).rows) if (filter.test(r)) return r;
		return null;
	}

	/** The IMS systems selected by IMSID(list) or IMSPLEX(plex); null when the command names neither. */
	private Set<String> scope(Map<String, String> cmd, String repo) {
		if (cmd.get("IMSID") != null) return new LinkedHashSet<>(list(cmd.get("IMSID")));
		if (cmd.get("IMSPLEX") == null) return null;
		Set<String> ims = new LinkedHashSet<>();
		for (Map<String, String> sys : data.table("SYSTEM").rows) {
			if (inRepo(sys, repo) && eq(sys.get("TYP"), "IMS") && list(sys.get("IMSPLX")).contains(cmd.get("IMSPLEX"))) ims.add(sys.get("MBR"));
		}
		return ims;
	}

	/** The IMS systems a group applies to: its IMS for a SYS group, the IMS of the SYS groups that include a COM group. */
	private Set<String> imsOfGroup(String group, String repo) {
		Set<String> ims = new LinkedHashSet<>();
		for (Map<String, String> r : data.table("RG").rows) {
			if (inRepo(r, repo) && r.get("MBR") != null && (eq(r.get("RG"), group) || list(r.get("INCL")).contains(group))) ims.add(r.get("MBR"));
		}
		return ims;
	}

	/** The KEYWORD(value) items of a clause such as SET(...), keywords upper-case, values unquoted. */
	private static Map<String, String> values(String clause) {
		Map<String, String> result = new LinkedHashMap<>();
		SampleData.parseItems(nvl(clause), true).forEach((k, v) -> { if (v != null) result.put(k, unquote(v)); });
		return result;
	}

	private static List<String> words(Map<String, String> cmd) {
		List<String> words = new ArrayList<>();
		cmd.forEach((k, v) -> { if (v == null) words.add(k); });
		return words;
	}

	/** Splits "a,'b',c" at the commas outside quotes and unquotes each item. */
	static List<String> list(String value) {
		List<String> items = new ArrayList<>();
		if (value == null || value.trim().isEmpty()) return items;
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i <= value.length(); i++) {
			if (i < value.length() && value.charAt(i) == '\'') quoted = !quoted;
			if (i == value.length() || (!quoted && value.charAt(i) == ',')) {
				items.add(unquote(value.substring(start, i).trim()));
				start = i + 1;
			}
		}
		return items;
	}

	private static String unquote(String v) {
		v = v.trim();
		return v.length() > 1 && v.startsWith("'") && v.endsWith("'") ? v.substring(1, v.length() - 1).replace("''", "'") : v;
	}

	/** True when no pattern is given or the value matches one of them ('*' = any characters, case ignored). */
	private static boolean match(String value, List<String> patterns) {
		if (patterns.isEmpty()) return true;
		for (String p : patterns) {
			String regex = ("\\Q" + p + "\\E").replace("*", "\\E.*\\Q");
			if (Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(nvl(value)).matches()) return true;
		}
		return false;
	}

	/** True when no repository is named or the row is of that repository. */
	private static boolean inRepo(Map<String, String> row, String repo) {
		return repo == null || eq(row.get("REPOS"), repo);
	}

	private static boolean eq(String a, String b) {
		return a != null && b != null && a.equalsIgnoreCase(b.trim());
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}
}
