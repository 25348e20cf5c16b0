/*
 * STAND-IN: part of a small stand-in for the real connection server (which routes commands to IMS
 * systems). It only answers from a sample data file; see StandInServer.
 */
package stubs.connserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One answer in the IMS Operations Manager XML form:
 * <pre>
 * &lt;imsout&gt;&lt;ctl&gt;&lt;rc/&gt;&lt;rsn/&gt;&lt;rsnmsg/&gt;&lt;/ctl&gt; [&lt;cmd&gt;verb, kwd, input&lt;/cmd&gt; for type-2 IMS commands]
 * [&lt;cmderr&gt;&lt;msg/&gt;...&lt;/cmderr&gt;] [&lt;msgdata&gt;&lt;msg/&gt;...&lt;/msgdata&gt;]
 * &lt;cmdrsphdr&gt;&lt;hdr slbl llbl key/&gt;...&lt;/cmdrsphdr&gt; &lt;cmdrspdata&gt;&lt;rsp&gt;SLBL(value) ...&lt;/rsp&gt;...&lt;/cmdrspdata&gt;&lt;/imsout&gt;
 * </pre>
 * In a row, '\', '(' and ')' inside a value are escaped with a backslash.
 */
final class Reply {
	String rc = "00000000";
	String rsn = "00000000";
	String rsnmsg = "";
	String[] type2; // verb, keyword, input
	final List<String> errors = new ArrayList<>();
	final List<String> messages = new ArrayList<>();
	final List<SampleData.Field> fields = new ArrayList<>();
	final List<Map<String, String>> rows = new ArrayList<>();

	static Reply error(String rc, String rsn, String msg) {
		Reply r = new Reply();
		r.rc = rc;
		r.rsn = rsn;
		r.rsnmsg = msg;
		r.errors.add(msg);
		return r;
	}

	String toXml() {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<imsout>\n<ctl><rc>").append(rc)
				.append("</rc><rsn>").append(rsn).append("</rsn><rsnmsg>").append(xml(rsnmsg)).append("</rsnmsg></ctl>\n");
		if (type2 != null) {
			x.append("<cmd><verb>").append(xml(type2[0])).append("</verb><kwd>").append(xml(type2[1]))
					.append("</kwd><input>").append(xml(type2[2])).append("</input></cmd>\n");
		}
		msgs(x, "cmderr", errors);
		msgs(x, "msgdata", messages);
		x.append("<cmdrsphdr>\n");
		for (SampleData.Field f : fields) {
			x.append("<hdr slbl=\"").append(xml(f.slbl)).append("\" llbl=\"").append(xml(f.llbl)).append('"')
					.append(f.key ? " key=\"1\"" : "").append("/>\n");
		}
		x.append("</cmdrsphdr>\n<cmdrspdata>\n");
		for (Map<String, String> row : rows) {
			StringBuilder rsp = new StringBuilder();
			for (SampleData.Field f : fields) {
				String v = row.get(f.slbl);
				if (v == null || v.isEmpty()) continue;
				if (rsp.length() > 0) rsp.append(' ');
				rsp.append(f.slbl).append('(').append(v.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(')');
			}
			x.append("<rsp>").append(xml(rsp.toString())).append("</rsp>\n");
		}
		return x.append("</cmdrspdata>\n</imsout>\n").toString();
	}

	private static void msgs(StringBuilder x, String element, List<String> texts) {
		if (texts.isEmpty()) return;
		x.append('<').append(element).append('>');
		for (String t : texts) x.append("<msg>").append(xml(t)).append("</msg>");
		x.append("</").append(element).append(">\n");
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
